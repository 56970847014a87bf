/*
 * Runs the touch-screen register. At launch it builds the background threads, loads station,
 * drawer and card-processor settings, and later starts the threads and fills the menus. It then
 * holds the state of one sale at a time (account, scanned birthday, trace id, open tab, tax-exempt
 * details), while the cashier adds items, discounts, coupons and payments through the main frame's
 * item and payment tables. Nearly every edit ends in updateTotal, which refreshes the totals and
 * calls updateRemainingAmount; a payment that brings the balance to zero runs completeTransaction,
 * which saves and prints the sale, and then clearTransaction resets the per-sale fields. Tabs park
 * a sale in the database so tabOpen can reload it later. Each step appends to one trace through
 * Trace.insertLog, and almost every method reads the static MAIN_FRAME that the constructor sets.
 */
package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.backupModule.BackupModule;
import com.solvitor.modules.instagramModule.data.ThreadInstagram;
import com.solvitor.modules.instagramModule.data.ThreadInstagramScheduledPoster;
import com.solvitor.modules.onlineStoreModule.gui.ThreadOnlineStoreOrderNotification;
import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSButtonVariables;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSButtonBlinker;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSNotifier;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.modules.smsModule.gui.DialogSMSMessageWithCustomer;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.common.cashdrawer.SolvitorBAECashDrawerSuper;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.DialogSwipeGiftCard;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionCannotIncreaseQuantity;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptAccountTransaction;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptItem;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptOpenTabStarted;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptPackingList;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptTip;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptTransaction;
import com.solvitor.smoke.pos.common.printer.printableObjects.TabReceipt;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBandItemNote;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.LatLong;
import com.solvitor.smoke.pos.common.tools.PlaySound;
import com.solvitor.smoke.pos.common.weather.Weather;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.AccountBirthdayScans;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramCustomerData;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.customers.RewardsTracking;
import com.solvitor.smoke.pos.data.customers.WishListItem;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemForSyncing;
import com.solvitor.smoke.pos.data.item.HBViewedItemResults;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.item.ItemNotes;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.item.SerializedItem;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.misc.CreditCardDescription;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.Punchcard;
import com.solvitor.smoke.pos.data.misc.survey.SurveyOption;
import com.solvitor.smoke.pos.data.misc.survey.SurveyQuestion;
import com.solvitor.smoke.pos.data.misc.survey.SurveyResult;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursLoader;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.threads.ThreadClock;
import com.solvitor.smoke.pos.data.threads.ThreadContainer;
import com.solvitor.smoke.pos.data.threads.ThreadReporting;
import com.solvitor.smoke.pos.data.threads.ThreadTimedActions;
import com.solvitor.smoke.pos.data.threads.ThreadUpdateCostProfitOnTransactions;
import com.solvitor.smoke.pos.data.threads.ThreadUpdateTitleAndCheckForUpdates;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.transaction.Discount;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.commission.ThreadCommission;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountHold;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCash;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentGiftCertificate;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentOther;
import com.solvitor.smoke.pos.data.transaction.payment.TransactionPaymentDiscountOrFee;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserBase;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinderSMS;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountUnpaidItemsViewer;
import com.solvitor.smoke.pos.gui.dialogs.floorplan.DialogFloorplan;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogHookahSelection;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogHookahSelectionSMoKE;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuBarcodeSearch;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogSerialNumberSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTaxExemptOrganizationForTransaction;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogCaptureName;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectOption;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogCostRetailNameNotesInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDiscount;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogGratuity;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogReceipt;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskShuttingDown;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddPayment;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCouponApply;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogGetCreditCardDescription;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogPunchcards;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogViewTaxOnItem;
import com.solvitor.smoke.pos.masterDatabase.tasks.ThreadUploadLocalDetailsToMasterDatabase;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

@SuppressWarnings({ "unused", "deprecation" })
public class MainFunctionsTS implements CallbackAddItemToTransaction, CallbackMainFunctions, CallbackJTableTransactionItemAllowEdits, CallbackThreadSMSButtonUpdater, CallbackThreadSMSStats {

    private static final Logger LOGGER = LogManager.getLogger();

    // Number of forced-update warnings a station gets before the update becomes mandatory.
    // checkForForcedUpdate counts down from this value, but its messages use the literal 5, so the
    // two must be changed together.
    private static final int AMOUNT_OF_WARNINGS = 5;
    // Decremented once per transaction start while an update is forced. At 0 the final warning is
    // shown, and below 0 checkForForcedUpdate returns false and no new transaction can begin.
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
    // These thread objects are kept so endSession can hand every one of them to a ThreadContainer
    // at shutdown. The constructor builds timed actions, clock, reporting, commission and the
    // title updater. startThreads builds the others, each only when its module is enabled, so any
    // of the later ones can still be null at shutdown.
    private ThreadClock threadClock = null;
    private ThreadReporting threadReporting = null;
    private ThreadCommission threadCommission = null;
    private ThreadUploadLocalDetailsToMasterDatabase threadUploadLocalDetailsToMasterDatabase = null;
    // Built only when SMSReady reports that message sending is available; otherwise it stays null
    // and the SMS buttons are hidden.
    private ThreadSMSNotifier threadSMSNotifier = null;
    // Always built in startThreads. smsUpdate dereferences it without a null check, so SMS
    // callbacks must not arrive before startThreads has run.
    private ThreadSMSButtonBlinker threadSMSButtonBlinker = null;
    // Built only when module id 3 is allowed and this station is the main station. The scheduled
    // poster below is started only when this thread exists.
    private ThreadInstagram threadInstagram = null;
    private ThreadInstagramScheduledPoster threadInstagramScheduler = null;
    // Started last among the worker threads in startThreads.
    private ThreadUpdateCostProfitOnTransactions threadTransactionCostProfit = null;
    // updateTitle forwards to this thread and does nothing while it is null, so title refreshes
    // during early start-up are dropped quietly.
    private ThreadUpdateTitleAndCheckForUpdates threadUpdateTitleAndCheckForUpdates = null;
    // Null unless module id 10 is allowed. triggerOnlineStoreOrderDownloads checks for null before
    // forwarding to it.
    private ThreadOnlineStoreOrderNotification threadOnlineStoreOrderNotification = null;

    // Progress window used during start-up and by initTouchScreen. The constructor replaces a null
    // argument with a new splash, so the field is never null after construction.
    protected SplashScreen splash = null;
    // Set to true only at the end of the connected branch of the constructor; isFullyLoaded
    // reports it to callers.
    private boolean fullyLoaded = false;

    // The five core thread objects are only constructed here; startThreads wraps them in Threads
    // later. This instance is registered as the SmokeUtils callback, then the database connection
    // is tested. Without a connection the station shows the error and the JVM exits with status
    // -1, so a constructed instance always has a connected database and a set MAIN_FRAME.
    public MainFunctionsTS(SplashScreen splash, MainTouchScreen mainFrame, HBUser userWhoStartedBAE) {
        this.splash = splash;

        LOGGER.info("Builing Splash - START");
        // A caller may pass no splash; a fresh one is made so every setTask call below has a
        // target.
        if (splash == null) {
            this.splash = new SplashScreen(true);
        }
        //setup threads
        this.splash.setTask("Starting Background Tasks");
        this.splash.setSubTask("Task - Timed Actions");
        // Passing this instance lets the timed-actions thread call back into it, for example
        // updateHookahStatus and checkDefaultSalesPersons.
        threadTimedActions = new ThreadTimedActions(MainFunctionsTS.this);

        this.splash.setSubTask("Task - Clock");
        threadClock = new ThreadClock(MainFunctionsTS.this);

        this.splash.setSubTask("Task - Reporting");
        threadReporting = new ThreadReporting();

        this.splash.setSubTask("Task - Commission");
        threadCommission = new ThreadCommission();

        this.splash.setSubTask("Task - Updater");
        // The updater thread also receives this instance, which is the same object updateTitle
        // forwards to.
        threadUpdateTitleAndCheckForUpdates = new ThreadUpdateTitleAndCheckForUpdates(MainFunctionsTS.this);

        LOGGER.info("Builing Splash - STOP");

        this.splash.setTask("Setting up Main Functions...");
        // Registration happens before the database check so SmokeUtils can reach this instance
        // during the rest of start-up.
        SmokeUtils.setCallbacks(MainFunctionsTS.this);
        this.splash.setTask("Checking DB Connection...");
        // The null test guards db, although the field initializer always creates one; the real
        // decision is isDbConnected.
        if (null != db && db.isDbConnected()) {
            //set the main frame for all to access
            MAIN_FRAME = mainFrame;

            //verify that the internet is on
            this.splash.setTask("Checking Internet Connection...");
            SmokeUtils.isConnectedToInternet();
            // The internet status is read twice, and the logged value comes from the second call.
            LOGGER.info("Connected to Internet = " + SmokeUtils.isConnectedToInternet());

            //load product types
            ProductType.reload(splash);

            // Loads metadata, the rewards program and customer data, then the station, cash drawer
            // and card processor, in that order.
            initCashDrawerAndCreditCardProcessing();

            // Reached only after all loading above has returned, so isFullyLoaded never reports
            // true for a failed start.
            fullyLoaded = true;

        } else {
            // The database address is appended when known, so the message shows which server was
            // tried.
            String error = "Could not connect to database.";

            String ip = null;
            if (null != db) {
                ip = db.getIpAddress();
            }
            if (null != ip) {
                error += "IP Address = " + ip;
            }

            JOptionPane.showMessageDialog(getActiveWindow(), error);
            // Exiting here ends the whole program; no caller receives an instance when the
            // database is down.
            System.exit(-1);
        }

    }

    // Loads station-level services in order. Two metadata and customer-data calls run first and
    // their return values are not used here. Next come the rewards program and word list, then the
    // station. Only a loaded station gets the cash drawer and card processor set up; a missing
    // station is reported as suspended and both steps are skipped.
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
        // A null station means none could be loaded; the else branch reports it as suspended.
        if (station != null) {
            //init the cash drawer
            this.splash.setTask("Initializing Cash Drawer... (If issues, unplug Cash Drawer and plug back in. Restart)");
            SmokeUtils.setupCashDrawer(this.splash, station.getCashDrawerType());
            // CASH_DRAWER_TYPES is indexed by the station's drawer type, so that type must be a
            // valid index into the array.
            LOGGER.info("Cash drawer type = " + SolvitorBAECashDrawerSuper.CASH_DRAWER_TYPES[station.getCashDrawerType()]);

            //init credit card processing
            //only when internal processing is used and the internet is on
            this.splash.setTask("Initializing Credit Card Processor");
            // The processor is loaded only when internal processing is configured and the internet
            // is reachable. Any exception is printed and start-up continues without a processor.
            if (SMoKEMetaData.useInternalCreditCardProcessing() && SmokeUtils.isConnectedToInternet()) {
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

    // Returns whether a new sale may start. A drawer flag of 0 means yes at once. Otherwise the
    // cashier is offered to open the drawer: declining still returns true, and accepting calls
    // MiscFunctions.cashDrawerOpenForDay and returns true only if the flag reads 0 afterwards.
    // updateMenus rewrites that flag, and drawerOpenedSuccessfully calls updateMenus.
    private boolean checkDrawerStatusBeforeStartingTransaction() {
        boolean proceed = false;

        //check the drawer status
        boolean allowCompletion = (drawerOpenedOrClosed == 0);

        if (allowCompletion == false) {
            LOGGER.trace("Drawer is not opened and attempting to start a transaction.");
            int continueTransaction = JOptionPane.showConfirmDialog(MAIN_FRAME, "<html>Cash drawer is not opened yet!<br><br>Recommend opening cash drawer before doing transactions.<br><br>Do you want to open the drawer now?", "Continue?", JOptionPane.YES_NO_OPTION);
            if (continueTransaction == JOptionPane.YES_OPTION) {
                MiscFunctions.cashDrawerOpenForDay(null, MainFunctionsTS.this);

                // Re-reads the field after the open attempt, so a failed or cancelled opening
                // blocks the start.
                proceed = (drawerOpenedOrClosed == 0);
            } else {
                // Declining to open the drawer still lets the sale begin; the check only advises.
                proceed = true;
            }
        } else {
            proceed = true;
        }

        return proceed;
    }

    // Always returns true. When the drawer is not open for the day it shows a reminder first, but
    // completion is never blocked here.
    private boolean checkDrawerStatusBeforeCompletingTransaction() throws ExceptionSaveProblem {
        //check the drawer status
        boolean allowCompletion = (drawerOpenedOrClosed == 0);
        LOGGER.trace("drawerOpenedOrClosed = " + drawerOpenedOrClosed);
        LOGGER.trace("allowCompletion = " + allowCompletion);

        if (allowCompletion == false) {
            //only a reminder, the transaction may still complete
            Utils.showMessageWarning(MAIN_FRAME, "Open Cash Drawer", "Reminder: Your cash drawer is not open for the day yet!");
            allowCompletion = true;
        }

        return allowCompletion;
    }

    private boolean getOriginalMethod(boolean allowCompletion) throws ExceptionSaveProblem {
        if (allowCompletion == false) {
            LOGGER.trace("Not allowed to complete transaction");
            JOptionPane.showMessageDialog(getActiveWindow(), "Must open cash drawer before any transactions can be made.\nRECOMMEND TO JUST START A TAB, AND THEN COMPLETE\nTRANSACTION WHEN THE DRAWER IS OPENED.");
            int override = JOptionPane.showConfirmDialog(MAIN_FRAME, "Manager Override?", "Override?", JOptionPane.YES_NO_OPTION);
            if (override != JOptionPane.YES_OPTION) {
                throw new ExceptionSaveProblem("Must start a tab for this transaction. After opening the drawer, you may complete it.");
            } else {
                LOGGER.trace("Override and allow completion selected");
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

    // Entry point for saving a paid sale, normally called from updateRemainingAmount when the
    // remaining amount is zero. A non-zero balance is reported to support. A zero balance with no
    // payments is refused. Otherwise a user is required, and the sale is saved either onto the
    // linked account or as a regular transaction. The title and search focus are refreshed in
    // every case. The return value tells the caller whether to clear the screen.
    public boolean completeTransaction(TransactionNumbers transactionNumbers) {
        boolean clearTransaction = false;
        LOGGER.trace("ENTER METHOD - completeTransaction()");

        try {
            // A guard for a state the caller should never produce; the amount due is also texted
            // to support so it can be traced.
            if (transactionNumbers.getAmountDue() != 0) {
                Utils.showMessageWarning(MAIN_FRAME, "<center>There is still a balance due.<br>Please add another payment.<br><br>Also, please report ERROR #81734-[" + transactionNumbers.getAmountDue() + "] to " + SMoKEMetaData.getSystemName() + " Support immediately!</html>");
                SmokeUtils.sendTextMessageToSupport("TRANSACTION DIDN'T COMPLETE", SmokeUtils.getStore().getName() + "\r\nTransaction did not complete.\r\nAmount Due: " + transactionNumbers.getAmountDue() + "\r\nERROR #81734");
                LOGGER.trace("Balance is still due, so cannot complete transaction. This should never happen.");
            } else if (transactionNumbers.getAmountDue() == 0 && getPaymentCount() == 0) {
                Utils.showMessageWarning(MAIN_FRAME, "Transactions must have a value to them.<br><br>$0.00 is not allowed.");
            } else {
                //keep asking until a user is given
                HBUser u;
                // The loop repeats the prompt until getUser returns someone, so a null from a
                // cancelled prompt cannot proceed.
                for (u = null; u == null;) {
                    u = SystemAccess.getUser(36, true, true, true, false);
                }

                if (checkDrawerStatusBeforeCompletingTransaction()) {

                    //if the payments place the items on the account, process it as an account payment,
                    //otherwise complete the transaction like a normal one
                    if (checkTransactionPaymentsToSeeIfItemsAreToBePlacedOnTheAccount()) {
                        // Taken when every payment is an account hold; the items go onto the
                        // account's unpaid list and no Transaction row is written.
                        clearTransaction = processAccountPaymentTransaction(transactionNumbers, u);
                    } else {
                        // Any other mix of payments writes a full transaction with line items and
                        // payments.
                        clearTransaction = processRegularTransaction(transactionNumbers, u);
                    }
                }
            }
        } catch (ExceptionSaveProblem ex) {
            JOptionPane.showMessageDialog(getActiveWindow(), ex.getMessage());
        }
        /* AFTER COMPUTING TRANSACTION */
        LOGGER.info("Updating Title");
        // The title is refreshed whether or not the save succeeded, including after an
        // ExceptionSaveProblem.
        updateTitle(false);

        //focus on search box
        MAIN_FRAME.txtSearchBox.requestFocusInWindow();
        // Despite the log text, the tables are cleared by the caller (updateRemainingAmount) only
        // when this method returns true.
        LOGGER.info("Clearing Transaction");

        //return true if the transaction completed
        return clearTransaction;
    }

	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////

	private boolean processRegularTransaction(TransactionNumbers tn, HBUser u){
		// Writes a regular sale. In order it asks the end-of-sale surveys, may ask whether the
		// order is take-out, and inserts the Transaction row. Line items and payments are each
		// handled in two passes. It then records rewards, prints signature, tip and note-band
		// receipts, shows the receipt dialog, closes the trace and any tab, notifies, queues
		// commission and syncs the online store. Errors inside are shown or logged without
		// aborting, and it returns true when it reaches the end.
		checkSurveys(false);

		// prompt for method (for here or to go)
		boolean takeout = true;
		// With the property missing, no prompt appears and the sale is recorded as take-out
		// (true).
		if(SMoKEProperties.getBooleanValueFalseIfMissing("track_takeout")) {
			// prompt for takeout
			HashMap<Integer, String> optionsTakeOut = new HashMap<>();
			boolean includeOther = false;
			boolean allowCancel = false;

			// BooleanUtils maps false to 0 and true to 1, so option 0 is Staying and option 1 is
			// Take Out.
			optionsTakeOut.put(BooleanUtils.toIntegerObject(false), "Staying");
			optionsTakeOut.put(BooleanUtils.toIntegerObject(true), "Take Out");

			DialogSelectOption d = new DialogSelectOption(u, "For here or to go?", "Is the customer staying or taking out?", optionsTakeOut, includeOther, allowCancel);
			d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
			d.setVisible(true);

			Integer takeoutInteger = d.getSelectedOption();

			if(takeoutInteger != null) {
				// Any non-zero Integer converts to true; picking Staying returns 0, which gives
				// takeout = false.
				takeout = BooleanUtils.toBoolean(takeoutInteger);
			}
		}
		// end prompt for takeout

		traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION, u.getId(), "Saving transaction", tn.getTotal(), "");

		LOGGER.trace("Balances all paid, begin completion");

		// A tab may hold a card on file; this reminder appears before the sale is written.
		if (tempTab != null) {
			tempTab.showCardOnFileMessage(MAIN_FRAME);
		}

		// One timestamp is captured and reused for the receipt, the account unpaid-item updates
		// and the rewards record.
		Timestamp dateTime = new Timestamp(System.currentTimeMillis());
		Integer accountId = null;

		if(null != account){
			accountId = account.getId();
		}

		// Summed per item in the second line-item pass from discounted unit prices, then compared
		// with eligible payments below.
		double totalForRewards = 0;

		// SET UP FOR TRANSACTION INSERT	
		double total = tn.getTotal();
		// This local tax is used for the receipt and rewards and may be zeroed below; the
		// Transaction row itself receives tn.getSalesTax().
		double tax = tn.getSalesTax();

		// The discount total shown on screen; it goes into both the Transaction row and the
		// receipt.
		double discountAmount = tn.getDiscount();

		// insert tax exempt stuff
		Integer taxExemptId = null;
		// The tax-exempt record is saved first so its id can be stored on the transaction row.
		if(taxExemptTransactionDetails != null){
			taxExemptId = taxExemptTransactionDetails.updateOrInsert(db).getId();
		}

		// POTENTIAL ERROR CHECKS
		{
			// Detects a sale paid only by comps. A payment whose type id is below the "Payroll" id
			// counts as a real payment, so the flag survives only when every type id is at or
			// above that value. The metadata map must contain "Payroll", or unboxing its null
			// value throws.
			boolean allPaymentsAreComps = true;
			LOGGER.trace(MAIN_FRAME.tablePayments.getRowCount() + " Payments");
			int maxPaymentType = SMoKEMetaData.getPaymentTypeIDs().get("Payroll");
			for(HBObject hbo : MAIN_FRAME.tablePayments.getObjects()){
				Payment payment = (Payment)hbo;
				if(payment.getPaymentType() < maxPaymentType){
					allPaymentsAreComps = false;
				}
			}

			// For a comp-only sale the payments are forced to match the total, so the saved
			// payments sum to exactly what was rung up.
			if(allPaymentsAreComps){
				// set tax to zero
				tax = 0;
				total = tn.getTotal();

				// check if only one payment, if so, use the grand total
				if(MAIN_FRAME.tablePayments.getRowCount() == 1){
					// With a single payment, its amount is overwritten with the total and the
					// table row is refreshed.
					Payment payment = (Payment)MAIN_FRAME.tablePayments.getObject(0);
					payment.setAmount(total);
					MAIN_FRAME.tablePayments.updateRow(0, payment);
				} else {
					// first, how much are we off by?
					double paymentTotal = 0;
					for(HBObject hbo : MAIN_FRAME.tablePayments.getObjects()){
						Payment payment = (Payment)hbo;
						paymentTotal += payment.getAmount();
					}

					// The overpayment across all rows. For example, payments of 10.00 and 5.00
					// against a total of 12.00 give 3.00.
					double adjustedPaymentAmount = paymentTotal - total;

					boolean adjusted = false;
					int index = 0;
					for(HBObject hbo : MAIN_FRAME.tablePayments.getObjects()){
						if(!adjusted){
							Payment payment = (Payment)hbo;
							// Only the first payment larger than the overpayment absorbs it; in
							// the example 10.00 becomes 7.00 and later rows are left alone. If no
							// payment is larger, nothing is adjusted.
							if(payment.getAmount() > adjustedPaymentAmount){
								payment.setAmount(Utils.round(payment.getAmount() - adjustedPaymentAmount));
								MAIN_FRAME.tablePayments.updateRow(index, payment);
								adjusted = true;
							}
						}
						index++;
					}
				}
			}
		}
		// END POTENTIAL FOR ERROR CODES

		LOGGER.trace("dateTime = " + dateTime);
		LOGGER.trace("accountId = " + accountId);
		LOGGER.trace("totalForRewards = " + totalForRewards);
		LOGGER.trace("total = " + total);
		LOGGER.trace("tax = " + tax);
		LOGGER.trace("totaldiscount = " + discountAmount);
		LOGGER.trace("taxExemptTransactionDetails = " + taxExemptTransactionDetails);
		LOGGER.trace("taxExemptId for Transaction = " + taxExemptId);


		// INSTANTIATE TRANSACTION OBJECT AND INSERT
		LOGGER.trace("Inserting Transaction");


		// Status 0 and a zero tip are used for every regular sale, so totalWithTip equals the
		// total.
		Integer status = 0;
		Integer employeeId = u.getId();
		double tip = 0;
		double totalWithTip = total + tip;
		String notes = null;
		Integer storeId = SmokeUtils.getStoreId();
		// The station must be loadable at this point; its id is stored on the transaction.
		Integer stationId = SmokeUtils.getStation().getId();

		// Built with a null id so updateOrInsert inserts a new row and assigns the id that every
		// later step uses for links.
		Transaction trans = new Transaction(
				null,
				new DateTime(), // because local, set that timestamp to a joda-time DateTime
				SmokeUtils.getDayForReporting(),
				status,
				discountAmount,
				tn.getCost(),
				tn.getProfit(),
				tn.getSubTotal(),
				tn.getSalesTax(),
				tn.getRoundUpAmount(),
				tn.getTotal(),
				accountId,
				employeeId,
				tip,
				totalWithTip,
				taxExemptId,
				notes,
				birthday,
				traceId,
				storeId,
				stationId,
				true, // eligibleForPaymentsAndCommissionTables
				takeout);
		trans.updateOrInsert(db);

		// insertLog returns the trace id to keep using; the field is reassigned after every log so
		// later entries join the same trace.
		traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVED_TRANSACTION, u.getId(), "Transaction Saved - Transaction #" + trans.getId(), tn.getTotal(), "");

		LOGGER.trace("Transaction Inserted. Transaction ID = " + trans.getId());
		LOGGER.trace("Updating Trace...");
		
		// A sale started without a trace has nothing to link, and it is only logged.
		if(traceId != null) {
			LOGGER.trace("Trace ID = " + traceId + " | Transaction ID = " + trans.getId());
			db.updateTrace(traceId, "transactionId", trans.getId());
			LOGGER.trace("Trace Updated");
		}else {
			LOGGER.trace("No Trace...why?!");
		}
		

		/////// RECEIPT FOR PRINTING /////////////////////////////////////////////////////
		ReceiptTransaction receiptForTransaction = new ReceiptTransaction(dateTime, trans.getId(), u, discountAmount, tax, 0, total, account, 0.00, total, true);
		// TODO rounding up amount???
		//////////////////////////////////////////////////////////////////////////////////

		RewardsProgram rewardsProgram = null;
		// A rewards program exists only for a linked account; without one, every item note below
		// says it is not eligible.
		if (account != null) {
			rewardsProgram = RewardsProgramFactory.getRewardsProgram(account.getRewardsProgramId());
		}
		String rewardsNotes = "REWARDS PROGRAM IS NOT ACTIVATED.";
		if (rewardsProgram != null) {
			// With a program needing 100 points and a multiplier of 2, this reads "REWARDS
			// PROGRAM: 100 points for reward. 2 points per dollar."
			rewardsNotes = "REWARDS PROGRAM: " + rewardsProgram.getPointsNeededForReward() + " points for reward. " + rewardsProgram.getPointsMultiplier() + " points per dollar.\n";
			if (rewardsProgram.isAllowRewardsOnDiscountedItems()) {
				rewardsNotes += "Points are allowed on discounted items.\n\n";
			} else {
				rewardsNotes += "Points are NOT given on discounted items.\n\n";
			}
		}

		LOGGER.info("Inserting Transaction Line Items.");
		// Set up map to hold lookup initial table rows to ID
		HashMap<Integer, Integer> accountUnpaidItemMap = new HashMap<Integer, Integer>();
		
		// The first pass over the rows logs each line as "saving". For hookah items it sets the
		// coal count through the database with -1. It also remembers which rows came from the
		// account's unpaid list and clears every item id.
		int transactionLineNumber = 1;
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			Integer row = e.getKey();
			TransactionItem item = e.getValue();

			// if we have a hookah, update hookah status;
			if (SMoKEMetaData.isHookah(item.getItemId())) {
				LOGGER.trace("Is a hookah item. Updating hookah status.");
				HookahStatus hs = item.getHookahStatus();
				// Runs once per hookah row, before any line item is written.
				db.hookahStatusSetCoalCount(hs, -1);
			}
			
			if(item.isAccountItem()) {
				// At this point an account item's id is its unpaid-item id, so it is recorded by
				// row before the next line clears it.
				accountUnpaidItemMap.put(row, item.getId());
			}
			
			// A null id makes the later insert create a new line item instead of updating an
			// existing record.
			item.setId(null);
			
			traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION_LINE_ITEM, u.getId(), transactionLineNumber++, item, tn.getTotal(), item.getNotes());
		}

		transactionLineNumber = 1;
		
		boolean containsAtleastOneSerialNumber = false;
		// The second pass attaches each row to the new transaction, then branches on the item
		// kind: virtual gift card, monthly or annual membership, gift card, or ordinary item
		// (including coupons).
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			// Every line is parented to the saved transaction id and its timestamp before any
			// insert.
			item.setParentId(trans.getId(), trans.getTimestamp());

			LOGGER.trace("Line Item #" + row + " - [itemId=" + item.getItemId() + "] " + item.getItemName());

			if (item.getSerializedItem() != null) {
				containsAtleastOneSerialNumber = true;
			}

			// Item id -1 is a virtual gift card. Its account is the one stored on the item, or
			// else the sale's account. The transaction row is updated with that account id, or -1
			// when neither account is found.
			if (item.getItemId() == -1) {
				// Virtual Gift Cards
				LOGGER.trace("Updating transaction with account id");
				HBAccount accountForVirtualGiftCardX = null;
				if (item.getAccountId() != null) {
					accountForVirtualGiftCardX = db.accountGetById(item.getAccountId());
				}
				if (accountForVirtualGiftCardX == null && accountId != null) {
					accountForVirtualGiftCardX = db.accountGetById(accountId);
				}
				Integer vgcAccountId = -1;
				// Placeholder names used in the notes when no account could be loaded.
				String vgcFirstName = "UNKNOWN ACCOUNT";
				String vgcLastName = "UNKNOWN ACCOUNT";
				if (accountForVirtualGiftCardX != null) {
					vgcAccountId = accountForVirtualGiftCardX.getId();
					vgcFirstName = accountForVirtualGiftCardX.getFirstName();
					vgcLastName = accountForVirtualGiftCardX.getLastName();
				}
				// Ties the whole transaction to the gift card's account, overriding the account id
				// written at insert.
				db.transactionUpdateWithAccountId(trans.getId(), vgcAccountId);
				LOGGER.trace("Inserting Line Item");

				// Notes read "First Last - id", for example "Ann Lee - 42", so the card's owner is
				// visible on the saved line.
				String itemNotes = vgcFirstName + " " + vgcLastName + " - " + vgcAccountId;

				item.setNotes(itemNotes);
				item.setItemName("Virtual Gift Card");
				// Add to transaction list
				db.transactionLineItemInsert(0, item, item.getSerializedItem()); // TODO serial?
				LOGGER.trace(DateTime.now() + " - Virtual Gift Card - " + item.getTotal() + " - " + itemNotes);

				// Receipt
				receiptForTransaction.addItem(new ReceiptItem(item));
			} else if (AccountLevel.isMembershipMonthly(item.getItemId())) {
				// Monthly membership. The active level whose item id matches is paid once per unit
				// of quantity, every time for the current month and year and every time with the
				// full line total. A quantity of 2 and a total of 40.00 gives two 40.00 payments
				// for the same month. This branch uses the sale's account, so an account must be
				// linked.
				LOGGER.trace("Inserting Membership Hayah");

				LOGGER.trace("");

				DateTime dt = new DateTime(); // the temp date object for monthly memberships
				
				AccountLevel accountLevel = null;
				// The first active level whose item id equals the sold item's id is used; the
				// break stops at that match.
				for(AccountLevel accountLevelInSystem : AccountLevels.getActiveAccountLevels().values()){
					if(item.getItemId().equals(accountLevelInSystem.getItemId())){
						accountLevel = accountLevelInSystem;
						break;
					}
				}
				
				if(null != accountLevel){
					double amount = item.getTotal();
					for (int i = 0; i < item.getQuantity(); i++) {
						AccountLevel.payMembershipToAccount(u, trans.getId(), account, accountLevel, dt.getMonthOfYear(), dt.getYear(), amount);
					}
				}
				
				// When the account sits on a different level, it is switched to the purchased
				// level and its discounts are replaced with that level's map before saving. A
				// failed save is shown but the sale continues.
				AccountLevel membershipCurrentlyOnAccount = AccountLevels.getActiveAccountLevels().get(account.getAccountLevel());
				if(!membershipCurrentlyOnAccount.getId().equals(accountLevel.getId())){
					account.setAccountLevel(accountLevel.getId());
					account.setDiscounts(accountLevel.getDiscountsMap());
					try {
						account.updateOrInsert(db);
					} catch (Exception ex) {
						Utils.showMessageError(ex);
					}
				}
			} else if (AccountLevel.isMembershipAnnual(item.getItemId())) {
				// Annual membership. The line total is spread over 12 months per unit, starting
				// with the current month. A total of 120.00 for quantity 1 gives twelve payments
				// of 10.00; quantity 2 at 240.00 gives twenty-four payments of 10.00.
				LOGGER.trace("Inserting Membership Beast");
				
				LOGGER.trace("Item for Membership -> [" + item.getItemId() + "] " + item.toString());

				DateTime dt = new DateTime(); // the temp date object for monthly memberships
				
				AccountLevel membership = null;
				@SuppressWarnings("unused")
				AccountLevel membershipMonthly = null;
				// Logs every active level before the matching loop below.
				for(AccountLevel m : AccountLevels.getActiveAccountLevels().values()){
					LOGGER.trace(m.getName()+" -> "+m.getCost()+" -> Item Id: " + m.getItemId());
				}
				for(AccountLevel m : AccountLevels.getActiveAccountLevels().values()){
					LOGGER.trace(m.getName()+" -> "+m.getCost()+" -> Item Id: " + m.getItemId());
					if(item.getItemId().equals(m.getItemId())){
						membership = m;
					} else if(m.getItemId() != null && AccountLevel.isMembershipMonthly(item.getItemId())) {
						membershipMonthly = m;
					}
				}

				if(null != membership){
					double amount = item.getTotal();
					// FIX THE AMOUNT BASED ON HOW MANY ITEMS WERE PAID FOR
					int numberOfMonths = 12 * item.getQuantity();
					// Rounded per month, so a total that doesn't divide evenly, such as 100.00
					// over 12, records 8.33 each month.
					amount = Utils.round(amount / numberOfMonths);

					for (int month = 0; month < numberOfMonths; month++) {
						AccountLevel.payMembershipToAccount(u, trans.getId(), account, membership, dt.getMonthOfYear(), dt.getYear(), amount);
						// Advancing dt after each payment moves each later payment one month
						// forward, across year ends as well.
						dt = dt.plusMonths(1);
					}
				}
				
				// Same level switch as for monthly memberships, using the annual level found
				// above.
				AccountLevel membershipCurrentlyOnAccount = AccountLevels.getActiveAccountLevels().get(account.getAccountLevel());
				if(!membershipCurrentlyOnAccount.getId().equals(membership.getId())){
					account.setAccountLevel(membership.getId());
					account.setDiscounts(membership.getDiscountsMap());
					try {
						account.updateOrInsert(db);
					} catch (Exception ex) {
						Utils.showMessageError(ex);
					}
				}

			} else if (item.getItemId() == -2) {
				// Gift Card
				LOGGER.trace("Item is a GC");

				// Item id -2 is a gift card created during the sale. Its notes hold the card id,
				// which is used to move the card from the on-tab table into the main table for
				// this transaction.
				GiftCard giftCard = moveGiftCardFromTabToMainTable(item.getNotes(), trans.getId());

				LOGGER.trace("Inserting TLI for GC - itemId=" + item.getItemId());
				// After the move the notes are rewritten to "card id - amount" for the saved line
				// and the receipt.
				String itemNotes = giftCard.getGiftCardId() + " - " + Constants.CURRENCY.format(item.getTotal());
				item.setNotes(itemNotes);
				item.setItemName("Gift Certificate");
				// Add to transaction list
				db.transactionLineItemInsert(0, item, item.getSerializedItem()); // TODO serial?

				// Receipt
				receiptForTransaction.addItem(new ReceiptItem(item));

			} else {
				// Lastly, item is to be added the transaction line items table

				// coupon stuff//////
				if (item.getItemId() == -99) {
					// Item id -99 is a coupon line whose notes hold the coupon code, so the coupon
					// is loaded by that exact code.
					LOGGER.trace("Item is a coupon. Loading coupon.");
					Coupon coupon = db.getCouponFromExactCode(item.getNotes());
					LOGGER.trace("Coupon = " + coupon.getCode());
					item.setItemName("COUPON - " + coupon.getCode());

					// now decrease # of uses remaining
					if (coupon.getUsesRemaining() != null) {
						// A null uses-remaining value means the coupon is unlimited; only limited
						// coupons are counted down.
						LOGGER.trace("Decreasing uses available by 1 for coupon.");
						db.executeUpdateOrDelete("update coupon set usesRemaining = usesRemaining - 1 where id = " + coupon.getId());
					}

				}
				// end coupon stuff/////

				// Determine discount per item
				double unitPrice = item.getItemRetail(); // **this is the price before discount
				// This is the per-unit price after the item discount, not multiplied by quantity.
				// The discount is held as a fraction (0.25 for 25% off): a retail price of 10.00
				// gives 7.50, what the line was sold for. It feeds the rewards total and the notes.
				unitPrice = Utils.round(unitPrice * (1.0 - item.getDiscountPercentage()));

				// Receipt
				receiptForTransaction.addItem(new ReceiptItem(item));

				// First argument 0 is used when saving sale lines; tabs use 2 and account items 3
				// in this class.
				LOGGER.trace("Inserting Transaction Line Item...");
				int transactionLineItemId = db.transactionLineItemInsert(0, item, item.getSerializedItem());

				// if this was an account item, update it
				if(transactionLineItemId > -1) {
					// A positive id means the line was written, so the matching unpaid account
					// item can be marked paid.
					Integer accountItemId = accountUnpaidItemMap.get(row);
					if(accountItemId != null) {
						// Records the payment date, transaction and new line id on the unpaid
						// item; removing the map entry marks it handled, and entries left over are
						// reported after the loop.
						db.updateAccountUnpaidItem(accountItemId, dateTime, trans.getId(), transactionLineItemId);
						accountUnpaidItemMap.remove(row);
					}
				}
				
				LOGGER.trace("Transaction Line Item ID = " + transactionLineItemId);

				// Check WISHLIST and PUNCH CARD
				checkPunchcards(item, account);
				// Punch cards and wish lists both return early without an account.
				checkWishLists(item, account);

				// check rewards and rewards program stuffs
				boolean eligibleForRewards = false;

				// first, check if the value is in the cigars table for this.
				LOGGER.trace("Check item id " + item.getItemId() + " to see if eligible for rewards");
				// The cigar table's per-item setting wins; null there means no override, and the
				// product type's default decides.
				Boolean eligibleForRewardsItemSpecificSetting = db.getBooleanResult("select eligibleForRewards from cigar where id = ? ", item.getItemId());
				if (eligibleForRewardsItemSpecificSetting == null) {
					ProductType pt = ProductType.getProductTypeFromId(item.getProductType());
					eligibleForRewards = pt.isEligibleForRewards();
					LOGGER.trace("No item specific setting. Using product type default. Eligible: " + eligibleForRewards);
				} else {
					eligibleForRewards = eligibleForRewardsItemSpecificSetting;
					LOGGER.trace("Item specific setting. Eligible: " + eligibleForRewards);
				}

				// Rewards are added per unit price, not per line total. If the program allows
				// discounted items every eligible row counts, otherwise only rows with no
				// discount. For example, a 10.00 row with no discount adds 10.00 regardless of its
				// quantity.
				if (eligibleForRewards && rewardsProgram != null) {
					if (rewardsProgram.isAllowRewardsOnDiscountedItems()) {
						// give rewards
						totalForRewards += unitPrice;
						// The point count in the notes is truncated by the int cast; 7.50 at one
						// point per dollar shows 7 points.
						rewardsNotes += item.getItemName() + " [" + item.getItemId() + "] received " + (int) (unitPrice * rewardsProgram.getPointsMultiplier()) + " points.\n";
					} else
					{
						if (item.getDiscountPercentage() == 0) {
							// give rewards
							totalForRewards += unitPrice;
							rewardsNotes += item.getItemName() + " [" + item.getItemId() + "] received " + (int) (unitPrice * rewardsProgram.getPointsMultiplier()) + " points.\n";
						} else {
							// this item was discounted
							rewardsNotes += item.getItemName() + " [" + item.getItemId() + "] was discounted.\n";
						}
					}
				} else {
					// no rewards given
					rewardsNotes += item.getItemName() + " [" + item.getItemId() + "] is not eligible for rewards.\n";
				}

				LOGGER.trace(DateTime.now() + " - T# " + trans.getId() + " - ITEM: [" + item.getItemId() + "] " + item.getItemName() + " - " + item.getQuantity() + " - " + item.getTotal());
			}

			// Logged after the item's kind-specific handling, whichever branch ran.
			traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVED_TRANSACTION_LINE_ITEM, u.getId(), transactionLineNumber++, item, tn.getTotal(), item.getNotes());
		}
		
		// Leftover entries are account items whose line insert failed; their ids are listed so
		// they can be reported with the error id.
		if(!accountUnpaidItemMap.isEmpty()) {
			String n = Utils.convertCollectionToString(accountUnpaidItemMap.values(), "<br>");
			 JOptionPane.showMessageDialog(getActiveWindow(), "<html>ERROR ID: AUIM-1281<br>" + "A few account items were not applied!<br><br>Write these numbers down and contact support.<br>"+n+"</html");
		}

		// Receipt
		double rewardsValidPayments = 0;
		// Account-credit payments are tracked apart from cash and card payments because they count
		// toward rewards only when the account's balance is positive.
		double rewardsAccountPayments = 0;

		// Both lists hold payment row positions, which are later used to pick the payment to print
		// on each extra receipt.
		ArrayList<Integer> paymentsNeedingSignatures = new ArrayList<Integer>();
		ArrayList<Integer> paymentNeedingTipReceipt = new ArrayList<Integer>();

		LOGGER.trace("Inserting payments for transaction...");

		LOGGER.trace(MAIN_FRAME.tablePayments.getRowCount() + " Payments");
		int paymentIndex = 0;
		// This loop only writes a "saving" trace entry per payment; the saving itself happens in
		// the next loop.
		for(HBObject hbo : MAIN_FRAME.tablePayments.getObjects()){
			Payment payment = (Payment)hbo;
			String details = payment.toString();
			if(payment instanceof PaymentComplimentary){
				PaymentComplimentary pc = (PaymentComplimentary)payment;
				details += pc.getNotes();
			}
			traceId = Trace.insertLog(traceId,
					TraceLog.CODE_ITEM_SAVING_TRANSACTION_PAYMENT, u.getId(),
					"Saving Payment #" + (paymentIndex++ + 1) + " - " + Constants.CURRENCY.format(payment.getAmount()),
					tn.getTotal(), details);
		}

		// Restarted so the saved-payment entries and receipt indexes match row positions 0..n-1.
		paymentIndex = 0;
		for(HBObject hbo : MAIN_FRAME.tablePayments.getObjects()){
			Payment payment = (Payment)hbo;

			LOGGER.trace("Inserting Payment #" + (paymentIndex + 1) + " = " + payment.toString());

			// complete the idea of the payment
			payment.setTransactionId(trans.getId());

			// Inserts the base payment row; the subtype rows below use the id it assigns.
			payment.updateOrInsert(db);

			LOGGER.trace("Transaction Payment ID = " + payment.getId());

			LOGGER.info(DateTime.now() + " - T# " + trans.getId() + " - PAYMENT: Type " + SMoKEMetaData.getPaymentTypes().get(payment.getPaymentType()) + " - " + payment.getAmount());

			receiptForTransaction.addPayment(payment);

			// rewards stuff
			if ((payment instanceof PaymentCash) || (payment instanceof PaymentCreditRetail) || (payment instanceof PaymentOther)) {
				rewardsValidPayments += payment.getAmount();
			} else if (payment instanceof PaymentAccountCredit) {
				rewardsAccountPayments += payment.getAmount();
			}

			// Comp payments get their own comp record, and the comping user's allowance for the
			// day is reduced by the amount.
			if (payment instanceof PaymentComplimentary) {
				PaymentComplimentary comp = (PaymentComplimentary) payment;

				LOGGER.trace("Inserting comp payment - User ID = " + comp.getUserId() + " | Notes = " + comp.getNotes() + " | Tranaction Payment Id = " + payment.getId());
				db.insertPaymentComp(payment.getId(), comp.getUserId(), comp.getNotes(), comp.getPaymentType());

				LOGGER.trace("Decreasing comp for day for user - User ID = " + comp.getUserId() + " | Amount = " + payment.getAmount());
				db.decreaseComp(payment.getAmount(), comp.getUserId());
			} else if (payment instanceof PaymentCredit) {
				// whenToPrintReceipts 0 asks for a signature receipt for every card payment; 1
				// asks for one only when the card requires a signature. Any payment not getting
				// one gets a tip receipt instead when tips are accepted.
				PaymentCredit pcd = (PaymentCredit) payment;
				// decide whether this payment needs a signature receipt or a tip receipt
				boolean printingReceipt = false;

				if (SMoKEMetaData.whenToPrintReceipts().equals(0)) {
					paymentsNeedingSignatures.add(paymentIndex);
					printingReceipt = true;
				} else if (SMoKEMetaData.whenToPrintReceipts().equals(1)) {
					if (pcd.isSignatureRequired()) {
						paymentsNeedingSignatures.add(paymentIndex);
						printingReceipt = true;
					}
				}

				if (!printingReceipt && AutomaticTipCalculator.doesAcceptTips()) {
					paymentNeedingTipReceipt.add(paymentIndex);
				}

				String ccaName = "Unknown";
				// The card account name is only used in the log line and reads "Unknown" when the
				// account can't be found.
				CreditCardAccount cca = Processor.getCreditCardAccountById(pcd.getCreditCardAccountId());
				if(cca != null) {
					ccaName = cca.getName();
				}
				LOGGER.trace("Inserting credit payment - " + ccaName + " | Trans Id = " + pcd.getTranKey() + " | Ref Num = " + pcd.getRefNum() + " | Last Four = "  + pcd.getCreditCardLastFour() + " | TORO Tranaction Payment Id = " + payment.getId());
				db.insertPaymentCreditDebit(pcd);
				try {
				LOGGER.trace("Setting transaction ID to - " + ccaName + " | Trans Id = " + pcd.getTranKey() + " | Ref Num = " + pcd.getRefNum() + " | Last Four = "  + pcd.getCreditCardLastFour() + " | TORO Transction ID = " + trans.getId());
				// Links the processor's record to the saved sale; a failure is shown but the save
				// goes on.
				Processor.setTransactionId(pcd.getCreditCardAccountId(), pcd.getTranKey(), trans.getId());
				} catch(ExceptionSmokeBasic e) {
					JOptionPane.showMessageDialog(getActiveWindow(), e.getMessage());
				}
			} else if (payment instanceof PaymentAccountCredit) {
				PaymentAccountCredit pa = (PaymentAccountCredit) payment;

				LOGGER.trace("Inserting comp payment - Account ID = " + pa.getAccountId() + " | Tranaction Payment Id = " + payment.getId());
				// Account credit records only which account paid; no receipt is queued for it.
				db.insertPaymentAccount(payment.getId(), pa.getAccountId());
				// NO RECEIPT NEEDED! //TODO
			} else if (payment instanceof PaymentGiftCertificate) {
				PaymentGiftCertificate pgc = (PaymentGiftCertificate) payment;
				LOGGER.trace("Inserting GC Payment - GC ID = " + pgc.getGiftCardId() + " | Tranaction Payment Id = " + payment.getId());
				db.insertPaymentGiftCertificate(payment.getId(), pgc.getGiftCardId());

				// Gift certificate payments always queue a signature receipt.
				paymentsNeedingSignatures.add(paymentIndex);
			} else if (payment instanceof PaymentOther) {
				PaymentOther pp = (PaymentOther) payment;

				LOGGER.trace("Inserting Other Payment - Notes = " + pp.getNotes() + " | Tranaction Payment Id = " + payment.getId());
				// Other payments store their notes through the payment object.
				db.insertPaymentOther(payment.getId(), pp);

			}
			
			String details = payment.toString();
			if(payment instanceof PaymentComplimentary){
				PaymentComplimentary pc = (PaymentComplimentary)payment;
				details += pc.getNotes();
			}
			
			// The index is post-incremented here, so earlier uses in this iteration saw the
			// current row position.
			traceId = Trace.insertLog(traceId,
					TraceLog.CODE_ITEM_SAVED_TRANSACTION_PAYMENT, u.getId(),
					"Payment #" + (paymentIndex++ + 1) + " Saved - " + Constants.CURRENCY.format(payment.getAmount()),
					tn.getTotal(), details);
		}

		// Rewards are recorded only when a program exists, an account is linked and the account
		// reports itself eligible for that program.
		boolean accountIsEligibleForRewards = false;
		if (rewardsProgram != null) {
			// Verify that we add points here!
			if (account != null) {
				accountIsEligibleForRewards = account.isEligibleForRewards(u, rewardsProgram);
			}

		}

		if (!accountIsEligibleForRewards) {
			LOGGER.trace("No rewards for items!");
		} else {
			LOGGER.trace("Adding rewards for items...");

			// Tax comes out of the payment totals before comparison; 54.00 cash with 4.00 tax
			// counts as 50.00.
			rewardsValidPayments = Utils.round(rewardsValidPayments - tax);
			rewardsAccountPayments = Utils.round(rewardsAccountPayments - tax);
			double totalWithoutTax = total - tax;

			// When cash and card cover less than the eligible total, account-credit payments are
			// added only if the virtual gift card balance is positive; otherwise the notes are
			// replaced with a negative-status message.
			if (rewardsValidPayments < totalForRewards) {
				// if some is paid by account and it's okay for it to be points...
				if (account != null && rewardsAccountPayments > 0) {

					double accountGiftCardBalance = account.getVirtualGiftCardBalance();
					// If account balance is positive, allow accumulation
					if (accountGiftCardBalance > 0.0) {
						rewardsValidPayments += rewardsAccountPayments; // TODO it seems like it's taken out twice
					} else // If account's already in a negative status...don't give points and say
							// so.
					{
						rewardsNotes = "Account in negative status. " + Constants.CURRENCY.format(accountGiftCardBalance);
					}

				}
			}

			// A one-cent tolerance avoids capping over rounding. With 50.00 eligible but 40.00
			// paid in valid payments, 10.00 is noted as excluded and the reward base becomes
			// 40.00.
			if (rewardsValidPayments + .01 < totalForRewards) {

				rewardsNotes += "\n\n" + Constants.CURRENCY.format(Utils.round(totalForRewards - rewardsValidPayments)) + " was not put towards rewards due to not" + "\n" + "enough being paid in cash/credit or a portion" + "\n" + "was paid with account in negative status.";
				totalForRewards = rewardsValidPayments;
			}

			totalForRewards = Utils.round(totalForRewards);

			// The program turns the rounded base into points; zero points adds a note about
			// discounted items.
			int points = rewardsProgram.getPoints(totalForRewards);
			if (points == 0) {
				rewardsNotes += "\n Note: Rewards not given on discounted items.";
			}
			// A program with id 0 replaces all notes with the no-rewards message, though the
			// tracking row is still written.
			if (rewardsProgram.getId() == 0) {
				rewardsNotes = "This account is set to not receive rewards.";
			}

			LOGGER.info("Total For Rewards = " + Constants.CURRENCY.format(totalForRewards));
			LOGGER.info("Points For Rewards = " + points);
			LOGGER.info("Notes = " + rewardsNotes);

			// The record stores the tax-free sale total alongside the points and multiplier, not
			// the reduced reward base.
			RewardsTracking rt = new RewardsTracking(null, account.getId(), new DateTime(dateTime.getTime()), totalWithoutTax, 0, trans.getId(), points, rewardsProgram.getPointsMultiplier(), rewardsNotes);
			
			rt.updateOrInsert(db);
			// Runs after the tracking row is saved, so the program sees this sale's points.
			rewardsProgram.processRewards(MAIN_FRAME, u, account);
		}

		LOGGER.info("Checking Serial Numbers for Receipt");
		// / NOW BEGIN PRINTING //////////////////////////////
		// First, see if there are any serialized items in the transaction
		if (containsAtleastOneSerialNumber) {
			// Asked once for the whole receipt; the answer applies to every copy printed below.
			int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, "<html>1 or more items have Serial Numbers.<br><br>" + "Do you want those printed on the receipt?", "Print Serial Numbers?",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (fb == JOptionPane.YES_OPTION) {
				receiptForTransaction.setPrintSerialNumbers();
			}
		}

		LOGGER.info("Checking Receipt Quantity");
		// how many receipts are we printing
		int numberOfReceipts = 1; // basic receipt
		// Each queued payment gets its own signature copy, chosen by its row position. The receipt
		// count becomes the number of those copies and is handed to the receipt dialog.
		if (paymentsNeedingSignatures.size() > 0) {
			// customers need signatures
			for (int i = 0; i < paymentsNeedingSignatures.size(); i++) {
				try {
					receiptForTransaction.setPaymentToPrint(paymentsNeedingSignatures.get(i));
					ReceiptPrinter.printX(receiptForTransaction);
				} catch (ExceptionPrinterMissing e) {
					// A missing printer is handled per copy, so the loop still tries the remaining
					// copies.
					e.handle();
				}
			}

			// With three payments the message reads "all 3 customers each sign an individual
			// receipt."
			String people = " all " + paymentsNeedingSignatures.size() + " customers each sign an individual receipt.";
			if (paymentsNeedingSignatures.size() == 1) {
				people = " the customer sign the receipt.";
			}

			numberOfReceipts = paymentsNeedingSignatures.size();
			JOptionPane.showMessageDialog(getActiveWindow(), "<html>Please have" + people + "</html>");

		}

		LOGGER.info("Printing Receipts");
		// Tip receipts are built from the main receipt, one per queued payment. When both lists
		// are non-empty, the receipt count ends up as the tip count.
		if (paymentNeedingTipReceipt.size() > 0) {
			// customers need tips
			ReceiptTip rTip = new ReceiptTip(receiptForTransaction);
			for (int i = 0; i < paymentNeedingTipReceipt.size(); i++) {
				try {
					rTip.setPaymentToPrint(receiptForTransaction.getPayment(paymentNeedingTipReceipt.get(i)));
					ReceiptPrinter.printX(rTip);
				} catch (ExceptionPrinterMissing e) {
					e.handle();
				}
			}

			String people = " all " + paymentNeedingTipReceipt.size() + " customers each sign an individual tip receipt.";
			if (paymentNeedingTipReceipt.size() == 1) {
				people = " the customer sign the receipt.";
			}

			numberOfReceipts = paymentNeedingTipReceipt.size();
			JOptionPane.showMessageDialog(getActiveWindow(), "<html>Please have" + people + "</html>");

		}

		// Lastly, print the note bands!
		LOGGER.info("Printing Notes for Items");
		// Item ids are collected in a set so an item on several rows has its notes fetched once.
		HashSet<Integer> itemIdsForPrintingNotes = new HashSet<Integer>();
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			TransactionItem item = e.getValue();
			itemIdsForPrintingNotes.add(item.getItemId());
		}

		// General notes (null item id) come first, followed by the notes for each item sold; each
		// note is printed as one band.
		LinkedList<ItemNotes> itemNotes = db.itemNotesGet(null, false, true, true, new DateTime());
		for (Integer itemId : itemIdsForPrintingNotes) {
			LinkedList<ItemNotes> itemNotesForSpecificItem = db.itemNotesGet(itemId, true, true, true, new DateTime());
			itemNotes.addAll(itemNotesForSpecificItem);
		}

		try {
			for (ItemNotes itemNote : itemNotes) {
				SmokeUtils.printReceiptBandX(new ReceiptBandItemNote(itemNote, account), 1);
			}
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}

		// lastly, print the receipt
		LOGGER.info("Does the customer want a receipt?");
		// Resets the shared receipt to a plain transaction receipt, since the signature and tip
		// printing above changed its payment and mode.
		receiptForTransaction.setReceiptType(ReceiptMainClass.RECEIPT_TYPE_TRANSACTION);
		receiptForTransaction.setPaymentToPrint(null);
		receiptForTransaction.setPrintSignatureLine(false);

		// The dialog receives the number of copies already signed so it can show it next to the
		// customer's receipt choice.
		DialogReceipt d = new DialogReceipt(u, account, receiptForTransaction, numberOfReceipts);
		d.setLocationRelativeTo(MAIN_FRAME);
		d.setVisible(true);

		// Update Trace
		LOGGER.info("Updating Trace");
		// The trace is closed only when one exists; the completion entry is written before
		// closing.
		if (traceId != null) {
			traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_COMPLETED, u.getId(), "Closed to transaction " + trans.getId(), tn.getTotal(), "");
			db.traceClose(traceId);
		}

		// Tab Close specific functions
		if (tempTab != null) {
			LOGGER.info("Closing Tab");
			// Links the tab to the saved transaction so it no longer appears as open.
			db.closeTab(tempTab.getId(), trans.getId());
		} else {
			LOGGER.info("No Tab to Close");
		}

		if (account != null) {
			LOGGER.info("Notifying of Customer in Store via SMS");
			// The notice carries the sale total and the number of rows.
			SmokeUtils.notifyOfCustomerInStore(account, "Transaction Completed", total, MAIN_FRAME.tableTransactionItems.getRowCount());
		}

		// The commission thread is given the transaction id and does its work in the background.
		LOGGER.info("Sending transaction to Commission Thread");
		
		// add the transaction to the thread for commission
		threadCommission.addTransactionId(trans.getId());
		
		// collect the sold items so they can be synced to the online store
		LOGGER.info("Building list of Items to Sync to Online Store");
		// One sync entry is built per table row and tagged with the transaction number.
		ArrayList<HBItemForSyncing> itemsToSync = new ArrayList<HBItemForSyncing>();
        
        for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			TransactionItem item = e.getValue();
			HBItemForSyncing itemToSync = new HBItemForSyncing(null, item.getItemId(), 1, "Transaction #" + trans.getId());
			itemsToSync.add(itemToSync);
        }

        LOGGER.info("Syncing Items to Online Store");
        for(HBItemForSyncing item : itemsToSync) {      	
        	SmokeUtils.onlineStoreItemSync(item);
        }
        
        // fix settings for comps
        if(Transaction.allPaymentsAreComps(MAIN_FRAME.tablePayments)){
        	// For a comp-only sale, tax on the saved transaction is recomputed, because the row
        	// was written with the tax from the totals.
        	Transaction.recalculateTaxAndSave(trans.getId());
        }
        
		LOGGER.info("Transaction is complete!");

		// Reaching this line means every step above ran; the caller uses true to clear the screen.
		return true;
	}

    // Saves the cart onto the linked account as unpaid items instead of writing a transaction.
    // Gift cards, virtual gift cards and coupons are dropped, and a dropped gift card is deleted
    // from the on-tab table. The remaining items are inserted as account items, an account receipt
    // is offered, the trace is closed, and any tab is closed to the account. The customer is
    // texted, with the item list when the account belongs to an admin user. Returns true only on
    // that full path.
    private boolean processAccountPaymentTransaction(TransactionNumbers tn, HBUser u) {
        boolean clearTransaction = false;
        if (null == account) {
            JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>Account transaction cannot be saved due to no account being setup.<br><br>"
                    + "This should not happen.<br><br>Please contact support with Error #194711</html>");
            // The failure is logged in the trace so the attempt can still be seen.
            traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION, u.getId(), "Failed to save transaction to Account.", tn.getTotal(), "Account is null.");
            LOGGER.error("Could not save due to account being null.");
        } else {
            //check to see if all payments are of payment type PAYMENT_ACCOUNT_HOLD.
            boolean allAccountPayment = checkTransactionPaymentsToSeeIfItemsAreToBePlacedOnTheAccount();
            // Re-checks that every payment is an account hold, even though completeTransaction
            // already decided that.
            if (!allAccountPayment) {
                JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>Account transaction cannot be saved due payments of types other than account.<br><br>"
                        + "This should not happen.<br><br>Please contact support with Error #194721</html>");
            } else {
                traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION, u.getId(), "Saving transaction to Account", tn.getTotal(), "Account = " + account.toString() + "[" + account.getAccountId() + "]");
                LOGGER.trace("Saving transaction to Account - Account = " + account.toString() + "[" + account.getAccountId() + "]");
                //Notify of credit card.
                if (tempTab != null) {
                    tempTab.showCardOnFileMessage(MAIN_FRAME);
                }
                // Only the account id and the timestamp are needed; tax-exempt details are not
                // stored for account items.
                Timestamp dateTime = new Timestamp(System.currentTimeMillis());
                int accountId = account.getId();
                if (taxExemptTransactionDetails != null) {
                    JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>Tax exempt information is not being stored.<br><br>When the items are closed out on a transaction, then you may enter their details.</html>");
                }
                LOGGER.trace("dateTime = " + dateTime);
                LOGGER.trace("accountId = " + accountId);
                LOGGER.trace("Inserting Transaction");
                //INSERT LINE ITEMS, UPDATE INVENTORY
                LOGGER.trace("Converting Transaction Line Items to Account Items and Saving.");
                double total = tn.getTotal();
                double tax = tn.getSalesTax();
                double discounts = tn.getDiscount();
                LinkedList<TransactionItem> items = new LinkedList<>();
                //convert hold items to account items.
                boolean showItemsDropped = false;
                for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
                    Integer row = e.getKey();
                    TransactionItem item = e.getValue();
                    // -1, -99 and -2 are virtual gift card, coupon and gift card rows, none of
                    // which can sit on an account.
                    if (item.getItemId() == -1 || item.getItemId() == -99 || item.getItemId() == -2) { //it's a coupon.do not import these to account items. Delete GC from table.
                        showItemsDropped = true;
                        LOGGER.trace("Ignored Line Item #" + row + " - [itemId=" + item.getItemId() + "] " + item.getItemName());
                        if (item.getItemId() == -2) { //if it's a gc. destroy the gc
                            LOGGER.trace("Item is a GC. Destroying GC since it can't be put on an account.");
                            // The gift card was only parked in the on-tab table, so removing that
                            // row cancels it.
                            db.deleteGiftCardFromOnTabTable(item.getNotes());
                        }
                    } else {
                        items.add(item);
                    }
                }
                if (showItemsDropped) {
                    JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>Gift Cards, Virtual Gift Cards and Coupons can not be placed onto an account.<br><br>They will be removed and not applied.</html>");
                }

                //create accounts receipt for customers
                ReceiptAccountTransaction r = new ReceiptAccountTransaction(dateTime, u, discounts, tax, 0, total, account, true);
                // Numbers the lines for the trace; the saved entry post-increments it.
                int transactionLineNumber = 1;
                for (TransactionItem item : items) {
                    //if hookah. update HookahStatus
                    if (SMoKEMetaData.isHookah(item.getItemId())) {
                        LOGGER.trace("Is a hookah item. Updating hookah status.");
                        HookahStatus hs = item.getHookahStatus();
                        db.hookahStatusSetCoalCount(hs, -1);
                    }
                    //account item! Set ID to null (new item)
                    item.setId(null);
                    // The parent id is the account id, not a transaction id, which is how these
                    // items are tied to the account.
                    item.setParentId(accountId, DateTime.now());
                    SmokeUtils.onlineStoreItemSync(null, item.getItemId(), 6, "Account: " + account.toString() + " [" + account.getPhoneNumber() + "]");
                    traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION_LINE_ITEM, u.getId(), transactionLineNumber, item, tn.getTotal(), item.getNotes());
                    LOGGER.trace("[itemId=" + item.getItemId() + "] " + item.getItemName());
                    r.addItem(new ReceiptItem(item));
                    LOGGER.trace("Inserting Transaction Line Item...");
                    // Mode 3 writes an account item, where sales use 0 and tabs 2.
                    db.transactionLineItemInsert(3, item, item.getSerializedItem());
                    LOGGER.trace(DateTime.now() + " - Account ID: " + accountId + " - ITEM: [" + item.getItemId() + "] " + item.getItemName() + " - " + item.getQuantity() + " - " + item.getTotal());
                    traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVED_TRANSACTION_LINE_ITEM, u.getId(), transactionLineNumber++, item, tn.getTotal(), item.getNotes());
                }
                //Print receipt
                DialogReceipt d = new DialogReceipt(u, account, r, 1);
                d.setLocationRelativeTo(MAIN_FRAME);
                d.setVisible(true);
                //Updating time tracking table.
                if (traceId != null) {
                    traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_COMPLETED, u.getId(), "Closed to account " + accountId, tn.getTotal(), account.toString() + " [" + account.getAccountId() + "]");
                    db.traceClose(traceId);
                }
                //CLOSE TEMP TAB. 
                if (tempTab != null) {
                    // The tab is closed to the account and renamed with the " | CLOSED TO ACCOUNT"
                    // suffix.
                    db.closeTabToAccount(tempTab.getId(), accountId, tempTab.getTabName() + " | CLOSED TO ACCOUNT");
                }
                //TEXT MESSAGE CUSTOMER.
                String s = "Thank you " + account.getFirstName() + "! " + items.size() + " items (" + Constants.CURRENCY.format(total) + ") were just placed on your account. Thank you, " + SmokeUtils.getStore().getName();
                // The text gives the number of rows moved and the formatted total.
                SmokeUtils.sendSMSviaSMSModuleUsingAccount(account, s, null);
                HBUser userForAccount = db.getUserForAccount(account);
                // Only accounts belonging to an admin user also receive the per-item list.
                if (userForAccount != null && userForAccount.isAdminUser()) {
                    String itemsString = "Here are the items:\r\n";
                    for (TransactionItem ti : items) {
                        itemsString += ti.getQuantity() + " -> "
                                + ti.getItemName() + "\r\n";
                    }
                    // The list is split into SMS-sized parts and each part is sent separately.
                    for (String message : Utils.splitTextForSMS(itemsString)) {
                        SmokeUtils.sendSMSviaSMSModuleUsingAccount(account, message, null);
                    }
                }
                clearTransaction = true;

            }
        }
        return clearTransaction;
    }

    // Returns true when every payment row is an account hold, and false at the first other kind.
    // With no rows it returns true; completeTransaction rejects zero payments before calling this.
    private boolean checkTransactionPaymentsToSeeIfItemsAreToBePlacedOnTheAccount() {
        boolean allAccountPayment = true;
        LOGGER.trace("Validating payments types for transaction...");
        LOGGER.trace(MAIN_FRAME.tablePayments.getRowCount() + " Payments");
        for (int i = 0; i < MAIN_FRAME.tablePayments.getRowCount(); i++) {
            Payment payment = ((Payment) MAIN_FRAME.tablePayments.getObject(i));
            if (!(payment instanceof PaymentAccountHold)) {
                LOGGER.trace("Not account payment transaction. Regular transaction.");
                return false;
            }
        }
        LOGGER.trace("Account hold transaction.");
        return allAccountPayment;
    }

    /**
     * Moves a gift card from the tab table item to the main table for storage.
     */
    private GiftCard moveGiftCardFromTabToMainTable(String giftCertificateId, int transactionId) {
        LOGGER.trace("Retrieving GC - " + giftCertificateId);
        // Reads the card's on-tab record by the id kept in the item's notes.
        GiftCard giftCertificate = db.giftCardsGetById(giftCertificateId, true);
        LOGGER.trace("Set Transaction ID to GC - " + transactionId);
        giftCertificate.setTransactionId(transactionId);
        // A card tied to an account also ties the whole transaction to that account.
        if (giftCertificate.getAccountId() != null) {
            LOGGER.trace("Updating Transaction with account ID from GC");
            db.transactionUpdateWithAccountId(transactionId, giftCertificate.getAccountId());
        }
        LOGGER.trace(DateTime.now() + " - Gift Certificate - " + giftCertificate.getInitialValue() + " - " + giftCertificate.getGiftCardId());
        LOGGER.trace("Inserting actual GC");
        // Clearing the id makes updateOrInsert insert a new permanent row; only after that is the
        // on-tab copy deleted, so the card exists in one table at every point.
        giftCertificate.setId(null);
        giftCertificate.updateOrInsert(db);
        //delete tab version.
        db.deleteGiftCardFromOnTabTable(giftCertificateId);
        return giftCertificate;
    }

    // Gives one punch per unit bought on every active punch card that covers this item, its brand
    // line or its brand. Each punch records the average unit price, so a 15.00 line of quantity 3
    // punches three times at 5.00. Nothing happens without an account.
    private void checkPunchcards(TransactionItem item, HBAccount account) {
        if (account != null) {
            double costPerItem = Utils.round((item.getTotal() / item.getQuantity()));
            ArrayList<Punchcard> punchcards = db.punchcardsLoad(new DateTime(), new DateTime(), true);
            //check to see if the item purchased on a punched card
            for (Punchcard pc : punchcards) {
                // The card returns its entry id for a match and null otherwise.
                Integer punchCardItemId = pc.getPunchcardItemId(item.getItemId(), item.getBrandLineId(), item.getBrandId());
                if (punchCardItemId != null) {
                    //item is on punchcard insert punch hole.
                    for (int i = 0; i < item.getQuantity(); i++) {
                        db.punchcardEntryInsert(punchCardItemId, account.getId(), item.getParentId(), item.getItemId(), costPerItem);
                        LOGGER.info("Inserting punch hole for Loyalty Member #" + account.getId());
                    }
                }
            }
        }
    }

    // For each customer-made wish-list entry still needing units, the cashier is asked whether to
    // mark this purchase against it. The amount removed is the smaller of units bought and units
    // needed. Buying 3 against an entry needing 2 removes 2 and leaves 1 for the next entry. Only
    // confirmed removals reduce the remaining quantity.
    private void checkWishLists(TransactionItem item, HBAccount account) {
        int quantity = item.getQuantity();
        // Average unit price; the purchase record gets this times the units removed, rounded.
        double retailPerItem = Utils.round((item.getTotal() / item.getQuantity()));
        if (account != null) {
            ArrayList<WishListItem> wishListItems = db.getWishListItems(account.getId(), item.getItemId(), null);
            //check needed. Prompt to remove. Inserting wishlist purchase records.
            for (WishListItem wli : wishListItems) {
                if (wli.isCustomerGenerated()) {
                    int needed = wli.getNeeded();
                    if (needed > 0) {
                        int quantityToRemove = quantity;
                        if (quantityToRemove > needed) {
                            quantityToRemove = needed;
                        }
                        int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, "<html>Wish List Alert!<br><br>" + account.getFirstName() + " has " + needed + " of " + item.getItemName() + " on their wishlist.<br><br>Would you like to remove the " + quantityToRemove + " purchased?", "Wish List Alert", JOptionPane.YES_NO_OPTION);
                        if (fb == JOptionPane.YES_OPTION) {
                            //insert record
                            db.insertWishListPurchase(wli.getId(), quantityToRemove, Utils.round((retailPerItem * quantityToRemove)), item.getParentId(), item.getDateTime());
                            LOGGER.info("Inserting Wish List Purchase AccountId" + account.getId() + "| WishListId:" + wli.getId() + "| ItemId:" + item.getItemId() + "| Quantity:" + quantityToRemove);
                            quantity -= quantityToRemove;
                        }
                    }
                }
            }
        }
    }

    // Guards edits to the selected rows. The first account item, gift card (-2) or virtual gift
    // card (-1) found shows its own message and returns false. Used before quantity, SKU, discount
    // and salesperson changes.
    private boolean selectionDoesNotContainAccountUnpaidItems() {
        boolean noAccountItems = true;
        for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsSelected().entrySet()) {
            TransactionItem item = e.getValue();
            if (item.isAccountItem()) {
                JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>Your selection contains Account items that are marked as unpaid for the account.<br><br>They cannot be modified!<br><br>Please unselect these and try again.</html>");
                return false;
            }
            if (item.getItemId() == -2) {
                JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>Your selection contains a Gift Card.<br><br>They cannot be discounted!<br><br>Please unselect these and try again.</html>");
                return false;
            }
            if (item.getItemId() == -1) {
                JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>Your selection contains a Virtual Gift Card.<br><br>They cannot be discounted!<br><br>Please unselect these and try again.</html>");
                return false;
            }
        }
        return noAccountItems;
    }

    // Lowers each selected row's SKU quantity by one; reaching 0 goes through the delete prompt in
    // changeQuantityToSpecificAmount.
    protected void decreaseQuantity() {
        if (selectionDoesNotContainAccountUnpaidItems()) {
            for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsSelected().entrySet()) {
                Integer row = e.getKey();
                TransactionItem item = e.getValue();
                int quantity = item.getItemSkuQuantity() - 1;
                changeQuantityToSpecificAmount(item, row, quantity);
            }
        }
    }

    // Raises each selected row by one; a quantity the SKU cannot reach raises
    // ExceptionCannotIncreaseQuantity, which is shown.
    protected void increaseQuantity() {
        if (selectionDoesNotContainAccountUnpaidItems()) {
            for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsSelected().entrySet()) {
                Integer row = e.getKey();
                TransactionItem item = e.getValue();
                int quantity = item.getItemSkuQuantity() + 1;
                changeQuantityToSpecificAmount(item, row, quantity);
            }
        }
    }

    // Replaces the selected row's SKU with the entry keyed newItemSkuId in the item's SKU map.
    // Discounts are then recomputed, because some rules depend on the SKU (master-SKU discounts),
    // and the total is refreshed.
    @Override
    public void changeItemSku(int newItemSkuId) {
        if (selectionDoesNotContainAccountUnpaidItems()) {
            //get TransactionItem from selected transaction item row.
            TransactionItem transactionItem = MAIN_FRAME.tableTransactionItems.getSelectedItem();
            //get Real HBItem
            HBItem item = db.itemGetFromId(transactionItem.getItemId());
            //get New Item Sku
            ItemSku newItemSku = db.itemSkusGetForItem(item).get(newItemSkuId);
            //update SKU.
            LOGGER.info(transactionItem.getItemName() + " - Changing to " + newItemSku.getPackagingTypeWithQuantity());
            transactionItem.setItemSku(newItemSku);
            MAIN_FRAME.tableTransactionItems.updateSelectedRow(transactionItem);
            HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);
            // The trace entry records the total after the SKU change but before discounts are
            // reapplied.
            TransactionNumbers tn = updateTotal(false);
            traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_QUANTITY_CHANGED, u.getId(), MAIN_FRAME.tableTransactionItems.getSelectedRow() + 1, transactionItem, tn.getTotal(), "Item Sku Changed");
            applyDiscounts();
            updateTotal(false);
            MAIN_FRAME.txtSearchBox.requestFocusInWindow();
        }
    }

    // Asks for one quantity between 0 and 1000 and applies it to every selected row; 0 goes
    // through the delete prompt.
    @Override
    public void changeQuantityToSpecificAmount() {
        if (selectionDoesNotContainAccountUnpaidItems()) {
            DialogIntegerInput d = new DialogIntegerInput(SystemAccess.getUserUseActiveUserButDontSetActiveUser(36), "New Quantity?", "What is the new quantity?", 0, 1000);
            d.setLocationRelativeTo(MAIN_FRAME.tableTransactionItems);
            d.setVisible(true);
            if (d.getInputtedInteger() != null) {
                for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsSelected().entrySet()) {
                    Integer row = e.getKey();
                    TransactionItem item = e.getValue();
                    changeQuantityToSpecificAmount(item, row, d.getInputtedInteger());
                }
            }
        }
    }

    // Sets a row's quantity. Account items are skipped silently, and a user with the right access
    // is required. A value of 0 or less asks to delete the row, but the last row can never be
    // removed this way; cancel is the route for that. A positive value updates the SKU quantity,
    // writes a trace entry, reapplies discounts and refreshes totals; a refused increase shows the
    // exception's message and changes nothing else.
    protected void changeQuantityToSpecificAmount(TransactionItem item, int row, int amount) {
        LOGGER.info("START CHANGING QUANTITY");
        if (!item.isAccountItem()) {
            HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);
            if (u != null) {
                if (amount <= 0) { //delete item!
                    int feedback = JOptionPane.showConfirmDialog(MAIN_FRAME,
                            "<html><center>" + item.getItemName() + "<br><br>"
                            + "You are reducing the quantity to 0.<br>"
                            + "This will delete the item.<br><br>Is that what you "
                            + "want to do?</html>", "Delete item?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (feedback == JOptionPane.YES_OPTION) {
                        //needs at least one item.
                        if (MAIN_FRAME.tableTransactionItems.getRowCount() - 1 == 0) {
                            // Removing the only row would leave an empty sale, so it is refused
                            // and logged as an attempt to end the sale illegally.
                            JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>Cannot remove the last item.<br><br>"
                                    + "Click cancel transaction to end this transaction.</html>");
                            traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_ATTEMPTED_TO_END_ILLEGALLY, u.getId(), "Transaction attemped to end illegally.", getTransactionTotalFromTextBox_USE_ONLY_AFTER_UPDATE_TOTALS_IS_CALLED(), "Teach employee how to cancel a transaction properly!");
                        } else {
                            // Logged before removal because logRemovalOfItem reads the row by its
                            // index.
                            logRemovalOfItem(u, row);
                            Utils.removeRowAndSelectNewRow(MAIN_FRAME.tableTransactionItems, row);
                            // The row may have been an account item, so the on-hold figure is
                            // refreshed.
                            updateItemsOnHoldBalanceLabel();
                            updateTraceTotal(u.getId(), "Item Removed");
                        }
                    }
                } else {
                    try {
                        //update item's amounts.
                        item.setItemSkuQuantity(amount);
                        // The trace total reflects the new quantity before discounts are
                        // reapplied.
                        TransactionNumbers tn = updateTotal(false);
                        traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_QUANTITY_CHANGED, u.getId(), row + 1, item, tn.getTotal(), "Quantity changed");
                        //update line item.
                        updateLineItem(row, item);
                        // Quantity affects buy-x-get-y and similar rules, so all discounts are
                        // recomputed.
                        applyDiscounts();
                        updateTotal(false);
                        MAIN_FRAME.txtSearchBox.requestFocusInWindow();
                    } catch (ExceptionCannotIncreaseQuantity ex) {
                        JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), ex.getMessage());
                    }
                }
            }
        }
        LOGGER.info("DONE CHANGING QUANTITY");
    }
	

	// Discounts the selected rows. A coupon that forbids other discounts blocks this. The dialog
	// returns a type ("$" or a percentage), an amount and a tag. Each row is capped at its maximum
	// unless someone with override access approves, and one override user, once found, covers the
	// remaining rows.
	public void addDiscount() {
		if (selectionDoesNotContainAccountUnpaidItems()) {
			if (!checkToSeeIfCouponRestrictingOtherDiscountsExists()) {
				HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(31);
				if (u != null) {
					LinkedHashMap<Integer, TransactionItem> items = MAIN_FRAME.tableTransactionItems.getItemsSelected();
					DialogDiscount dn = new DialogDiscount(u, items, true);
					dn.setLocationRelativeTo(getActiveWindow());
					dn.setVisible(true);
					// Null means the dialog was cancelled, and nothing changes.
					Double discountAmountInputted = dn.getDiscountAmount();
					LOGGER.debug("discountAmountInputted = " + discountAmountInputted);
					String discountType = dn.getDiscountType();
					String discountTag = dn.getDiscountTag();
					
					if (discountAmountInputted != null) {
						HBUser overrideUser = null;
						// Kept outside the loop so the override prompt for a user appears at most
						// once per call.
						for (Map.Entry<Integer, TransactionItem> entry : items.entrySet()) {
							TransactionItem item = entry.getValue();
							double discountForItem = discountAmountInputted;
							// "$" compares with the row's dollar maximum. A 10.00 item with a 20%
							// maximum allows 2.00, so asking for 3.00 prompts an override; if that
							// is refused, 2.00 is applied.
							if (discountType.equals("$")) {
								LOGGER.info("DISCOUNT IN DOLLARS");
								double maxDiscountDollars = item.getMaxDiscountDollars();
								if (discountForItem > maxDiscountDollars) {
									boolean allowDiscountToExceedMax = false;
									int fb = JOptionPane.showConfirmDialog(MAIN_FRAME,
											item.getItemName() + "\n\nMax discount allowed is "
													+ Constants.PERCENTAGE.format(item.getMaxDiscount()) + "\n\nWhich is "
													+ Constants.CURRENCY.format(Double.valueOf(maxDiscountDollars)) + ".\n\nOverride?",
											"Max discount exceeded", JOptionPane.YES_NO_OPTION);
									if (fb == JOptionPane.YES_OPTION) {
										if (null == overrideUser) {
											overrideUser= SystemAccess.getUser(34);
										}
										if (overrideUser != null) {
											allowDiscountToExceedMax = true;
											// The tag is rebuilt to name both the cashier and the
											// approving user.
											discountTag = SmokeUtils.buildDiscountTag("MANUALLY SET WITH OVERRIDE", u, overrideUser, discountType, discountForItem, discountForItem, dn.getDiscountReason());
										} else {
											JOptionPane.showMessageDialog(getActiveWindow(), "This user is not allowed to override the max discounts set on an Item Sku.");
										}
									}
									if (!allowDiscountToExceedMax) {
										discountForItem = item.getMaxDiscountDollars();
									}
								}
								
							} else {
								// Percentage discounts are fractions compared with the row's
								// maximum fraction, for example 0.30 against 0.20.
								if (discountForItem > item.getMaxDiscount()) {
									boolean allowDiscountToExceedMax = false;
									int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, item.getItemName()
													+ "\n\nMax discount allowed is "
													+ Constants.PERCENTAGE.format(item.getMaxDiscount()) + ".\n\nOverride?",
											"Max discount exceeded", JOptionPane.YES_NO_OPTION);
									if (fb == JOptionPane.YES_OPTION) {
										if (null == overrideUser) {
											overrideUser= SystemAccess.getUserDontPromptToClockInOrCheckAnything(34);
										}
										if (overrideUser != null) {
											allowDiscountToExceedMax = true;
											discountTag = SmokeUtils.buildDiscountTag("MANUALLY SET WITH OVERRIDE", u, overrideUser, discountType, discountForItem, discountForItem, dn.getDiscountReason());
										} else {
											JOptionPane.showMessageDialog(getActiveWindow(), "This user is not allowed to override the max discounts set on an Item Sku.");
										}
									}
									if (!allowDiscountToExceedMax) {
										discountForItem = item.getMaxDiscount();
									}
								}
							}
							
							// The tag is stored before the discount so the row shows why it
							// changed.
							item.setDiscountReason(discountTag);
							item.setDiscount(discountType, discountForItem);
							LOGGER.trace("DISCOUNT ADJUSTED: " + discountTag + " | ITEM: " + item.getItemName());

							// Totals are refreshed per row so each trace entry carries the running
							// total.
							TransactionNumbers tn = updateTotal(false);
							
							traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED, u.getId(), (MAIN_FRAME.tableTransactionItems.getSelectedRow() + 1), item, tn.getTotal(),
									"Discount applied - " + discountTag);
							updateLineItem(entry.getKey(), item);
						}
						// Runs across every row after the loop and finishes with its own total
						// refresh.
						checkMaxDiscounts();
						updateTotal(false);
					}
				}
			} else {
				JOptionPane.showMessageDialog(getActiveWindow(), "Must remove coupon before any discounts can be applied.\n\nCoupons must be applied at time of payment.");
			}
		}
	}

	// Deletes the selected tab from the table and database. Only the user who created the tab may
	// do this, after confirming and giving a reason. OK_OPTION and YES_OPTION share the value 0,
	// so pressing Yes confirms.
	protected void deleteTab() {
		HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
		if (hbo != null) {
			Tab tab = (Tab) hbo;
			HBUser userForTab = SystemAccess.getUserDontPromptToClockInOrCheckAnything(38);
			if (userForTab != null) {
				if (tab.getEmployeeId().equals(userForTab.getId())) {
					int feedback = JOptionPane.showConfirmDialog(MAIN_FRAME,
							"<html>Are you sure you wish to delete this tab?<br><br>This looks odd.<br><br>Owner will be notified!<br><br>Suggest contacting them first.</html>",
							"Are you super duper sure?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (feedback == JOptionPane.OK_OPTION) {
						JOptionPane.showInputDialog(MAIN_FRAME,
								"Tabs should never be deleted. Please give a reason of why this is being deleted.",
								"Why are you deleting a tab?", JOptionPane.QUESTION_MESSAGE);
						MAIN_FRAME.tableTabs.removeSelectedRow();
						db.deleteTab(tab);
					}
				} else {
					JOptionPane.showMessageDialog(getActiveWindow(), "You cannot delete a tab you did not create.");
				}
			} else {
				JOptionPane.showMessageDialog(getActiveWindow(), "You do not have access to delete a tab.");
			}
		} else {
			JOptionPane.showMessageDialog(getActiveWindow(), "Must select a tab to delete.");
		}
	}

	// Edits a tab's name, seat and card. An empty or cancelled name leaves the tab untouched. The
	// seat and card dialogs appear only when available; when a dialog is unavailable its field is
	// cleared. The tab is saved after the changes.
	@Override
	public void changeTabDetails(HBUser u, Tab tab) {
		if (null != tab && (u != null)) {
			HBAccount a = db.accountGetById(tab.getAccountId());
			DialogCaptureName d = new DialogCaptureName(u, tab.getTabName(), a);
			d.setLocationRelativeTo(getActiveWindow());
			d.setVisible(true);
			String tabName = d.getName();
			// Only a non-empty name continues; the later null check on the name always passes.
			if (null != tabName && tabName.length() > 0) {
				if (DialogFloorplan.isAvailable()) {
					DialogFloorplan dsf = new DialogFloorplan(u, tab.getTabLocationX());
					dsf.setLocationRelativeTo(getActiveWindow());
					dsf.setVisible(true);
					String tabLocation = dsf.getSeatSelection();
					if (null != tabLocation) {
						tab.setTabLocationX(tabLocation);
					}
				} else {
					// With no floor plan, any seat stored earlier is removed.
					tab.setTabLocationX(null);
				}
				LOGGER.info("Original Information = " + tab.toString());
				if (DialogGetCreditCardDescription.isAvailable()) {
					DialogGetCreditCardDescription dsccd = new DialogGetCreditCardDescription(u, tab.getCardForTab());
					dsccd.setLocationRelativeTo(getActiveWindow());
					dsccd.setVisible(true);
					CreditCardDescription ccd = dsccd.getCreditCard();
					if (ccd != null) {
						tab.setTabCardX(ccd.getCardName());
					}
				} else {
					// With no card dialog, any card description stored earlier is removed.
					tab.setTabCardX(null);
				}
				if (null != tabName) {
					tab.setTabName(tabName);
				}
				
				LOGGER.info("New Information = " + tab.toString());
				tab.updateOrInsert(db);
			}
		} else {
			JOptionPane.showMessageDialog(getActiveWindow(), "Must select a tab to alter.");
		}
	}

	// Rebuilds the tab table from its current rows through putTabsInTableSorted.
	private void updateTabOrder() {
		LinkedList<Tab> tabs = new LinkedList<Tab>();
		for (HBObject hbo : MAIN_FRAME.tableTabs.getObjects()) {
			Tab tab = (Tab) hbo;
			tabs.add(tab);
		}
		putTabsInTableSorted(tabs);
	}

	// Forwards to the title thread, which is null only during early start-up.
	@Override
	public void updateTitle(boolean reloadEverything) {
		if (threadUpdateTitleAndCheckForUpdates != null) {
			threadUpdateTitleAndCheckForUpdates.updateTitle(reloadEverything);
		}
	}

	// Records the user as the current user for access checks and shows the employee id; null
	// clears the label and hides its caption.
	protected static void setActiveUser(HBUser u) {
		SystemAccess.setCurrentUser(u);
		if (null != u) {
			MAIN_FRAME.lblUser.setText(SystemAccess.getCurrentUser().getEmpId());
			MAIN_FRAME.lblUserLabel.setVisible(true);
		} else {
			MAIN_FRAME.lblUser.setText("");
			MAIN_FRAME.lblUserLabel.setVisible(false);
		}
	}

	// Opens the selected tab. The user entered at the prompt becomes the active user; if the
	// prompt yields no one, tabOpen does nothing.
	protected void tabOpen() {
		HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
		if (hbo != null) {
			Tab tab = (Tab) hbo;
			// Get the user for the tab and set them as the active user
			boolean setActiveUser = true;
			boolean useActiveUserIfAlreadySet = false;
			boolean suppressClockedInNotification = true;
			boolean checkMessagesToDoListAndIssueReports = true;
			boolean forceToCheckMessagesToDoListAndIssueReports = false;
			HBUser userForTab = SystemAccess.getUserAndSetActive(39, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
			tabOpen(userForTab, tab.getId());
		}
	}

	@Override
	public boolean isTransactionInProcess() {
		// Uses the Cancel Transaction button's enabled state as the flag for whether a transaction
		// is in process; a station window without a register (no main frame) has none.
		return MAIN_FRAME != null && MAIN_FRAME.btnCancelTransaction.isEnabled();
	}
	
	// Loads a saved tab into the register. It is refused while a sale is on screen. The tab's
	// birthday, trace and account are restored, its items and payments go into the tables, and the
	// tab row is removed from the tab list. The register switches to the first pane, and tempTab
	// is set so later saves or completion know the sale is a tab. Returns the totals, or null when
	// nothing was opened.
	protected TransactionNumbers tabOpen(HBUser u, int tabId) {
		TransactionNumbers tn = null;
		if (isTransactionInProcess()) {
			JOptionPane.showMessageDialog(getActiveWindow(), "<html><center>You are currently in a transaction.<br>Please complete before opening a tab.</html>");
		} else {
			LinkedList<Tab> tabs = db.loadOpenTabWithDetails(tabId, true, true, false);
			if (tabs.size() > 0) {
				Tab tab = tabs.get(0);
				if (null != tab && null != u) {
					setActiveUser(u);

					// Errors rebuilding the stored birthday are swallowed, so the tab opens
					// without an age on file.
					if (null != tab.getBirthday()) {
						try {
							IDScanResult birthday = SmokeUtils.getBirthday(new DateTime(tab.getBirthday().getTime()), tab.getBirthdayAcquiredBy(), SMoKEMetaData.getUserById(tab.getBirthdayAcquiredByUser()));
							setBirthday(birthday);
						} catch (Exception e) {
							
						}
					}
					// Continuing the tab's trace id keeps every action on the reopened tab in one
					// trace.
					traceId = tab.getTraceId();
					setAccount(db.accountGetById(tab.getAccountId()));
					traceId = Trace.insertLog(traceId, TraceLog.CODE_TAB_ACCESSED, u.getId(), "Tab Accessed", tab.getTotal(), "");
					
					String tabLocation = tab.getTabLocationX();
					String tabCard = tab.getCardForTab();
					String debugMessage = "Opening Tab | Id: " + tab.getId() + " -> " + tab.getTabName();
					if (tabCard != null) {
						debugMessage += " | Card: " + tabCard;
					}
					if (tabLocation != null) {
						debugMessage += " | Location: " + tabLocation;
					}
					LOGGER.debug(debugMessage);
					LOGGER.debug("  Items:");
					for (TransactionItem item : tab.getItems()) {
						MAIN_FRAME.tableTransactionItems.addItem("Tab Open", item);
						LOGGER.debug("    " + item.getItemId() + " - " + item.getItemName() + " - " + item.getItemRetail() + " - " + item.getQuantity() + " - " + item.getDiscountPercentage() + " - " + item.getTotal());
					}
					// Items are added first and totals computed before payments are loaded.
					tn = updateTotal(false);
					if (tab.getPayments() != null) {
						if (tab.getPayments().size() == 0) {
							LOGGER.debug("  No Payments Yet.");
						} else {
							LOGGER.debug("  " + tab.getPayments().size() + " Payments:");
						}
						for (Payment p : tab.getPayments()) {
							if (p != null) {
								MAIN_FRAME.tablePayments.addRow(p);
								LOGGER.debug("    " + p.toString() + " -> " + p.getAmount());
							} else {
								LOGGER.debug("    Payment was NULL.");
							}
						}
					} else {
						LOGGER.debug("  No Payments Yet.");
					}
					// Passing false means a tab already fully paid is shown with zero due but is
					// not completed automatically.
					tn = updateRemainingAmount(tn, false, null);
					Integer rowToDelete = null;
					// The open tab is hidden from the tab list; tabSave adds it back.
					for (int i=0; i < MAIN_FRAME.tableTabs.getRowCount(); i++) {
						Tab tabAtRowI = (Tab) MAIN_FRAME.tableTabs.getObject(i);
						if (tabAtRowI.getId().equals(tab.getId())) {
							rowToDelete = i;
						}
					}
					if (null != rowToDelete) {
						MAIN_FRAME.tableTabs.removeRow(rowToDelete);
					}
					MAIN_FRAME.tabbedPane.setSelectedIndex(0);

					// From here the sale is a tab: tabSave updates this tab, completion closes it,
					// and cancel closes it as cancelled.
					tempTab = tab;
					MAIN_FRAME.lblTabName.setText(tempTab.getTabName());
					if (tempTab.getTabLocationX() != null) {
						MAIN_FRAME.lblTabLocation.setText(tempTab.getTabLocationX());
					} else {
						MAIN_FRAME.lblTabLocation.setText("");
					}
					if (tempTab.getCardForTab() != null) {
						MAIN_FRAME.lblTabCard.setText(tempTab.getCardForTab());
					} else {
						MAIN_FRAME.lblTabCard.setText("");
					}
					MAIN_FRAME.panelTabDetails.setVisible(true);
					// The button now updates the existing tab instead of creating a new one.
					MAIN_FRAME.btnStartTab.setText("Update Tab");
					MAIN_FRAME.btnStartTab.setEnabled(true);
					MAIN_FRAME.btnPrintTab.setEnabled(true);
					MAIN_FRAME.btnPrintPackingList.setEnabled(true);
					MAIN_FRAME.btnAddPayment.setEnabled(true);
					MAIN_FRAME.btnApplyCoupon.setEnabled(true);
					MAIN_FRAME.btnCancelTransaction.setEnabled(true);
					MAIN_FRAME.mntmCurrentTransaction.setEnabled(true);
					// Shows the item-picking panels, as at the start of a sale.
					adjustVisibilityForSelectingItems(true);
				}
			} else {
				JOptionPane.showMessageDialog(getActiveWindow(), "Must select a tab to alter.");
			}
		}
		return tn;
	}

	// Used during automatic shutdown. Without an open tab, any items on screen are saved as a new
	// tab under the system user with a shutdown message as its name, and true is returned even
	// when there were no items. With an open tab, that tab is saved and false is returned.
	@Override
	public boolean createTabIfItemsExist() {
		boolean tabCreated = false;
		if (tempTab == null) {
			if (MAIN_FRAME.tableTransactionItems.getRowCount() > 0) {
				HBUserBase u = SystemAccess.getSolvitorBAEUser();

				// The entry explains why a tab appeared without a cashier creating it.
				traceId = Trace.insertLog(traceId, TraceLog.CODE_TAB_CREATED_BY_SYSTEM, u.getId(), "Auto shutdown occurred. Tab created.", getTransactionTotalFromTextBox_USE_ONLY_AFTER_UPDATE_TOTALS_IS_CALLED(), "Auto shutdown occurs at the end of every business day.");
				Date tabBirthday = null;
				String tabBirthdayAcquiredBy = null;
				Integer tabBirthdayAcquiredByUser = null;
				if (birthday != null) {
					tabBirthday = new Date(birthday.getDateTime().getMillis());
					tabBirthdayAcquiredBy = birthday.getType();
					tabBirthdayAcquiredByUser = birthday.getUserIdWhoAcquired();
				}
				Integer accountId = null;
				if (account != null) {
					accountId = account.getId();
				}
				LOGGER.info("TRANSACTION LEFT OPEN ON SCREEN. AUTO SHUT DOWN OCCURRED.");
				// The name is the shutdown message and the seat and card fields are empty strings,
				// so no dialogs are needed.
				tabSave(new Tab(null, accountId, u.getId(), u.getName(), "TRANSACTION LEFT OPEN ON SCREEN. AUTO SHUT DOWN OCCURRED.", "", "", "", 0.0, new DateTime(), tabBirthday, tabBirthdayAcquiredBy, tabBirthdayAcquiredByUser, traceId, null));
			}
			tabCreated = true;
		} else {
			LOGGER.info("SAVING TAB LEFT OPEN ON SCREEN. AUTO SHUT DOWN OCCURRED.");
			tabSave(tempTab);
		}
		return tabCreated;
	}

	// Saves the current sale into the open tab, or starts a new one when no tab is open.
	protected void tabSave() {
		tabSave(tempTab);
	}
	
	// Saves the screen into a tab. Account items block it. A new tab needs a name, then a seat and
	// a card when those dialogs are available; cancelling any of them creates nothing. The tab's
	// birthday, account and total are refreshed, its stored items and payments are replaced with
	// the tables' contents, a chip may print, and the register is cleared for the next sale.
	protected void tabSave(Tab tab) {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(42);
		if (u != null) {
			String tabCardFiledUnder = null;
			if (transactionContainsAccountItems()) {
				JOptionPane.showMessageDialog(getActiveWindow(), "<html>Account Items can not be placed on a tab.<br><br>Just remove them and add them back when you are ready to close out the transaction.</html>");
			} else {
				TransactionNumbers tn = updateTotal(false);
				double total = tn.getTotal();
				
				boolean newCreation = false;
				if (tab == null) {
					LOGGER.debug("Starting new tab...");
					DialogCaptureName d = new DialogCaptureName(u, null, account);
					d.setLocationRelativeTo(getActiveWindow());
					d.setVisible(true);
					String tabName = d.getName();
					String tabLocation = null;
					String tabCard = null;
					// Taken from the dialog so the cashier can be told where to file the card.
					tabCardFiledUnder = d.getLastNameInitialFromCreditCard();
					if (null != tabName) {
						// Stays true only when every available dialog gave an answer; a cancelled
						// seat or card leaves tab null.
						boolean properDataProvided = true;
						if (DialogFloorplan.isAvailable()) {
							properDataProvided = false;
							DialogFloorplan dsf = new DialogFloorplan(u, "");
							dsf.setLocationRelativeTo(getActiveWindow());
							dsf.setVisible(true);
							tabLocation = dsf.getSeatSelection();
							if (tabLocation != null) {
								properDataProvided = true;
							}
						}
						if (properDataProvided) {
							if (DialogGetCreditCardDescription.isAvailable()) {
								properDataProvided = false;
								DialogGetCreditCardDescription dsccd = new DialogGetCreditCardDescription(u, null);
								dsccd.setLocationRelativeTo(getActiveWindow());
								dsccd.setVisible(true);
								CreditCardDescription ccd = dsccd.getCreditCard();
								if (ccd != null) {
									tabCard = ccd.getCardName();
									properDataProvided = true;
								}
							}
							if (properDataProvided) {
								Date tabBirthday = null;
								String tabBirthdayAcquiredBy = null;
								Integer tabBirthdayAcquiredByUser = null;
								if (birthday != null) {
									tabBirthday = new Date(birthday.getDateTime().getMillis());
									tabBirthdayAcquiredBy = birthday.getType();
									tabBirthdayAcquiredByUser = birthday.getUserIdWhoAcquired();
								}
								Integer accountId = null;
								if (account != null) {
									accountId = account.getId();
								}
								// The tab starts with the current total, trace id and scanned
								// birthday.
								tab = new Tab(null, accountId, u.getId(), u.getEmpId(), tabName, tabLocation, tabCard, tabCardFiledUnder, total, 
												new DateTime(), tabBirthday, tabBirthdayAcquiredBy, tabBirthdayAcquiredByUser, traceId, null);
								newCreation = true;
							}
						}
					}
				}
				if (tab != null) {
					// Store the items in the current transaction to the tab
					
					Date tabBirthday = null;
					String tabBirthdayAcquiredBy = null;
					Integer tabBirthdayAcquiredByUser = null;
					if (birthday != null) {
						tabBirthday = new Date(birthday.getDateTime().getMillis());
						tabBirthdayAcquiredBy = birthday.getType();
						tabBirthdayAcquiredByUser = birthday.getUserIdWhoAcquired();
					}
					tab.setBirthday(tabBirthday);
					tab.setBirthdayAcquiredBy(tabBirthdayAcquiredBy);
					tab.setBirthdayAcquiredByUser(tabBirthdayAcquiredByUser);
					Integer accountId = null;
					if (account != null) {
						accountId = account.getId();
					}
					tab.setAccountId(accountId);
					
					tab.setTotal(total);
					
					// The result tells whether a row was inserted, which decides whether the
					// new-tab chip prints.
					HBResults hbr = tab.updateOrInsert(db);
					
					// Survey answers saved without account or tab earlier in this sale are
					// attached to the tab.
					for (SurveyResult sr : surveyResultIdsSavedForThisTransaction.values()) {
						db.surveyResultUpdateWithTabId(sr.getId(), tab.getId());
					}
					
					// Only a newly created tab logs its creation and links its id to the trace.
					if (newCreation) {
						traceId = Trace.insertLog(traceId, TraceLog.CODE_TAB_CREATED, u.getId(), "Tab created - ID =" + tab.getId(), tn.getTotal(), MAIN_FRAME.lblTransactionList.getText());
						db.updateTrace(traceId, "tabId", tab.getId());
					}
					
					// Delete everything from the tab before storing the current items and payments.
					db.deleteTabItems(tab.getId());
					// Deleting then reinserting makes the stored tab exactly match the screen, so
					// removed rows and payments don't remain.
					db.deleteTabPayments(tab.getId());
					
					for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
						TransactionItem item = e.getValue();
						item.setParentId(tab.getId(), item.getDateTime());
						HookahStatus hookahStatus = item.getHookahStatus();
						if (hookahStatus != null) {
							// Hookah rows are given the tab's id, seat and name, may print, and
							// are shown at the top of the hookah table.
							hookahStatus.setTabInformation(tab.getId(), item.getId(), tab.getTabLocationX(), tab.getTabName());
							hookahStatus.printIfNeeded();
							MAIN_FRAME.tableHookahStatus.insertRow(0, hookahStatus);
						}
						item.setHookahStatus(hookahStatus);
						tab.addItem(item);
						
						
						// Account items are not written to the tab.
						if (! item.isAccountItem()) {
							SmokeUtils.onlineStoreItemSync(null, item.getItemId(), Integer.valueOf(11), "Tab #" + tab.getId() + " Updated");
							db.transactionLineItemInsert(2, item, item.getSerializedItem());
						}
					}
					
					boolean printTurnedOn = SMoKEProperties.getBooleanValueFalseIfMissing("PROPERTY_PRINT_RECEIPT_FOR_NEW_TAB");
					// A chip prints only for a newly inserted tab, and only when the property is
					// on.
					boolean printTabChip = (hbr.isNew() && printTurnedOn);

					LOGGER.info("new = " + hbr.isNew());
					LOGGER.info("printTurnedOn = " + printTurnedOn);
					LOGGER.info("printTabChip = " + printTabChip);


					if (printTabChip) {
						try {
							ReceiptOpenTabStarted r = new ReceiptOpenTabStarted(u, tab);
							ReceiptPrinter.printX(r);
						} catch (ExceptionPrinterMissing e) {
							e.handle();
						}
					}


					
					// Payments taken so far move onto the tab with the items.
					for (int i = 0; i < MAIN_FRAME.tablePayments.getRowCount(); i++) {
						
						Payment payment = (Payment) MAIN_FRAME.tablePayments.getObject(i);
						tab.addPayment(payment);
						db.insertTabPayment(tab.getId(), payment);
					}
					
					// Adds the saved tab back to the list; tabOpen removed it while it was on
					// screen.
					MAIN_FRAME.tableTabs.addRow(tab);
					
					traceId = Trace.insertLog(traceId, TraceLog.CODE_TAB_SAVED, u.getId(), "Tab Saved", tab.getTotal(), MAIN_FRAME.lblTransactionList.getText());
					
					if (account != null) {
						SmokeUtils.notifyOfCustomerInStore(account, "Tab Started", total, MAIN_FRAME.tableTransactionItems.getRowCount());
					}
					
					updateTabOrder();
					// Clears the screen, including tempTab, so the next sale starts fresh.
					clearTransaction();
					updateTitle(false);
					// Wakes the timed-actions thread so the hookah table is refreshed.
					threadTimedActions.trigger();
					
					// The filing reminder appears only when a card initial was captured for a new
					// tab.
					if (tabCardFiledUnder != null) {
						JOptionPane.showMessageDialog(getActiveWindow(), "<html>Place credit card in a safe place!<br><br>Customer name: " + tab.getTabName()
													+ "<br><br>Last name initial: " + tabCardFiledUnder + "</html>");
					}
				} else {
					JOptionPane.showMessageDialog(getActiveWindow(), "No name provided. No tab created.");
				}
			}
		}
	}
	
	// Removing a payment changes the amount due, so totals are recomputed right away.
	protected void removePayment() {
		MAIN_FRAME.tablePayments.removeSelectedRow();
		updateTotal(false);
	}
	
/**
 * Removes selected items from JTable of items purchased. Adds a trace log with each item prior to being removed.
 * A removed gift card is also deleted from the on tab table.
 */
	@Override
	public void removeSelectedItems() {
		// Selected rows are positions in the item table.
		int[] selectedRows = MAIN_FRAME.tableTransactionItems.getSelectedRows();
		
		if (selectedRows.length > 0) {
			HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);
			 
			if (u != null) {
				// Selecting every row would empty the sale, so the removal is refused and logged
				// as an illegal end.
				if (MAIN_FRAME.tableTransactionItems.getRowCount() - selectedRows.length == 0) {
					JOptionPane.showMessageDialog(getActiveWindow(), "<html>Cannot remove the last item.<br>"
																	+ "<br>Click cancel transaction to end this transaction.</html>");
					traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_ATTEMPTED_TO_END_ILLEGALLY, u.getId(), "Transaction attemped to end illegally.", getTransactionTotalFromTextBox_USE_ONLY_AFTER_UPDATE_TOTALS_IS_CALLED(), "Teach employee how to cancel a transaction properly!");
				} else {	
					// Each row is logged before any removal, while the indexes still point at the
					// selected items.
					for (int row : selectedRows) {
						logRemovalOfItem(u, row);
					}
					Utils.removeRowsAndSelectNewRow(MAIN_FRAME.tableTransactionItems, selectedRows);
					updateItemsOnHoldBalanceLabel();
					
					// One trace total is written for the whole batch, with the count of removed
					// rows in the reason.
					TransactionNumbers tn = updateTotal(false);
					updateTraceTotal(u.getId(), tn, selectedRows.length + " Items Removed");
					
					// Discount rules depend on the rows left, so they are recomputed after
					// removal.
					applyDiscounts();
					
					MAIN_FRAME.btnStartTab.setEnabled(true);
					MAIN_FRAME.btnAddPayment.setEnabled(true);
					MAIN_FRAME.btnApplyCoupon.setEnabled(true);
				}
			}
		}
	}
	
	// Logs one row's removal. A gift card row (-2) also deletes its on-tab record by the card id
	// in its notes. The trace entry has no total; callers write one afterwards.
	private void logRemovalOfItem(HBUser u, int row) {
		TransactionItem item = MAIN_FRAME.tableTransactionItems.getItem(row);
		// item id -2 is a gift card
		if (item.getItemId().intValue() == -2) {
			db.deleteGiftCardFromOnTabTable(item.getNotes());
			LOGGER.debug(item.getItemName() +  " removed.");
		}
		traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_REMOVED, u.getId(), row + 1, item, null, "Item Removed");		
	}


	
	// Handles a change of pane. Pane 0 is new purchase and 1 is tabs. With four panes, 2 is the
	// online store and 3 is find item; with three, find item is 2. Opening tabs mid-sale sends the
	// cashier back to pane 0. The store and find-item panes show their panels only to a user with
	// access.
	protected void tabChanged() {
		final int newPurchase = 0;
		final int tab = 1;
		Integer onlineStore = null;
		int findItem = 2;
		if (MAIN_FRAME.tabbedPane.getTabCount() == 4) {
			// the online store tab is present
			onlineStore = 2;
			findItem = 3;
		}
		if (MAIN_FRAME.tabbedPane.getSelectedIndex() == newPurchase) {
			MAIN_FRAME.txtSearchBox.grabFocus();
		} else if (MAIN_FRAME.tabbedPane.getSelectedIndex() == tab) {
			// A sale on screen must be finished first; otherwise tabs are loaded and the floor
			// plan is offered.
			if (isTransactionInProcess()) {
				JOptionPane.showMessageDialog(getActiveWindow(), "<html><center>You are currently in a transaction.<br>Please complete before opening a tab.</html>");
				MAIN_FRAME.tabbedPane.setSelectedIndex(0);
			} else {
				LinkedList<Tab> tabs = loadTabs();
				loadTabFloorPlan(tabs);
			}
		} else if (onlineStore != null && MAIN_FRAME.tabbedPane.getSelectedIndex() == onlineStore) {
			MAIN_FRAME.panelOnlineStoreMain.setVisible(false);
			MAIN_FRAME.panelOnlineStore.setVisible(false);
			MAIN_FRAME.panelOnlineStore.setUser(null);
			// The panels are hidden first, so a cancelled login leaves them hidden.
			HBUser u = SystemAccess.getUser(AC.AC_ONLINE_STORE_VIEW_TAB);
			if (u != null) {
				MAIN_FRAME.panelOnlineStore.setUser(u);
				MAIN_FRAME.panelOnlineStoreMain.setVisible(true);
				MAIN_FRAME.panelOnlineStore.setVisible(true);
			}
		} else if (MAIN_FRAME.tabbedPane.getSelectedIndex() == findItem) {
			MAIN_FRAME.panelFindItemMain.setVisible(false);
			MAIN_FRAME.panelFindItem.setVisible(false);
			MAIN_FRAME.btnViewItem.setVisible(false);
			// The find-item panel's visibility follows whether a user was found.
			HBUser u = SystemAccess.getUser(3);
			MAIN_FRAME.panelFindItemMain.setVisible(u != null);
			MAIN_FRAME.panelFindItem.setVisible(u != null);
			MAIN_FRAME.btnViewItem.setVisible(u != null);
			MAIN_FRAME.panelFindItem.setUser(u, null);
			
			if (u != null) {
				MAIN_FRAME.panelFindItem.resetSelectedItem();
			}
			MAIN_FRAME.panelFindItemMain.updateUI();
			MAIN_FRAME.panelFindItem.grabFocusToSearchBox();
		}
	}
	
	// Adds the item picked in the item list. Automatic gratuity (-109) is swapped for regular
	// gratuity (-100). An item with no SKU is refused. When barcode use is enforced and the SKU
	// has barcodes, the cashier must scan. A missing scan needs access, or another user with it,
	// after a confirmation naming the item, and may text an alert.
	@Override
	public void addItemToPurchaseFromTableClick(HBTable table) {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			HBItem itemFromTable = (HBItem) hbo;
			// replace the auto gratuity item with the regular gratuity item
			if (itemFromTable.getId().intValue() == -109) {
				LOGGER.info("Changing to regular gratuity.");
				itemFromTable = db.itemGetFromId(-100);
			}
		
			ItemSku itemSku = itemFromTable.getTransactionSku(true);
			if (itemSku == null) {
				JOptionPane.showMessageDialog(getActiveWindow(), "<html>There are no item skus setup for this item.<br>"
																	+ "<br>An item must at least have one sku to be added to a transaction.</html>");
			} else {
			
				// Without enforcement, or for a SKU with no barcodes, the item is added directly.
				if (!SMoKEMetaData.attemptEnforcingBarcodeUsage() || itemSku.getBarcodeCount() <= 0) {
					// add the item
					addItemToPurchase(itemSku);
				} else { // barcode exist and we want to enforce a scan
					DialogItemSkuBarcodeSearch d = new DialogItemSkuBarcodeSearch(SystemAccess.getUserUseActiveUserButDontSetActiveUser(36));
					d.setLocationRelativeTo(getActiveWindow());
					d.setVisible(true);
					// The scanned SKU is what gets added, even if it differs from the one clicked.
					ItemSku is = d.getItemSku();
					if (is != null) {
						addItemToPurchase(is);
					} else {
						HBUser u = SystemAccess.getCurrentUser();
						// The current user is checked first; only without access is another user
						// asked for.
						boolean canAddItem = SystemAccess.check(21, u);
						if (! canAddItem) {
							Utils.showMessageInformation("You don't have access to add an item that has a barcode without scanning the barcode."
																	+ "<br><br>Have someone with higher access help you out.");
							u = SystemAccess.getUserDontUseActiveUserAndDontSetActiveUser(21);
						}
						if (u != null) {
							HBItem item = db.itemGetFromId(itemSku.getItemId());
							String s = "<html>Adding " + item.getItemName();
							if (item.isCigar()) {
								if (item.getLength() != null) {
									s += "<br>Length: " + item.getLength(); 
								}
								if (item.getRingGauge() != null) {
									s += "<br>Ring Gauge: " + item.getRingGauge(); 
								}
							}
							JOptionPane.showMessageDialog(getActiveWindow(), s + "<br><br>Please ensure this is the correct item.");
							
							// The alert text is sent only while alerts are not stalled.
							if (SmokeUtils.alertsNotStalled()) {
								String message = "User=" + u.toString() + "\nItem added without barcode.\nName: " + item.getItemName(); 
								if (item.isCigar()) {
									message += "\nLength: " + item.getLength() + "\nRing Gauge: " + item.getRingGauge();
								}
								SmokeUtils.sendMessageToUsersAsText("item_added_without_barcode", "ITEM ADDED WITHOUT BARCODE",
										message);
							}
							// The clicked SKU is added after the warning.
							addItemToPurchase(itemSku);
						}
					}				
				}
			}
		}
	}
	
	// Looks up a barcode. A found SKU is added only if it is active and its item is sellable and
	// active; otherwise the cashier can open the item. An unknown code that ended with a carriage
	// return, or is all digits and longer than five characters, may be linked to a SKU and then
	// looked up again. Returns true only when an item was added.
	protected boolean addItemFromBarcode(String input, boolean hadCarriageReturn) {
		boolean success = false;
		try {
			ItemSku itemSku = BarcodeFactory.itemSkuGetFromBarcode(input);

			final boolean setActiveUser = true;
			final boolean useActiveUserIfAlreadySet = true;

			boolean suppressClockedInNotification = true;
			boolean checkMessagesToDoListAndIssueReports = true;
			boolean forceToCheckMessagesToDoListAndIssueReports = false;
			
			if (null != itemSku) {
				// Details shared by the three refusal messages below.
				String s = "<br><br>Item: " + itemSku.getItemName() + "<br>Item Sku: " + itemSku.getPackagingTypeWithQuantity();
				if (itemSku.isActive()) {
					if (db.checkToSeeIfItemIsSellable(itemSku.getItemId())) {
						if (db.checkToSeeIfItemIsActive(itemSku.getItemId())) {
							addItemToPurchase(itemSku);
							MAIN_FRAME.txtSearchBox.setText("");
							success = true;
						} else {
							ArrayList<String> buttons = new ArrayList<>();
							buttons.add("OK");
							buttons.add("View Item");

							String message = "Item was found with this barcode, but the item is set to inactive.<br><br>" +
									"Must activate the Item before you can sell it." + s +
									"<br><br>Do you want to open the item now?";

							int option = Utils.getUserResponseCustom(MAIN_FRAME, "Item Inactive", message, buttons, 0);
							if (option == 1) {
								HBUser u = null;
								// The loop repeats the prompt until someone signs in, so the item
								// can be opened.
								while (null == u) {
									u = SystemAccess.getUserAndSetActive(36, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
								}

								viewItemDetails(u, MAIN_FRAME, itemSku.getItemId().intValue());
							}
						}
					} else {
						ArrayList<String> buttons = new ArrayList<>();
						buttons.add("OK");
						buttons.add("View Item");

						String message = "Item was found with this barcode, but the item is set to not able to be sold.<br><br>" +
								"Must mark Item as sellable before you can sell it." + s +
								"<br><br>Do you want to open the item now?";

						int option = Utils.getUserResponseCustom(MAIN_FRAME, "Item Not Sellable", message, buttons, 0);
						if (option == 1) {
							HBUser u = null;
							while (null == u) {
								u = SystemAccess.getUserAndSetActive(36, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
							}

							viewItemDetails(u, MAIN_FRAME, itemSku.getItemId().intValue());
						}
					}
				} else {

						ArrayList<String> buttons = new ArrayList<>();
						buttons.add("OK");
						buttons.add("View Item");

						String message = "Item was found with this barcode, but is set to inactive.<br><br>" +
								"Must activate the Item Sku before you can sell it." + s +
								"<br><br>Do you want to open the item now?";

						int option = Utils.getUserResponseCustom(MAIN_FRAME, "Item Inactive", message, buttons, 0);
						if (option == 1) {
							HBUser u = null;
							while (null == u) {
								u = SystemAccess.getUserAndSetActive(36, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
							}

							viewItemDetails(u, MAIN_FRAME, itemSku.getItemId().intValue());
						}
				}					
			} else {
				// NEED CARRIAGE RETURN OR BARCODE IS ALL DIGITS AND GREATER THAN 5 CHARACTERS LONG
				// to proceed further
				if (hadCarriageReturn
						|| (input.length() > 5 && Utils.isAllNumeric(input))
				) {

					// The system user does the linking; the cashier is only checked for access.
					HBUser uLink = (HBUser) SystemAccess.getSolvitorBAEUser();
					HBUser u = null;
					while (null == u) {
						u = SystemAccess.getUserAndSetActive(36, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
					}
					
					// A user without access may still be allowed through the access result's own
					// processing.
					HBAccess a = SystemAccess.allowed(AC.AC_ITEM_BARCODE_ADD_MANUFACTURER, u);
					boolean allowToLink = a.isTrue();

					if (!allowToLink) {
						allowToLink = SystemAccess.showMessageAndProcessAccess(a,
							"It appears that you scanned a barcode.<br><br>" +
							"If this should find an item in your store,<br>" +
							"then have someone with access add it to the<br>" +
							"correct item."
						);
					}
					// Linking runs as the system user from getSolvitorBAEUser, not as the cashier;
					// when that user is missing, the scan is dropped silently even with access
					// granted.
					if (!allowToLink || uLink == null) {
						// do nothing
					} else {
						// Non-numeric input throws NumberFormatException here, which the outer
						// catch turns into false.
						HBObject selectedItemSku = BarcodeFactory.linkBarcodeToItemSku(MAIN_FRAME, uLink, Long.parseLong(input));
						if (selectedItemSku != null) {
							// Looks up the barcode again after linking, so a successful link goes
							// through the normal add path.
							success = addItemFromBarcode(input, hadCarriageReturn);
						}
					}
				}
			}
		} catch (NumberFormatException e) { // Unable to parse barcode from identifier field
		}
		
		return success;
	}

	// Opens the payment dialog. With nothing due and at least one payment, the sale is completed
	// instead. Afterwards the dialog's account replaces the sale's, surveys are asked, any new
	// payment is added, and updateRemainingAmount with true completes the sale when the balance
	// reaches zero. The drawer opens with the dialog's parameters.
	protected void addPayment() {
		TransactionNumbers tn = updateTotal(false);
		// Catches a sale already paid but not yet completed and completes it instead of taking
		// another payment.
		if (tn.getAmountDue() == 0 && getPaymentCount() > 0) {
			Utils.showMessageWarning(MAIN_FRAME, "There is no balance due.<br><br>Closing this transaction!");
			updateRemainingAmount(tn, true, null);
		} else {
			HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogAddPayment.class));
			if (u != null) {
				boolean hasVirtualGiftCard = MAIN_FRAME.tableTransactionItems.hasVirtualGiftCard();

				String name = null;
				String card = null;
				String cardFiledUnder = null;
				if (tempTab != null) {
					name = tempTab.getTabName();
					card = tempTab.getCardForTab();
					cardFiledUnder = tempTab.getTabCardFiledUnderLetter();
				}

				// Customer data for the account is gathered before the payment dialog opens.
				RewardsProgramCustomerData.getData(MAIN_FRAME, u, account);

				DialogAddPayment dap = new DialogAddPayment(this, this, u, account,
						tn.getAmountDue(), hasVirtualGiftCard, name, cardFiledUnder, card, traceId);

				dap.setLocationRelativeTo(getActiveWindow());
				dap.setVisible(true);
				if (dap.getTransactionNumbers() != null) {
					// The dialog may return its own totals, for example after adding a rounding or
					// fee line.
					tn = dap.getTransactionNumbers();
				}

				Payment p = dap.getPayment();
				// The dialog's account replaces the sale's, and a null clears it.
				setAccount(dap.getAccount());

				checkSurveys(true);
				tn = updateTotal(false);
				if (null != p) { // If payment, add to payment table
					MAIN_FRAME.tablePayments.addRow(p);
				}
				// Payments are summed from the table inside, so the new row is counted and tn only
				// supplies the total.
				updateRemainingAmount(tn, true, dap.getOpenDrawerParams());
			} else { // Attempt to log in and failed
				JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "Must login to complete transaction.");
			}
		}

		MAIN_FRAME.txtSearchBox.requestFocusInWindow();
	}
	
	// Stores the sale's account and updates its labels and the SMS button. The on-hold balance is
	// refreshed only for ids above 0; null hides every account label.
	private void setAccount(HBAccount account) {
		this.account = account;
		
		if (null != this.account) {
			MAIN_FRAME.lblAccount.setText(this.account.toString());
			MAIN_FRAME.lblAccountLabel.setVisible(true);
			MAIN_FRAME.lblPhone.setText(String.valueOf(this.account.getPhoneNumber()));	
			MAIN_FRAME.lblPhoneLabel.setVisible(true);
			MAIN_FRAME.btnSendSMSForTransaction.setEnabled(SMSReady.checkModuleMessageSending());

			if (account.getId() > 0) {
				updateItemsOnHoldBalanceLabel();
			}
		} else {
			MAIN_FRAME.lblAccount.setText("");
			MAIN_FRAME.lblAccountLabel.setVisible(false);
			MAIN_FRAME.lblPhone.setText("");
			MAIN_FRAME.lblPhoneLabel.setVisible(false);
			MAIN_FRAME.lblItemsOnHoldBalance.setText("");
			MAIN_FRAME.lblItemsOnHoldBalanceLabel.setVisible(false);
			MAIN_FRAME.btnAddItemsfromAccount.setVisible(false);
			MAIN_FRAME.btnSendSMSForTransaction.setEnabled(false);
		}
	}
	
	// Shows the account's unpaid balance that is not already on this sale. With 50.00 on hold and
	// 20.00 of those items already rung up, 30.00 is shown along with the red add-items button;
	// zero or less keeps them hidden.
	private void updateItemsOnHoldBalanceLabel() {
		MAIN_FRAME.btnAddItemsfromAccount.setVisible(false);
		MAIN_FRAME.lblItemsOnHoldBalance.setText("");
		MAIN_FRAME.lblItemsOnHoldBalanceLabel.setVisible(false);

		if (account != null) {
			double d = SmokeUtils.getOnHoldForAccountTotal(account.getId());

			TransactionNumbers tnAlreadyOnTransaction = getAccountItemsAlreadyOnTransactionTransactionNumbers();
			double unpaidTotal = Utils.round(d - tnAlreadyOnTransaction.getTotal());
			if (unpaidTotal > 0) {
				MAIN_FRAME.lblItemsOnHoldBalance.setText(Constants.CURRENCY.format(unpaidTotal));
				MAIN_FRAME.lblItemsOnHoldBalanceLabel.setVisible(true);
				MAIN_FRAME.btnAddItemsfromAccount.setVisible(true);
				MAIN_FRAME.btnAddItemsfromAccount.setBackgroundRed();
			}
		}		
	}

	// Clears every adjustable discount before the rules are reapplied. A coupon that forbids other
	// discounts blocks the reset and returns false, which also makes applyDiscounts stop.
	private boolean resetDiscountsToZero() {
		boolean success = false;

		if(!checkToSeeIfCouponRestrictingOtherDiscountsExists()){
			for(Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
				Integer row = e.getKey();
				TransactionItem item = e.getValue();
				if (item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon())) {
					item.setDiscountReason("");
					item.setDiscountPercentage(0.0);
					updateLineItem(row, item);
				}
			}

			updateTotal(false);
			success = true;
		} else {
			JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "Must remove coupon before any discounts can be applied.\n\nCoupons must be applied at time of payment.");
		}

		return success;
	}

	// Applies the account's discounts. With a null account, adjustable discounts are cleared
	// instead. Otherwise a membership BYOB rule may run under a store-specific check, and then
	// each adjustable row gets its product-type discount when that is higher than its current one.
	// Returns the remaining amount shown on screen, which the closing trace update refreshes.
	public double applyAccountDiscounts(HBAccount account) {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);
		if (u != null) {
			if (null == account) { // Account cleared: clear the adjustable discounts
				for(Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
					Integer row = e.getKey();
					TransactionItem item = e.getValue();
					if(item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon())) {
						item.setDiscountReason("");
						item.setDiscountPercentage(0.0);
						updateLineItem(row, item);
						traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED, u.getId(), row + 1, item, null, "Account cleared. Clearing discounts.");
					}
				}
			} else {
				LinkedHashMap<String, ProductTypeDiscount> discounts = account.getDiscounts();

				Integer userId = db.getDatabaseUserIdFromAccountId(account.getId());
				// Admin accounts and employees not clocked in get no user id
				if (userId != null && SystemAccess.userIsAdminUser(userId)) {
					userId = null;
				}

				if (userId != null && !db.isEmployeeClockedIn(userId)) {
					userId = null;
				}

				int countOfBYOB = 0;
				if (null != discounts) {
					if (SystemAccess.isSMoKEManayunk()) {
						// only membership have BYOB discounts, so get AccountLevels 
						// to make sure that it is a membership
						AccountLevel accountLevel = AccountLevels.getAccountLevels(true)
								.get(account.getAccountLevel());
						if (accountLevel != null && accountLevel.isMembership()) {
							// Counts BYOB units and the rows with quantity exactly 1; only
							// single-unit rows can take the member discount.
							int numberOfByobRowsWithQuantityOne = 0;
							for(Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
								TransactionItem item = e.getValue();
								if (!item.isAccountItem() && SmokeUtils.itemIsBYOBAtSMoKE(item)) {
									int quantity = item.getQuantity();
									countOfBYOB += quantity; // get total BYOB
									if (quantity == 1) {
										numberOfByobRowsWithQuantityOne++;
									}
								}
							}

							// If there is a BYOB row with quantity 1, discount the first one
							boolean oneBYOBdiscounted = false;
							// Only the first single-unit BYOB row that is adjustable and not
							// already at 100% gets the account's BYOB percentage. Three such rows
							// give one discounted row.
							if (numberOfByobRowsWithQuantityOne >= 1) {
								for(Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
									Integer rowKey = e.getKey();
									TransactionItem item = e.getValue();

									if (!item.isAccountItem() && SmokeUtils.itemIsBYOBAtSMoKE(item)) {
										int quantity = item.getQuantity();

										// ONLY ONE BYOB ROW WITH QUANTITY 1 GETS THE DISCOUNT
										if (quantity == 1 && !oneBYOBdiscounted
												&& item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon())
												&& (item.getDiscountPercentage() == null || !item.getDiscountPercentage().equals(1.0))) {

											// BYOB discount percent from the account
											Double byobDiscount = account.getBYOBDiscount();
											// A missing BYOB value becomes 0.0, so the row ends
											// with no discount.
											if (byobDiscount == null) {
												byobDiscount = 0.0;
											}

											item.setDiscountPercentage(byobDiscount);
											String dTag = SmokeUtils.buildDiscountTagAccountDiscount(account,
													item.getDiscountType(), item.getDiscountDollars(), item.getDiscountPercentage());
											item.setDiscountReason(dTag);
											LOGGER.trace("DISCOUNT ADJUSTED: " + dTag + " | ITEM: " + item.getItemName());
											updateLineItem(rowKey, item);
											traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED, u.getId(), rowKey + 1, item, null, "Account discount applied - Account = " + account.getAccountId());

											// quantity was one, this will be the lucky one
											oneBYOBdiscounted = true;
										}
									}
								}

							} else if (numberOfByobRowsWithQuantityOne == 0 && countOfBYOB > 0) {
								// Every BYOB row has quantity above 1, so no row can take the
								// discount; the cashier is asked to ring them separately.
								Utils.showMessageWarning(MAIN_FRAME,
										"BYOB Fee is only free for the Member.<br><br>" +
												"Please put the BYOB fees in as separate line items<br>" +
												"so that we can get them the proper discount.");
							}
						}
					}

					for(Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
						Integer row = e.getKey();
						TransactionItem item = e.getValue();
						if (item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon())) {
							// First, check for discount on a Product Type and Sell Unit combination; if one isn't found, check for one based on Product Type alone
							int unitType = 0;
							// A master-SKU row uses the discount keyed with unit type 1 when the
							// account has one; otherwise the product type's plain key (unit 0) is
							// used.
							ProductTypeDiscount masterSkuDiscount = discounts.get(ProductTypeDiscount.getKey(
									item.getProductType(), 1));
							if (item.isMasterSku() && masterSkuDiscount != null) {
								unitType = 1;
							}

							ProductTypeDiscount discountForProductType = discounts.get(ProductTypeDiscount.getKey(
									item.getProductType(), unitType));
							if (null != discountForProductType) {
								if (!SmokeUtils.itemIsBYOBAtSMoKE(item)) {
									Double currentDiscount = item.getDiscountPercentage();
									// Account discounts only raise a row. Current 10% with an
									// account 15% becomes 15%; current 20% stays.
									if (currentDiscount < discountForProductType.getDiscountPercentage()) {
										item.setDiscountPercentage(new Double(discountForProductType.getDiscountPercentage()));
										String dTag = SmokeUtils.buildDiscountTagAccountDiscount(account,
												item.getDiscountType(), item.getDiscountDollars(), item.getDiscountPercentage());
										item.setDiscountReason(dTag);
										traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED, u.getId(), row + 1, item, null, "Account discount applied - Account = " + account.getAccountId());

										LOGGER.trace("DISCOUNT ADJUSTED: " + dTag + " | ITEM: " + item.getItemName());
										updateLineItem(row, item);
									}
								}
							}
						}
					}

				} // End if there are any account discounts
			} // End else Discounts exist for the account and should be applied
			// One trace total covers all changes made in this call.
			updateTraceTotal(u.getId(), "ACCOUNT DISCOUNTS APPLIED");
		} // End Privileged user == true (user necessary to perform operation was found)

		return (Double) MAIN_FRAME.txtRemainingAmount.getValue();
	}

	// Utility method used to add a log entry with the current total of the transaction
	private void updateTraceTotal(Integer userId, String reason) {
		// Passing null lets the other form compute totals, which also refreshes the screen.
		updateTraceTotal(userId, null, reason);
	}

	private void updateTraceTotal(Integer userId, TransactionNumbers tn, String reason) {
		// Reuses the caller's totals when given, to avoid recomputing.
		if (tn == null) {
			tn = updateTotal(false);
		}

		traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_NEW_TOTAL, userId, tn.getTotal(), reason);
	}

	// Tells whether any row would get a positive account discount. Each row is tested with the
	// product type's plain key first, then the master-SKU key (unit 1) for master-SKU rows. The
	// account must not be null.
	@Override
	public boolean checkToSeeIfAccountHasDiscountsOnItems(HBAccount account) {
		boolean hasDiscounts = false;

		for(Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			Integer row = e.getKey();
			TransactionItem item = e.getValue();

			LinkedHashMap<String, ProductTypeDiscount> discounts = account.getDiscounts();
			if (null != discounts) {
				// First, check for discount on the Product Type alone; if none is found, check the Sell Unit combination for master skus
				int unitType = 0;
				String key = ProductTypeDiscount.getKey(item.getProductType(), unitType);
				ProductTypeDiscount discount = discounts.get(key);
				if (null != discount && discount.getDiscountPercentage() > 0) { // Discount exists and is greater than zero
					hasDiscounts = true;
				} else {
					if (item.isMasterSku()) {
						unitType = 1;
						key = ProductTypeDiscount.getKey(item.getProductType(), unitType);								
						discount = discounts.get(key);
						if (null != discount && discount.getDiscountPercentage() > 0) {
							hasDiscounts = true;
						}
					}
				}
			}
		}

		return hasDiscounts;
	}

	// Sums the payment rows, stores the rounded difference from the total as the amount due, and
	// shows it. A total of 25.00 with 20.00 paid leaves 5.00. Only when that is zero and
	// completeTransaction is true is the sale saved and then cleared. The drawer call always runs;
	// from updateTotal it receives null parameters.
	protected TransactionNumbers updateRemainingAmount(TransactionNumbers tn, boolean completeTransaction, OpenDrawerParams openDrawerParams) {
		double paymentAmount = 0.0;
		for (int i = 0; i < MAIN_FRAME.tablePayments.getRowCount(); i++) {
			Payment payment = (Payment) MAIN_FRAME.tablePayments.getObject(i);
			paymentAmount += payment.getAmount();
		}

		double total = tn.getTotal();
		double amountDue = Utils.round((total - paymentAmount));

		MAIN_FRAME.txtRemainingAmount.setValue(amountDue);
		tn.setAmountDue(amountDue);

		// Complete the transaction only when nothing remains due
		boolean clearTransaction = false;
		// Reads the value just stored in the field, so the check uses the rounded figure.
		if ((Double) MAIN_FRAME.txtRemainingAmount.getValue() == 0 && completeTransaction) {
			clearTransaction = completeTransaction(tn);
		}
		if (clearTransaction) {
			clearTransaction();
		}
		SmokeUtils.openDrawer(openDrawerParams);
		return tn;
	}
	
	// Ends the sale on screen. The account, birthday, active user, tax-exempt details, trace, tab
	// and this sale's surveys are reset, both tables are emptied, the buttons return to their idle
	// state, and the item panels are hidden. The default humidor sales person and hookah builder
	// are kept across sales.
	protected void clearTransaction() {
		setAccount(null);
		setBirthday(null);
		setActiveUser(null);
		taxExemptTransactionDetails = null;
		traceId = null;
		tempTab = null;
		surveyResultIdsSavedForThisTransaction = new HashMap<Integer, SurveyResult>();
		MAIN_FRAME.tablePayments.clear();
		MAIN_FRAME.tableTransactionItems.clear();
		MAIN_FRAME.btnStartTab.setText("Start Tab");
		MAIN_FRAME.btnStartTab.setEnabled(false);
		MAIN_FRAME.btnPrintTab.setEnabled(false);
		MAIN_FRAME.btnPrintPackingList.setEnabled(false);
		MAIN_FRAME.btnAddPayment.setEnabled(false);
		MAIN_FRAME.btnApplyCoupon.setEnabled(false);
		MAIN_FRAME.btnDecreaseQuantity.setEnabled(false);
		MAIN_FRAME.btnIncreaseQuantity.setEnabled(false);
		MAIN_FRAME.btnRemoveItem.setEnabled(false);
		MAIN_FRAME.btnDiscountItem.setEnabled(false);
		MAIN_FRAME.lblTabName.setText("");
		MAIN_FRAME.lblTabLocation.setText("");
		MAIN_FRAME.lblTabCard.setText("");
		MAIN_FRAME.panelTabDetails.setVisible(false);
		MAIN_FRAME.btnCancelTransaction.setEnabled(false);
		// Recomputes totals on the empty tables so the fields read zero.
		updateTotal(false);
		adjustVisibilityForSelectingItems(false);
	}
	
	// Adds one SKU to the sale. It needs a user; serial numbers may be recorded, and inactive or
	// unpriced items are refused. The humidor sales person and age checks follow, plus a
	// confirmation when a paid sale is still on screen. Then the item takes its own path: normal
	// or hookah, custom price, gratuity, gift card, membership, or virtual gift card. Discounts
	// and totals are refreshed, and item -108 may make the sale tax exempt.
	protected void addItemToPurchase(ItemSku itemSku) {
		LOGGER.info("Adding to transaction -> Item Sku #" + itemSku.getId());
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);
		if(u != null) {
			TransactionItem item = null;
			SerializedItem si = null;
			boolean gatherInformationForItem = db.isItemNeedingInformation(itemSku.getItemId());
			if(itemSku != null) {
				ProductType ptForItemSku = ProductType.getProductTypeFromId(itemSku.getProductType(db));
				// Only product types that record serial numbers offer the serial dialog; the
				// chosen serial is passed to every item created below.
				if(ptForItemSku != null && ptForItemSku.isRecordSerialNumber()) {
					HBItem itemForSku = db.itemGetFromId(itemSku.getItemId());
					if(itemForSku != null) {
						int recordSerialNumber = JOptionPane.showConfirmDialog(
								MAIN_FRAME, 
								"<html>This product type has the ability to specify a serial number.<br><br>Would you like to do that now?", 
								"Record Serial Number?", 
								JOptionPane.YES_NO_OPTION, 
								JOptionPane.QUESTION_MESSAGE);
						
						if(recordSerialNumber == JOptionPane.YES_OPTION) {
							DialogSerialNumberSelect dSN = new DialogSerialNumberSelect(u, null, itemForSku, true, true);
							dSN.setLocationRelativeTo(getActiveWindow());
							dSN.setVisible(true);
							si = dSN.getSerializedItem();
						}
					}
				}
				// An inactive item plays an error sound and is not added.
				boolean active = db.itemIsActive(itemSku.getItemId());
				if(!active) {
					PlaySound.playErrorSound();
					JOptionPane.showMessageDialog(getActiveWindow(), "Item was located; however, it is set to inactive.\n\n\nPlease set it to active and confirm the pricing before selling the item.\n\n\nYou can do this by clicking the 'Find Item' tab and scanning it there.");
				}else {
					// When notAZeroValueItem is false the price checks are skipped. Otherwise a
					// 0.00 price is allowed only for items that gather their details at sale time,
					// and any other unpriced item opens the item editor and is not added.
					if(SmokeUtils.notAZeroValueItem(itemSku.getItemId())) {
						if(itemSku.getRetail() == 0) {
							if(gatherInformationForItem) {
								item = TransactionItem.createTransactionItem(itemSku, u.getId().intValue(),taxExemptTransactionDetails != null, si);
							}else {
								JOptionPane.showMessageDialog(getActiveWindow(), "There is no price set for this item. Please set price first!");
								try {
									DialogItemDetails d = new DialogItemDetails(u,true, itemSku.getItemId());
									d.setLocationRelativeTo(getActiveWindow());
									d.setVisible(true);
									HBItem actualItem = d.getLastSavedItem();
									if(null != actualItem) {
										// Refreshes the item list with the saved item so the new
										// price shows.
										updateItemTable(actualItem.getId().intValue());
									}
								} catch (ExceptionUser ex) {
									JOptionPane.showMessageDialog(getActiveWindow(), ex.getMessage());
								}
							}
						}else {
							item = TransactionItem.createTransactionItem(itemSku, u.getId().intValue(),taxExemptTransactionDetails != null, si);
						}
					}else {
						item = TransactionItem.createTransactionItem(itemSku, u.getId().intValue(),taxExemptTransactionDetails != null, si);
					}
				}
			}
							
			if(item != null) {
				String transactionNote = db.itemGetTransactionNote(itemSku.getItemId());
				if(transactionNote != null && transactionNote.length() > 0) {
					LOGGER.info("SPECIAL NOTE FOR ITEM: '" + transactionNote + "'");
					Utils.showMessageWarning(MAIN_FRAME, "Transaction Note for Item:", "SPECIAL NOTE FOR ITEM:<br>" + transactionNote);
				}
				
				// A second guard on the created item: unpriced ordinary items are refused unless
				// they gather details or are coupons (-99).
				if(SmokeUtils.notAZeroValueItem(item.getItemId()) && !gatherInformationForItem && !(item.getItemRetail() > 0) && item.getItemId() != -99) {
					JOptionPane.showMessageDialog(getActiveWindow(), "No price set. Item not added!");
				}else {
					// Unless sales are credited to the cashier, the loop repeats until a humidor
					// sales person is chosen.
					while(!SMoKEMetaData.salesEmployeeUseEmployeeDoingTransaction() && cigarSalesPerson == null) {
						setHumidorSalesPerson(u);
					}
					
					// Applies the per-sale and per-item age rules; false skips adding but still
					// runs the out-of-state check below.
					boolean proceed = checkIfAllowedToProceedWithAddingItemBasedOnBirthday(item);
					LOGGER.info(item.getItemRetail() + " - " + item.getItemSkuRetail());
					
					if(proceed && u != null){
						int feedback = 0;
						
						// A zero balance with items and payments means a paid sale was never
						// completed; the cashier confirms before adding. Yes returns 0, and No
						// skips the add.
						if(((Double) MAIN_FRAME.txtRemainingAmount.getValue()) == 0 && MAIN_FRAME.tableTransactionItems.getRowCount() > 0 && MAIN_FRAME.tablePayments.getRowCount() > 0) {
							feedback = JOptionPane.showConfirmDialog(
									MAIN_FRAME,
									"<html><center>It appears that you had a transaction that payments were added, <br>but not completed. Do you want to add this item to the existing transaction?<html>", 
									"Do you really want to add this?", 
									JOptionPane.YES_NO_OPTION, 
									JOptionPane.QUESTION_MESSAGE);
						}
						
						if(feedback == 0) {
							if(SmokeUtils.notAZeroValueItem(item.getItemId()) && !gatherInformationForItem) {
								boolean hasVirtualGiftCard = MAIN_FRAME.tableTransactionItems.hasVirtualGiftCard();
								if(!hasVirtualGiftCard) {
									
									// Cigars are credited to the humidor sales person when sales
									// aren't credited to the cashier.
									if(ProductType.isCigar(item.getProductType()) && !SMoKEMetaData.salesEmployeeUseEmployeeDoingTransaction()) {
										item.setSalesEmployeeId(cigarSalesPerson.getId());
									}else {
										item.setSalesEmployeeId(u.getId());
									}
									
									if(SMoKEMetaData.isHookah(item.getItemId())) {
										
										// The hookah builder is asked for when none is set, and a
										// hookah can't be added without one.
										if(hookahBuilder == null) {
											setHookahBuilder();
										}
										
										if(hookahBuilder != null) {
											HookahStatus hs = null;
											
											if(SystemAccess.isSMoKEManayunk()) {
												DialogHookahSelectionSMoKE d = new DialogHookahSelectionSMoKE(u, hookahBuilder);
												d.setLocationRelativeTo(getActiveWindow());
												d.setVisible(true);
												hs = d.getHookahStatus();
											}else {
												DialogHookahSelection d = new DialogHookahSelection(u, hookahBuilder);
												d.setLocationRelativeTo(getActiveWindow());
												d.setVisible(true);
												hs = d.getHookahStatus();
											}
											
											if(null != hs) {
												
												// The chosen hookah replaces the scanned item with
												// the basic or premium hookah item's master SKU.
												if(hs.isBasic()) {
													HBItem hookahBasic = db.itemGetFromId(10005863);
													item = TransactionItem.createTransactionItem(hookahBasic.getMasterSku(), u.getId().intValue(),taxExemptTransactionDetails != null, si);
												}else {
													HBItem hookahPremium = db.itemGetFromId(10005862);
													item = TransactionItem.createTransactionItem(hookahPremium.getMasterSku(), u.getId().intValue(),taxExemptTransactionDetails != null, si);
												}
												
												item.setSalesEmployeeId(u.getId());
												item.setHookahStatus(hs);
												addItemToTransactionTable(2915, u, item);
												
												// Each upgrade becomes its own row; with a premium
												// hookah they are discounted 100% (1.0) and tagged.
												for(Integer i : hs.getUpgrades()) {
													HBItem upgradeItem = db.itemGetFromId(i);
													ItemSku masterSku = upgradeItem.getTransactionSku(true);
													TransactionItem tabItemUpgrade = TransactionItem.createTransactionItem(masterSku, u.getId().intValue(),taxExemptTransactionDetails != null, si);
													if(!hs.isBasic()) {
														tabItemUpgrade.setDiscountPercentage(1.0);
														tabItemUpgrade.setDiscountReason("MANUALLY SET - PREMIUM HOOKAH");
													}
													addItemToTransactionTable(2924, u, tabItemUpgrade);
												}
												
												// Disposable hoses become one row whose quantity is
												// the hose count.
												if(hs.getDisposableHoseCount() > 0) {
													ItemSku hoseIS = db.itemSkuGetFromId(21971);
													
													if(null != hoseIS) {
														TransactionItem hoses = TransactionItem.createTransactionItem(hoseIS, u.getId().intValue(),taxExemptTransactionDetails != null, si);
														try {
															hoses.setItemSkuQuantity(hs.getDisposableHoseCount());
															addItemToTransactionTable(2937, u, hoses);
														} catch (ExceptionCannotIncreaseQuantity e) {
															e.printStackTrace();
														}
													}
												}
											}
										}else {
											JOptionPane.showMessageDialog(getActiveWindow(), "Hookah not added. Must select a hookah builder.");
										}
									}else {
										addItemToTransactionTable(2950, u, item);
									}
								}else {
									JOptionPane.showMessageDialog(getActiveWindow(), "Cannot add an item to a transaction with an Gift Card already on it.");
								}
							}else if(gatherInformationForItem) {
								// Item -107 becomes a customer discount line. It needs access or
								// an override, and the amount may range up to the subtotal.
								if(item.getItemId() == -107) {
									HBAccess a = SystemAccess.allowed(7, u);
									boolean allow = a.isTrue();
									
									if(!allow) {
										// Not allowed, see if someone would override this
										allow = HBAccess.processFailure(a);
									}
									
									if(allow) {
										// Determine how much we want to discount the order
										TransactionNumbers tn = updateTotal(false);
										DialogDoubleInput d = new DialogDoubleInput(u, "How much of a discount?", null, 0.00, tn.getSubTotal());
										d.setLocationRelativeTo(getActiveWindow());
										d.setVisible(true);
										
										// Ok, we have the result
										Double discount = d.getInputtedDouble();
										if(null != discount) {
											String s = "Customer Discount [" + Constants.CURRENCY.format(discount) + "]";
											item.setItemName(s);
											item.setSalesEmployeeId(u.getId());
											// A 5.00 discount is stored as retail -5.00, so the
											// line lowers the subtotal.
											item.setItemSkuRetail(-1 * discount);	// Set the discount here
											addItemToTransactionTable(2980, u, item);
										}
										
									}
								}else {
									// Other detail-gathering items take a name, price, notes and
									// cost from the dialog; without a cost, the price is used.
									DialogCostRetailNameNotesInput d = new DialogCostRetailNameNotesInput(u, item.getItemName(), null);
									d.setLocationRelativeTo(getActiveWindow());
									d.setVisible(true);
									Double amount = d.getRetail();
									String name = d.getName();
									String notes = d.getNotes();
									Double cost = d.getCostForItem();
									
									if(cost == null) {
										cost = amount;
									}
									
									if(null != amount) {
										item.setItemName(name);
										item.setSalesEmployeeId(u.getId());
										item.setNotes(notes);
										item.setItemSkuRetail(amount);
										item.setCost(cost);
										addItemToTransactionTable(3001, u, item);
									}
								}
							}else if(item.getItemId() == -109) {
								
								// Automatic Gratuity
								Utils.showMessageError("Automatic Gratuity is not something you can add to the transaction.<br><br>Please use the Gratuity button.");
								
							}else if(item.getItemId() == -100) {
								// Gratuity/Tip
								TransactionNumbers tn = updateTotal(false);
								// Gratuity type 1 is a fraction: 0.18 on 50.00 gives 9.00, named
								// "18% Gratuity". Type 0 is dollars: 9.00 on 50.00 gives 0.18,
								// named with the currency amount and the percentage.
								double transactionAmount = tn.getTotal();
								DialogGratuity d = new DialogGratuity(u, transactionAmount);
								d.setLocationRelativeTo(getActiveWindow());
								d.setVisible(true);
								Double g = d.getGratuity();
								
								if(null != g) {
									if(d.getGratuityType() == 1) {
										double grat = Utils.round((transactionAmount * g.doubleValue()));
										String gratString = ((int) Utils.round(g.doubleValue() * 100).doubleValue()) + "% Gratuity";
										item.setItemName(gratString);
										item.setSalesEmployeeId(u.getId());
										item.setItemSkuRetail(grat);
										addItemToTransactionTable(3027, u, item);
									}else if(d.getGratuityType() == 0) {
										double tipPercentage = Utils.round((g.doubleValue() / transactionAmount));
										String gratString = Constants.CURRENCY.format(g) + " Gratuity [" + Constants.PERCENTAGE.format(tipPercentage) + "]";
										item.setItemName(gratString);
										item.setSalesEmployeeId(u.getId());
										item.setItemSkuRetail(g);
										addItemToTransactionTable(3027, u, item);
									}
								}
								
							}else if(item.getItemId() == -2) {
								// Gift Card
								if(account == null) {
									// The account chosen here is stored directly in the field, so
									// the account labels are not refreshed at this point.
									int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, "Do you want to attach the Gift Card to an account?", "Attach to Account?",JOptionPane.YES_NO_OPTION);
									if(fb == JOptionPane.YES_OPTION) {
										account = MiscFunctions.accountFinderSelect(u);
									}
								}
								
								// Returns null when the amount or swipe dialog is cancelled, in
								// which case nothing is added.
								GiftCard giftCard = createGiftCard(u, account);
								if(null != giftCard) {
									item.setItemName(Constants.CURRENCY.format(giftCard.getInitialValue()) + " GIFT CARD");
									item.setNotes(giftCard.getGiftCardId());
									item.setSalesEmployeeId(u.getId());
									item.setItemSkuRetail(giftCard.getInitialValue());
									// Saved as on-tab first; completing the sale moves it to the
									// main table, and removal or cancel deletes it.
									giftCard.setOnTab(true);
									giftCard.updateOrInsert(db);
									addItemToTransactionTable(3051, u, item);
								}
							}else if(AccountLevel.isMembership(item.getItemId())) {
								// A membership needs an account; the account finder opens when
								// none is linked.
								AccountLevel accountLevel = null;
								
								if(account == null) {
									account = MiscFunctions.accountFinderSelect(u);
								}
								
								if(account != null) {
									for(AccountLevel m : AccountLevels.getActiveAccountLevels().values()) {
										if(item.getItemId().equals(m.getItemId())) {
											accountLevel = m;
											break;
										}
									}
									
									LOGGER.info(account.toString() + " -> Current Membership Level: " + account.getAccountLevel());
									// The account's current level must be among the active levels
									// for the comparison below.
									AccountLevel accountCurrenMembershipLevel = AccountLevels.getActiveAccountLevels().get(account.getAccountLevel());
									LOGGER.info(account.toString() + " -> Current Membership Level: " + accountCurrenMembershipLevel.toString());
									
									// Same level already: proceed without asking
									int accountMatchesMembership = JOptionPane.YES_OPTION;
									
									// The change prompt appears only when the account is on a
									// different level; the same level proceeds silently.
									if(!accountCurrenMembershipLevel.getId().equals(accountLevel.getId())) {
										accountMatchesMembership = JOptionPane.showConfirmDialog(MAIN_FRAME,
												"<html>" + 
												account.getFirstName() + " " + 
												account.getLastName() + 
												" is currently set as a '" + 
												accountCurrenMembershipLevel.getName() + 
												"' Member.<br><br>Would you like to change them to a '" +
												accountLevel.getName() + 
												"' Member?</html>",
												"Change Membership?",
												JOptionPane.YES_NO_OPTION);
									}
									
									if(accountMatchesMembership == JOptionPane.YES_OPTION) {
										// The account is set properly here, so its labels and
										// on-hold balance update.
										setAccount(account);
										boolean hasVirtualGiftCard = MAIN_FRAME.tableTransactionItems.hasVirtualGiftCard();
										if(hasVirtualGiftCard) {
											JOptionPane.showMessageDialog(getActiveWindow(), "Cannot add an item to a transaction with a Virtual Gift Card already on it.");
										}else {
											item.setSalesEmployeeId(u.getId());
											addItemToTransactionTable(3111, u, item);
										}
									}
								}else {
									JOptionPane.showMessageDialog(getActiveWindow(), "Must select an account to attach the membership.");
								}
								
							}else {
								
								// Is this a virtual gift card kind of thing?. Check to see if other items are on the transaction
								if(MAIN_FRAME.tableTransactionItems.getRowCount() > 0) {
									// Every remaining item id is treated as a virtual gift card,
									// which must be alone on the sale.
									JOptionPane.showMessageDialog(getActiveWindow(), "Cannot add a Virtual Gift Card to a transaction with other items already on it.");
								}else {
									if(account == null) {
										HBAccount a = MiscFunctions.accountFinderSelect(u);
										setAccount(a);
									}
									
									if(null != account) {
										
										// The current balance is shown so the cashier knows what
										// is being topped up.
										double virtualGiftCardBalance = account.getVirtualGiftCardBalance();
										
										String message = "How much would you like to add to the Virtual Gift Card?\r\n" + 
												"Current Balance: " + Constants.CURRENCY.format(virtualGiftCardBalance);
										
										DialogDoubleInput dAccountIncrease = new DialogDoubleInput(
												u,
												message,
												null,
												0.00,
												null);
										dAccountIncrease.setLocationRelativeTo(getActiveWindow());
										dAccountIncrease.setVisible(true);
										Double amount = dAccountIncrease.getInputtedDouble();
										// Cancel or a zero amount also unlinks the account picked
										// for the card.
										if(null != amount && amount > 0) {
											item.setSalesEmployeeId(u.getId());
											item.setItemSkuRetail(amount);
											item.setItemName("Virtual Gift Card - Account: " + account.toString());
											item.setAccountId(account.getId());
											addItemToTransactionTable(3147, u, item);
										}else {
											setAccount(null);
										}
									}
								}
							}
							
							// Discounts are recalculated after every added item, unless a virtual gift card is on the transaction
							boolean hasVirtualGiftCard = MAIN_FRAME.tableTransactionItems.hasVirtualGiftCard();
							// With a virtual gift card present, discounts are not recomputed.
							if(!hasVirtualGiftCard) {
								applyDiscounts();
							}
							updateTotal(false);
						}
						
						// Any row enables the tab, payment and coupon buttons and selects the
						// newest row.
						if(MAIN_FRAME.tableTransactionItems.getRowCount() > 0) {
							MAIN_FRAME.btnPrintTab.setEnabled(true);
							MAIN_FRAME.btnPrintPackingList.setEnabled(true);
							MAIN_FRAME.btnStartTab.setEnabled(true);
							MAIN_FRAME.btnAddPayment.setEnabled(true);
							MAIN_FRAME.btnApplyCoupon.setEnabled(true);
							Utils.selectLastRow(MAIN_FRAME.tableTransactionItems);
						}
					}
					
					// Item -108 asks, when the sale isn't already tax exempt, whether the order
					// ships out of state; yes opens the tax-exempt dialog.
					if((item.getItemId() == -108) && (taxExemptTransactionDetails == null)) {
						int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, "Is this being shipped out of state?", "Out Of State Shipping", JOptionPane.YES_NO_OPTION);
						if(fb == JOptionPane.YES_OPTION) {
							makeTaxExempt();
						}
					}
				}
			}
		}
		
		MAIN_FRAME.txtSearchBox.requestFocusInWindow();
	}
	
	/**
	 * Checks to see if the transaction can proceed to add items based on the age
	 * requirements (if any).
	 * 
	 * @param itemBeingAdded is the item being added (used for age checking) - pass in null to just check the transaction-wide requirement
	 * @return true if it is okay to proceed to add the item (for setting age requirements on all transactions), false otherwise
	 */
	private boolean checkIfAllowedToProceedWithAddingItemBasedOnBirthday(TransactionItem itemBeingAdded)
	{
		//-----------------
		// Birthday check based on customer
		//-----------------
		// run an age verification on all transactions
		boolean proceed = false; 
		
		// When every sale needs an age, a missing birthday triggers an ID scan. A scanned account
		// replaces the sale's, and the account's stored birthday may be set or changed. The
		// per-sale check passes only when a birthday is on file afterwards.
		if (SMoKEMetaData.requireBirthdayOnEveryTransaction())
		{
			// Check birthday
			if (birthday == null)
			{
				// Update clockins and user last active
				boolean setActiveUser = true;
				boolean useActiveUserIfAlreadySet = false;
				boolean suppressClockedInNotification = true;
				boolean checkMessagesToDoListAndIssueReports = true;
				boolean forceToCheckMessagesToDoListAndIssueReports = false;
				
				// The prompt states that age verification is required on every transaction.
				IDScanResultAndAccount birthdayJustGiven = SmokeUtils.getBirthday(SystemAccess.getCurrentUser(), account, MAIN_FRAME, "Validating customer age", "Age Verification Required on All Transactions", true);
				
				if (birthdayJustGiven != null)
				{
					setBirthday(birthdayJustGiven.getResult());
					
					if (birthdayJustGiven.getAccount() != null)
						setAccount(birthdayJustGiven.getAccount());
					
					// The cashier may save the scanned birthday to an account that has none, and a
					// scan done or checked by an employee is also recorded.
					if (account != null && account.getBirthday() == null)
					{
						int addBirthdayFeedback = Utils.getUserResponseYesOrNo(MAIN_FRAME, "Update Account?", "No birthday recorded for " + account.getFirstName() + ".<br><br>Would you like to add the scanned birthday to the account?");
						
						if (addBirthdayFeedback == JOptionPane.YES_OPTION)
						{
							HBUser u = SystemAccess.getUser(36, true, true, false, false);
							
							account.setBirthday(birthdayJustGiven.getResult().getDateTime(), u.getId());
							account.updateOrInsert(SmokeUtils.getDB());
							
							// insert into HBAccount Birthday Scans for reference
							if (birthdayJustGiven.getResult().wasScannedOrVerifiedByEmployee())
								new AccountBirthdayScans(account.getId(), u.getId(), birthdayJustGiven.getResult().getDateTime());
						}
					}
					else if (account != null && !account.getBirthday().equals(birthdayJustGiven.getResult().getDateTime()))
					{
						int addBirthdayFeedback = Utils.getUserResponseYesOrNo(MAIN_FRAME, "Update Account?", account.getFirstName() + " has a birthday already stored that is different.<br><br>Current birthday on file: " + Constants.TIME_FORMAT_FULL_DATE.format(account.getBirthday().getMillis()) + "<br><br>Would you like to change the birthday to " + Constants.TIME_FORMAT_FULL_DATE.format(birthdayJustGiven.getResult().getDateTime().getMillis()) + "?");
						
						if (addBirthdayFeedback == JOptionPane.YES_OPTION)
						{
							// Changing an existing birthday asks for a user and sets them active
							// first.
							HBUser u =  SystemAccess.getUserAndSetActive(36, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);

							account.setBirthday(birthdayJustGiven.getResult().getDateTime(), u.getId());
							account.updateOrInsert(SmokeUtils.getDB());
						}
					}
				}	
			}
			
			if (birthday != null)
				proceed = true;
			else
				proceed = false;
		}
		else
		{
			proceed = true;
		}
		
		//-----------------
		// Birthday check based on item
		//-----------------
		if (proceed && itemBeingAdded != null)
		{
			// Item rule: a positive age requirement needs a birthday. A scan is offered if none is
			// known. A requirement of 21 with an age of 19 refuses the item and shows both
			// numbers.
			Integer ageRequirementForItem = itemBeingAdded.getAgeRequirementForItem();
			if (ageRequirementForItem != null && ageRequirementForItem > 0)
			{			
				if (birthday == null)
				{
					IDScanResultAndAccount idScanResultAndAccount = SmokeUtils.getBirthday(SystemAccess.getCurrentUser(), account, MAIN_FRAME, "Item has age requirement of " + ageRequirementForItem, "Scanning ID for Birthday...", true);
					
					if (idScanResultAndAccount != null)
					{
						setBirthday(idScanResultAndAccount.getResult());
						
						if (idScanResultAndAccount.getAccount() != null)
							setAccount(idScanResultAndAccount.getAccount());
					}
					
				}
				
				if (birthday != null)
				{
					proceed = birthday.getAge() >= ageRequirementForItem;
					
					if (!proceed)
						JOptionPane.showMessageDialog(getActiveWindow(), "<html>Must be " + ageRequirementForItem + " to purchase this item.<br><br>" + birthday.getAge() + " is not old enough.</html>");
				}
				else
				{
					proceed = false;
				}
			}
		}
		
		return proceed;
	}
	
	/**
	 * Add item to transaction table
	 * 
	 * @param codeReferenceNumber
	 * @param u
	 * @param transactionItem
	 */
	private void addItemToTransactionTable(int codeReferenceNumber, HBUser u, TransactionItem transactionItem)
	{
		// The code reference only labels the add in the table's log. The trace entry records the
		// new row count as the line number and the total after the add.
		MAIN_FRAME.tableTransactionItems.addItem("ADDING ITEM - CODE REF: " + codeReferenceNumber, transactionItem);
		
		String itemName = "Item Added - ";
		
		// gift card
		if (transactionItem.getItemId() == -2)
			itemName += " Gift Card -> ";
		
		// Item name
		itemName += transactionItem.getItemName();
					
		// Re validate
		MAIN_FRAME.tableTransactionItems.updateUI();
		// Repaints and revalidates so the new row shows before the trace total is read.
		MAIN_FRAME.tableTransactionItems.validate();
		
		LOGGER.info("TRANSACTION ROWS => " + MAIN_FRAME.tableTransactionItems.getRowCount());
		
		// debug
		LOGGER.info("TRANSACTION ROWS => " + MAIN_FRAME.tableTransactionItems.getRowCount());
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet())
		{
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			
			LOGGER.info("Row #" + row + " -> " + item.getItemName());
		}
		
		// Insert a trace log now that all seems well
		traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_ADDED, u.getId(), MAIN_FRAME.tableTransactionItems.getRowCount(),transactionItem, updateTotal(false).getTotal(), itemName);
	}
	
	/**
	 * Create the gift card!
	 * 
	 * @param u
	 * @param account
	 * @return null if no gift card is returned
	 */
	private GiftCard createGiftCard(HBUser u, HBAccount account)
	{
		// Asks for the card amount, then the swipe. Returns null if either step is cancelled.
		GiftCard gc = null;
		DialogDoubleInput dAmount = new DialogDoubleInput(u, "How much do you want to load on to the Gift Card?", 0.0, null);
		dAmount.setLocationRelativeTo(getActiveWindow());
		
		// Show
		dAmount.setVisible(true);
		Double amount = dAmount.getInputtedDouble();
		
		if (amount != null)
		{
			// Amount entered
			DialogSwipeGiftCard d = new DialogSwipeGiftCard(u, amount, account, true);
			d.setLocationRelativeTo(getActiveWindow());
			
			// Show
			d.setVisible(true);
						
			// Gift card 
			gc = d.getGiftCard();
		}
		
		return gc;
	}
	
	/**
	 * Apply Discounts
	 */
	private void applyDiscounts()
	{
		// Recomputes every automatic discount in order. Adjustable discounts are reset first; a
		// restricting coupon stops everything here. Then each system discount active now is
		// applied by type, followed by account discounts, master-SKU discounts, and finally the
		// maximum caps.
		boolean success = resetDiscountsToZero();
		
		if (success)
		{
			// Only current system discounts are used; isNow filters them further by time.
			LinkedHashSet<Discount> discounts = db.getSystemDiscounts(true, false); 
			
			for (Discount discount : discounts)
			{
				if (discount.isNow())
				{					
					// var1..var3 are cast to ints for every rule. For buy-x-get-y they are the
					// quantity to buy, the quantity discounted and the percent off.
					if (discount.getType().equals("SPECIFIC_BUYXGETX"))
					{
						// Buy x of one group, save y from another group
						applyBuySpecificCigarsGetSpecificCigarsDiscounted(discount.getName(), discount.getItemList1(), (int)discount.getVar1(), discount.getItemList2(), (int)discount.getVar2(), (int)discount.getVar3());
					}
					else if (discount.getType().equals("SPECIFIC_BUYXGETSAMEX"))
					{
						// Buy x of one group, save y of the same cigars
						applyBuySpecificCigarsGetSpecificSameCigarsDiscounted(discount.getName(), discount.getItemList1(), (int)discount.getVar1(), (int)discount.getVar2(), (int)discount.getVar3());
					}
					else if (discount.getType().equals("BRAND_BUYXGETX"))
					{
						// Brand + Exclusions
						applyBrandBuyXGetXDiscount((int)discount.getVar1(), (int)discount.getVar2(), (int)discount.getVar3(), discount.getBrandList1(), discount.getItemList2());
					}
					else if (discount.getType().equals("PERCENT_IF"))
					{
						// Percentage off eligible cigars
						applyFlatPercentageDiscount(discount.getName(), discount.getItemList1(), (int)discount.getVar1(),(int)discount.getVar2(),(int)discount.getVar3());
					}
				}
			}
						
			// account discounts
			if (null != account) 
				applyAccountDiscounts(account);
				
			// Master Sku forced discounts (bundles)
			applyAutoMasterSkuDiscounts();
			
			// Confirm maxes set
			checkMaxDiscounts();
		}
	}
	
	/**
	 * Check max discounts
	 */
	private void checkMaxDiscounts()
	{
		// Clamps each adjustable, non-BYOB row to its maximum discount unless the account may
		// ignore maximums. A 30% discount with a 20% maximum becomes 20%. Totals are refreshed in
		// every case.
		boolean checkMax = true;
		
		if (account != null && account.isAllowAccountToIgnoreMaxItemDiscounts())
			checkMax = false;
		
		if (checkMax)
		{
			for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet())	
			{
				Integer row = e.getKey();
				TransactionItem item = e.getValue();
				
				if (!SmokeUtils.itemIsBYOBAtSMoKE(item))
				{
					// not byob
					if (item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()))
					{
						if (item.getDiscountPercentage() > item.getMaxDiscount())
						{
							item.setDiscountPercentage(new Double(item.getMaxDiscount()));
							updateLineItem(row, item);
						}
					}
				}
			}
		}
		
		updateTotal(false);
	}
	
	/**
	 * Apply Master Sku Discounts
	 */
	private void applyAutoMasterSkuDiscounts()
	{
		// Get default discount minimum employee
		HBUser u =  SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);
		
		// Gives master-SKU rows their product type's automatic discount when it is higher than the
		// current one. An optional minimum items-per-SKU applies: with a minimum of 20, a 25-count
		// box qualifies and a 10-count does not. One trace total is written when anything changed.
		if (u != null)
		{
			boolean discountApplied = false;
			
			for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet())	
			{
				Integer row = e.getKey();
				TransactionItem item = e.getValue();
				
				// check to see if the item is allowed to discount
				if (item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()))
				{
					ProductType pt = ProductType.getProductTypeFromId(item.getProductType());
					if (pt != null && item.isMasterSku() && pt.getAutoDiscountForMasterSku() != null && item.getDiscountPercentage() < pt.getAutoDiscountForMasterSku())
					{
						// Found a discount for a master sku, apply it now
						boolean process = true;
						
						if (pt.getAutoDiscountMasterSkuItemsPerSkuMinimum() != null)
						{
							// has a minimum amount of items per of stock to be required to have the discount, apply the check now
							if (item.getItemSkuItemsPerSku() < pt.getAutoDiscountMasterSkuItemsPerSkuMinimum())
								process = false;
						}
						
						if (process)
						{
							// Yep
							discountApplied = true;
							
							// Set discount
							item.setDiscountPercentage(pt.getAutoDiscountForMasterSku());
							
							// trace
							traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED, u.getId(), row + 1, item, null, "Master Sku discount applied");
							LOGGER.debug("Master Sku Auto Discount Applied - " + item.getItemName() + " [ID:" + item.getId() + "]");
							
							// Update
							updateLineItem(row, item);
						}
					}
				}
			}
			
			TransactionNumbers tn = updateTotal(false);
			
			// trace
			if (discountApplied)
				traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_NEW_TOTAL, u.getId(), tn.getTotal(), "Master Sku Discounts Applied");
		}
	}
	
	/**
	 * Check to see if a coupon code that is set to not allow any other discounts exists
	 * 
	 * @return true if a coupon is restricting other discounts, false otherwise
	 */
	private boolean checkToSeeIfCouponRestrictingOtherDiscountsExists()
	{
		// True when any coupon row (-99) holds a coupon that forbids other discounts; each coupon
		// row is looked up by the code in its notes.
		boolean exists = false;
		
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet())	
		{
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			
			// -99 marks a coupon line item
			if (item.getItemId() == -99)
			{   
				// a coupon exists, check to see if it restricts other discounts now
				Coupon coupon = db.getCouponFromExactCode(item.getNotes());
				if (!coupon.allowOtherDiscounts())
				{
					exists = true;
				}
			}
		}
		
		return exists;
	}
	
	/**
	 * Apply manual flat discount
	 */
	public void applyManualFlatDiscount()
	{
		//first check to see if coupon is in bill and if it restricts other discounts
		if (!checkToSeeIfCouponRestrictingOtherDiscountsExists())
		{
			// Get default discount minimum employee
			HBUser u =  SystemAccess.getUserUseActiveUserButDontSetActiveUser(32);
			
			// Discounts every adjustable row at once. The first pass applies the amount and lists
			// rows that exceed their maximum. One override prompt covers all of them. The second
			// pass sets the final percentage: capped at each row's maximum unless overridden. A
			// coupon that forbids discounts blocks the whole action.
			if (null != u)
			{
				LinkedHashMap<Integer, TransactionItem> allItems = MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers();
				
				// With a single row the dialog works in single-item mode.
				DialogDiscount dn = new DialogDiscount(u, allItems, (allItems.size() == 1));
				dn.setLocationRelativeTo(getActiveWindow());
				
				// display the dialog offering the discounts to apply
				dn.setVisible(true);
				
				String discountType = dn.getDiscountType();
				Double discountAmount = dn.getDiscountAmount();
				String discountTag = dn.getDiscountTag();
				
				if (discountAmount != null)
				{
					// Confirm discount eligible items
					String items = "";
					
					for (Map.Entry<Integer, TransactionItem> entry : allItems.entrySet())	
					{
						TransactionItem item = entry.getValue();
						
						// false is passed for the coupon because a restricting coupon was already
						// ruled out above.
						if (item.isDiscountAdjustable(false)) // pass in false for coupons because we are already checking if it is restrictive above
						{
							item.setDiscount(discountType, discountAmount);
							item.setDiscountReason(discountTag);
							LOGGER.trace("DISCOUNT ADJUSTED: " + discountTag + " | ITEM: " + item.getItemName());
							
							if (item.getDiscountPercentage() > item.getMaxDiscount())
								items = items + item.getQuantity() + " - " + item.getItemName() + " [Box Max = " + Constants.PERCENTAGE.format(item.getMaxDiscount()) + "]" + "\n";
						}
					}
					
					// Handle adding items that need adjusting
					boolean restrictToMax = true;
					HBUser admin = null;
					
					// Any capped row brings up one admin prompt listing all of them.
					if (items.length() > 0)
					{
						int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, "The following items have max discounts set.\n\n" + items + "\n\nAdmin Override?", "Max discount exceeded", JOptionPane.YES_NO_OPTION);					
						
						if (fb == JOptionPane.YES_OPTION)
						{
							admin = SystemAccess.getUserDontPromptToClockInOrCheckAnything(34);
							
							if (admin != null)
							{
								restrictToMax = false;
								
								// Build a new discount tag to reflect the overridden nature
								discountTag = SmokeUtils.buildDiscountTag("MANUALLY SET WITH OVERRIDE", u, admin, discountType, discountAmount, discountAmount, dn.getDiscountReason());
							}
						}
					}
					
					// Controls the final trace total so an action that changed nothing isn't
					// logged.
					boolean discountApplied = false;
					
					for (Map.Entry<Integer, TransactionItem> entry : allItems.entrySet())
					{
						TransactionItem item = entry.getValue();
						
						if (item.isDiscountAdjustable(false))
						{
							// The same amount goes to each row, then is capped unless the override
							// was granted.
							double rowDiscount = discountAmount;
							
							// check
							if (rowDiscount > item.getMaxDiscount())
							{
								if (restrictToMax)
									rowDiscount = item.getMaxDiscount();
								else
								{
									// update the reason discount was applied
									item.setDiscountReason(discountTag);
									LOGGER.trace("DISCOUNT ADJUSTED: " + discountTag + " | ITEM: " + item.getItemName());
								}
							}

							discountApplied = true;
							
							item.setDiscountPercentage(rowDiscount);
							
							// trace
							traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED, u.getId(), entry.getKey() + 1, item, null, "Discount changed");
							
							// Add item to list and refresh
							updateLineItem(entry.getKey(), item);
						}
					}
					
					//confirm maxes
					checkMaxDiscounts();
					
					// Update discount amount
					TransactionNumbers tn = updateTotal(false);
					
					// trace
					if (discountApplied)
						traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_NEW_TOTAL, u.getId(), tn.getTotal(), "Flat Discount Applied");
				}
			}
		}
		else
		{
			//coupon present
			JOptionPane.showMessageDialog(getActiveWindow(), "Must remove coupon before any discounts can be applied.\n\nCoupons must be applied at time of payment.");
		}		
		
	}
	
	
	/**
	 * Buy how many, get how many discounted -- they can be of the same cigars.
	 * 
	 * @param brandsAllowed ids of brands that qualify to receive the discount
	 * @param cigarsNotAllowedWithinBrand these cigars do not get discounted or count towards quantity limits
	 */
	private void applyBrandBuyXGetXDiscount(int buyHowMany, int getHowManyDiscounted, int discount, HashSet<Integer> brandsAllowed, HashSet<Integer> cigarsNotAllowedWithinBrand)
	{	
		// Buy-x-get-y within brands. Qualifying units are counted across adjustable rows of the
		// allowed brands, minus excluded items. The number of discounts is the count divided by
		// (buy + get): buy 2 get 1 on 7 cigars gives 2. The cheapest qualifying prices receive the
		// discount, as a whole percent divided by 100.
		HashMap<Integer, Double> cigarsMeetingRequirements = new HashMap<Integer, Double>();
		int count = 0;
		
		// Determine total cigars meeting this discount requirement
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet())	
		{
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			
			// check to see if the item is allowed to discount and the item is also part of the match
			if (item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()))
			{				
				if (brandsAllowed.contains(item.getBrandId()) && !cigarsNotAllowedWithinBrand.contains(item.getItemId()))
				{					
					cigarsMeetingRequirements.put(row, item.getItemRetail());
					count += item.getQuantity();
				}
			}
		}
		
		// check to see if any discounts should apply
		int discountedCigars = count / (buyHowMany + getHowManyDiscounted);
		
		// Nothing changes until at least one full group is rung up.
		if (discountedCigars > 0)
		{
			// Prepare to apply discount based on price of cigars from least to most
			Collection<Double> prices = cigarsMeetingRequirements.values();
			ArrayList<Double> pricesToSort = new ArrayList<Double>();
			for (Double d : prices)
				pricesToSort.add(d);
			
			// Sort from least to greatest
			Collections.sort(pricesToSort);
			
			// Remove discounts that exceed the item max
			for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet())
			{
				Integer row = e.getKey();
				TransactionItem item = e.getValue();
				
				// check to see if the item is allowed to discount and the item is also part of the match
				if (item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()))
				{
					if (item.getDiscountPercentage() > item.getMaxDiscount())
					{
						// CASE IN WHICH A DISCOUNT WAS APPLIED, THEN A COUPON REMOVING THIS DISCOUNT WAS APPLIED, THEN THIS DISCOUNT WOULD GET APPLIED WHEN THE CUSTOMER ASKS TO REMOVE THE COUPON.
						item.setDiscountPercentage(new Double(0.0));
						updateLineItem(row, item);
					}
				}
			}
			
			// Apply to x cigars (one price per qualifying row)
			for (int i = 0; i < discountedCigars && i < pricesToSort.size(); i++)
			{
				// The i-th cheapest price; rows with that price get the discount, and rows with
				// quantity above 1 show a message instead.
				Double d = pricesToSort.get(i);
								
				for (Map.Entry<Integer, Double> e : cigarsMeetingRequirements.entrySet())
				{
					if (e.getValue() == d)
					{
						// Grab the item in the table
						TransactionItem item = MAIN_FRAME.tableTransactionItems.getItem(e.getKey());
						
						if (item.getQuantity() > 1)
						{
							// Prompt screen
							JOptionPane.showMessageDialog(getActiveWindow(), "Attempting to apply discount. Ring each cigar up individually instead of increasing quantity.");
						}
						else
						{
							// Apply the discount now
							item.setDiscountPercentage(new Double(discount / 100.0));
							
							// then update
							updateLineItem(e.getKey(), item);
						}
					}
				}
			}
		}
		
		// reprice items on the screen
		updateTotal(false);
	}
	
	/**
	 * JAVAS
	 */
	private void applyJavaDiscount()
	{
		// 35946
		// 11536
		// 16124
		HashSet<Integer> javas = new HashSet<Integer>();
		javas.add(11536);
		javas.add(16124);
		javas.add(35946);
		
		// pigtail - 1000084
		HashSet<Integer> cigarsToDiscount = new HashSet<Integer>();
		int pigtail = 1000084;
		cigarsToDiscount.add(pigtail);
		
		// Apply the discount
		applyBuySpecificCigarsGetSpecificCigarsDiscounted("JAVA", javas, 3, cigarsToDiscount, 1, 100.0);
	} 	

	// Buying from one list discounts rows from another. The discount count is whole buy groups
	// times the quantity discounted per group: buy 3 get 1 with 7 bought gives 2. That count is
	// limited by the number of discount rows, which are taken in table order. The percent is
	// passed as a whole number, so 100.0 becomes 1.0.
	private void applyBuySpecificCigarsGetSpecificCigarsDiscounted(
			String specialName, HashSet<Integer> cigarsToBuy, int quantityToBuy,
			HashSet<Integer> cigarsToDiscount, int quantityToDiscount, double discount) {
		
		ArrayList<Integer> cigarsToDiscountCount = new ArrayList<Integer>();
		int cigarsToBuyCount = 0;
		
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			if ( item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()) ) {
				if (cigarsToBuy.contains(item.getItemId())) {
					cigarsToBuyCount += item.getQuantity();
				} else if (cigarsToDiscount.contains(item.getItemId())) {
					cigarsToDiscountCount.add(row);
				}
			}
		}
		
		// Integer division drops partial groups: 5 bought with a buy quantity of 3 gives 1 group.
		int discountedCigars = (cigarsToBuyCount/quantityToBuy)*quantityToDiscount;
		if ( discountedCigars > 0 && cigarsToDiscountCount.size() > 0 ) {
			LOGGER.debug(specialName + " - Buy " + quantityToBuy + ", and get " + quantityToDiscount + " " + discount + "% off Applied!");
			LOGGER.debug("  Cigars Qualified Towards Activating Discount = " + cigarsToBuyCount);
			LOGGER.debug("  Cigars Qualified Towards Receiving Discount = " + cigarsToDiscountCount.size());
			
			LOGGER.debug("  " + discountedCigars + " cigars discounted based on purchase of " + cigarsToBuyCount + " qualified purchased cigars");
				
			if ( discountedCigars > 0 ) {
				// There may be fewer discount rows than discounts earned.
				if (cigarsToDiscountCount.size() < discountedCigars) {
					discountedCigars = cigarsToDiscountCount.size();
				}
				LOGGER.debug("  Number of discounts applied = " + discountedCigars);
				for ( int i = 0; i < discountedCigars; i++ ) {
					TransactionItem item = MAIN_FRAME.tableTransactionItems.getItem(cigarsToDiscountCount.get(i));	
					
					if ( item.getQuantity() > 1 ) {
						JOptionPane.showMessageDialog( getActiveWindow(), "Attempting to apply " + specialName + " discount. Ring each cigar up individually instead of increasing quantity.");
					} else {
						// Tagged as a system special under the discount's name so the receipt
						// shows where it came from.
						String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM SPECIAL", "%", discount / 100.0, discount / 100.0, specialName);
						item.setDiscountPercentage(new Double(discount / 100.0));
						item.setDiscountReason(dTag);
						LOGGER.trace("DISCOUNT ADJUSTED: " +  dTag + " | ITEM: " + item.getItemName());
						updateLineItem(cigarsToDiscountCount.get(i), item);
					}
				}
			}
		}

		updateTotal(false);
		
	}
	
	// Buy-x-get-y within the same item list. Each group is buy + get units, so buy 2 get 1 on 6
	// cigars gives 2 discounts. The qualifying rows' discounts are reset to zero first. Then the
	// cheapest prices receive the whole-number percent divided by 100, and rows with quantity
	// above 1 get a message instead.
	private void applyBuySpecificCigarsGetSpecificSameCigarsDiscounted(
			String specialName, HashSet<Integer> cigarsToBuyAndDiscount,
			int quantityToBuy, int quantityToDiscount, int discount) {
		HashMap<Integer,Double> cigarsMeetingRequirements = new HashMap<Integer,Double>();
		int count = 0;
		
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			
			if ( item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()) ) {
				if ( cigarsToBuyAndDiscount.contains(item.getItemId()) ) {
					cigarsMeetingRequirements.put(row, item.getItemRetail());
					count += item.getQuantity();
				}
			}
		}
		
		// Integer division means a partial group earns nothing.
		int discountedCigars = (count/(quantityToBuy+quantityToDiscount));
		if ( discountedCigars > 0 ) {
			// sort the qualifying prices, lowest first.
			Collection<Double> prices = cigarsMeetingRequirements.values();
			ArrayList<Double> pricesToSort = new ArrayList<Double>();
			for (Double d : prices) {
				pricesToSort.add(d);
			}
			Collections.sort(pricesToSort);  
			// First, reset all discounts to zero.
			for ( Integer row : cigarsMeetingRequirements.keySet() ) {
				TransactionItem item = MAIN_FRAME.tableTransactionItems.getItem(row);
				item.setDiscountPercentage(new Double(0.0));
				updateLineItem(row, item);
			}
			// then go through items and set percentages for discounted items.
			for ( int i = 0; i < discountedCigars && i < pricesToSort.size(); i++ ) {
				Double d = pricesToSort.get(i);
				for ( Map.Entry<Integer, Double> e : cigarsMeetingRequirements.entrySet() ) {
					if ( e.getValue() == d ) {
						TransactionItem item = MAIN_FRAME.tableTransactionItems.getItem(e.getKey());
						if ( item.getQuantity() > 1 ) {
							JOptionPane.showMessageDialog( getActiveWindow(), "Attempting to apply discount. Ring each cigar up individually instead of increasing quantity.");
						} else {
							item.setDiscountPercentage(new Double(discount / 100.0));
							updateLineItem(e.getKey(), item);
						}
					}
				}
			}		
		}

		updateTotal(false);
	}


	// A flat percentage on items in a list. A buy quantity of 0 always applies; otherwise the
	// matching units must reach it. A positive discount quantity limits how many rows are
	// discounted, in table order: buy 3 hats with a limit of 1 discounts only the first hat row.
	// Rows with quantity above 1 get a message instead.
	private void applyFlatPercentageDiscount(
			String specialName, 
			HashSet<Integer> eligibleCigars, 
			int quantityToBuy, 
			int quantityToDiscount, 
			double discount) {
		
		LOGGER.trace("applyFlatDiscount - enter");
		
		int matchingCigarCount = 0;
		ArrayList<Integer> matchingCigarRowIndices = new ArrayList<Integer>();
		
		
		// find all eligible cigars and count them up.
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			
			if ( item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()) ) {
				if ( eligibleCigars.contains(item.getItemId()) ) {
					matchingCigarCount += item.getQuantity();
					matchingCigarRowIndices.add(row);
				}
			}
		}
		
		
		// check to see if we have enough cigars purchased to trigger our discount.
		int discountedCigars = 0;
		// Every matching unit is eligible once the buy threshold is met.
		if ( quantityToBuy == 0 ) {
			discountedCigars = matchingCigarCount;
		} else if ( matchingCigarCount >= quantityToBuy ) {
			discountedCigars = matchingCigarCount;
		}
			
		// cap our discount to a certain quantity (if applicable).
		// IE, gets 25% off one hat if you buy 3 hats.
		if ( quantityToDiscount > 0 && discountedCigars > quantityToDiscount ) {
			// The limit counts rows, because each discounted row must hold a single unit.
			discountedCigars = quantityToDiscount;
		}

		// apply the discount percentage to the cigars if applicable.
		if ( discountedCigars > 0 && matchingCigarRowIndices.size() > 0 ) { 
			LOGGER.info(specialName + " - Flat discount of " + discount + "% off ");
			if (quantityToDiscount > 0) {
				LOGGER.info(quantityToDiscount + " items in discount list ");
			} else {
				LOGGER.info("all items in discount list ");
			}
			if ( quantityToBuy > 0 ) {
				LOGGER.info(" when you buy " + quantityToBuy);
			} else {
				LOGGER.info(" regardless of how many you buy.");
			}
			LOGGER.debug("  Cigars Qualified Towards Activating Discount = " + matchingCigarCount);
			LOGGER.debug("  Cigars Qualified Towards Receiving Discount = " + matchingCigarRowIndices.size());
			LOGGER.debug("  " + discountedCigars + " cigars discounted based on purchase of " + matchingCigarCount + " qualified purchased cigars");
			
	
			// Adjustability is checked again, since earlier rules in this pass may have changed
			// the rows.
			for ( int i = 0; i < discountedCigars && i < matchingCigarRowIndices.size(); i++ ) {
				TransactionItem item = MAIN_FRAME.tableTransactionItems.getItem(matchingCigarRowIndices.get(i));
				if ( item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()) ) {
					if ( item.getQuantity() > 1 ) {
						JOptionPane.showMessageDialog( getActiveWindow(), "Attempting to apply " + specialName + " discount. Ring each cigar up individually instead of increasing quantity.");
					} else {
						String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM SPECIAL", "%", discount / 100.0, discount / 100.0, specialName);
						item.setDiscountPercentage(new Double(discount / 100.0));
						item.setDiscountReason(dTag);
						LOGGER.trace("DISCOUNT ADJUSTED: " +  dTag + " | ITEM: " + item.getItemName());
						updateLineItem(matchingCigarRowIndices.get(i), item);
					}
				}
			}
		}

		updateTotal(false);
		LOGGER.trace("applyFlatDiscount - exit");
	}
	
	// Replaces the row's object in the table so the row redraws with the item's new values.
	public void updateLineItem(int row, TransactionItem ti) {
		MAIN_FRAME.tableTransactionItems.updateRow(row, ti);
	}
	
	// Recomputes the totals from the item table, using the tax-exempt flag, and fills the
	// subtotal, tax, total and discount fields. It then recomputes the amount due; passing true
	// lets a zero balance complete and clear the sale. The tax-exempt banner, the item count and
	// search focus are refreshed as well.
	public TransactionNumbers updateTotal(boolean completeTransaction) {
		TransactionNumbers tn = MAIN_FRAME.tableTransactionItems.getTransactionNumbers(taxExemptTransactionDetails != null);
		
		MAIN_FRAME.txtSubtotal.setValue(tn.getSubTotal());
		MAIN_FRAME.txtTax.setValue(tn.getSalesTax());
		MAIN_FRAME.txtTotal.setValue(tn.getTotal());
		MAIN_FRAME.txtDiscount.setValue(tn.getDiscount());
		
		// Update remaining amount / check for complete order.
		tn = updateRemainingAmount(tn, completeTransaction, null);

		// update visual display that this is a tax exempt transaction.
		if ( taxExemptTransactionDetails != null ) {
			MAIN_FRAME.lblTaxExempt.setText("<html><center>TAX EXEMPT TRANSACTION - " + taxExemptTransactionDetails + "</html>");
			MAIN_FRAME.mntmSetTaxExempt.setText("Adjust/Clear Tax Exempt...");
			MAIN_FRAME.lblTaxExempt.setVisible(true);
		} else {
			MAIN_FRAME.mntmSetTaxExempt.setText("Make Tax Exempt...");
			MAIN_FRAME.lblTaxExempt.setVisible(false);
		}
		
		// quantity label
		MAIN_FRAME.lblTransactionList.setText("Transaction List (" + tn.getQuantity() + ")");
		
		MAIN_FRAME.txtSearchBox.grabFocus();
		return tn;
	}
	
	// The second stage of start-up, run after the constructor has set MAIN_FRAME. In order: backup
	// check, tabs, centring the frame, weather, starting the threads, drawer and card menus, and
	// the SMS registry check.
	public void initTouchScreen() {
		
		splash.setTask("Checking Backups...");
		BackupModule.backupCheckIfNeeded();
		
		// Update Tabs
		splash.setTask("Loading Tabs...");
		loadTabs();
		
		// central align
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame: a 1920-pixel screen and a 1000-pixel frame give x = 460.
		MAIN_FRAME.setLocation(dim.width / 2 - MAIN_FRAME.getSize().width / 2, dim.height / 2 - MAIN_FRAME.getSize().height / 2);

		if ( SmokeUtils.isConnectedToInternet() ) {
			splash.setTask("Updating Weather...");
			// Without internet, the weather label is set to a red "Internet unavailable" message
			// instead of calling weatherUpdate.
			weatherUpdate();
		} else {
			String weatherLabel = "<html>Internet unavailable.<br>Fix & Restart.</html>";
			MAIN_FRAME.lblWeather.setFont( new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 16) );
			MAIN_FRAME.lblWeather.setForeground(Color.RED);
			MAIN_FRAME.lblWeather.setText(weatherLabel);
		}
		
		splash.setTask("Starting Threads...");
		startThreads();
		
		splash.setTask("Updating Cash Drawer Menus...");
		updateMenus(true);
		// Drawer types 0 and 1 disable the drawer menu and label it as having no cash drawer.
		if ( SmokeUtils.getCashDrawerType() == 0 || SmokeUtils.getCashDrawerType() == 1 ) {
			MAIN_FRAME.menuDrawerFunctions.setEnabled(false);
			MAIN_FRAME.menuDrawerFunctions.setText("Drawer Functions [NO CASH DRAWER]");
		}

		splash.setTask("Validating SMS Campaign Registry");
		MiscFunctions.checkSMSCampaignRegistry();
		
		splash.setTask("Initialized! Let's sell today!");
	}
	


	// make TRUE to also rebuild the credit card menus.
	@Override
	public void updateMenus(boolean updateCreditCardMenu) {
		// Re-reads the drawer status for this station: 0 enables closing the drawer and drawer
		// transactions, 1 enables opening. When asked, the card menus are rebuilt as well: a
		// two-choice processing-version menu for one processor type, and one checkbox per device
		// on the card-present account. Store hours are updated before the check for a missing
		// frame.
		int stationDatabaseIdX = SmokeUtils.getStationDatabaseId();
		drawerOpenedOrClosed = SmokeUtils.isDrawerOpenedOrClosed(stationDatabaseIdX);
		LOGGER.trace("START TRANSACTION -> UPDATING WEBSITE");
		StoreHoursLoader.updateHours();
		if (MAIN_FRAME == null) {
			return; // a station window without a register has none of these menus
		}
		// These three settings mirror the flag that checkDrawerStatusBeforeStartingTransaction
		// reads.
		MAIN_FRAME.menuCloseDrawer.setEnabled(drawerOpenedOrClosed == 0);
		MAIN_FRAME.menuOpenDrawer.setEnabled(drawerOpenedOrClosed == 1);
		MAIN_FRAME.menuDrawerTransaction.setEnabled(drawerOpenedOrClosed == 0);
		
		if ( updateCreditCardMenu ) {
			CreditCardAccount cca = Processor.getCardPresentAccount();
			if ( cca != null && cca.isPaya() ) {
				MAIN_FRAME.mntmCreditCardPayaVersion.removeAll();
				JCheckBoxMenuItem mnVersion1 = new JCheckBoxMenuItem("Version 1");
				mnVersion1.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						// The choice is stored as a boolean property, which the radio selection
						// below reads back.
						SMoKEProperties.setValue("PAYA_USE_V2_PROCESSING", false);
					}
				});
				JCheckBoxMenuItem mnVersion2 = new JCheckBoxMenuItem("Version 2");
				mnVersion2.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						SMoKEProperties.setValue("PAYA_USE_V2_PROCESSING", true);
					}
				});
				MAIN_FRAME.mntmCreditCardPayaVersion.add(mnVersion1);
				MAIN_FRAME.mntmCreditCardPayaVersion.add(mnVersion2);
				ButtonGroup payaVersionButtonGroup = new ButtonGroup();
				payaVersionButtonGroup.add(mnVersion1);
				payaVersionButtonGroup.add(mnVersion2);
				
				boolean useV2 = SMoKEProperties.getBooleanValueFalseIfMissing("PAYA_USE_V2_PROCESSING");
				if ( useV2 ) {
					mnVersion2.setSelected(true);
				} else {
					mnVersion1.setSelected(true);
				}
		
			} else {
				MAIN_FRAME.mntmCreditCardPayaVersion.setVisible(false);
			}

			LOGGER.trace("START TRANSACTION -> UPDATING CREDIT CARD MENU");
			MAIN_FRAME.mntmCreditCardSelectDevice.removeAll();
			ButtonGroup cardPresentCreditCardAccountsButtonGroup = new ButtonGroup();
			if ( cca != null && cca.getId() != null ) {
				LOGGER.trace("START TRANSACTION -> GETTING DEVICES");
				LinkedList<CreditCardDevice> creditCardDevices = SmokeUtils.getDB().creditCardDevicesGet(cca.getId(), true, null);
				CreditCardDevice ccdDefaultForStation = SMoKEMetaData.getDefaultCreditCardDeviceForStation();

				for ( CreditCardDevice ccd : creditCardDevices ) {
					JCheckBoxMenuItem mnCCD = new JCheckBoxMenuItem(ccd.getName());
					// The station's default device must be non-null here; its entry starts
					// selected.
					if ( ccd.getId().equals(ccdDefaultForStation.getId()) ) {
						mnCCD.setSelected(true);
					}
					// The action command holds the device's unique key, which the listener parses
					// back into account and device ids.
					mnCCD.setActionCommand(ccd.getUniqueKey());
					MAIN_FRAME.mntmCreditCardSelectDevice.add(mnCCD);
					mnCCD.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							String uniqueKey = arg0.getActionCommand();
							try {
								Integer ccaId = CreditCardDevice.getCreditCardAccountIdFromUniqueKey(uniqueKey);
								Integer ccdId = CreditCardDevice.getCreditCardDeviceIdFromUniqueKey(uniqueKey);
								LOGGER.info("Setting new device...");
								CreditCardDevice ccdSelected = SmokeUtils.getDB().creditCardDeviceGetById(ccaId, ccdId);
								SMoKEMetaData.setDefaultCreditCardDeviceForStation(true, ccdSelected);
								// A malformed key throws NumberFormatException before the new
								// default is stored, so the device stays as it was.
								updateTitle(true);
							} catch (NumberFormatException ex) {
								// malformed device key: keep the current device
							}
						}
					});
					cardPresentCreditCardAccountsButtonGroup.add(mnCCD);
				}
			}
			// The title is refreshed after the menus are rebuilt.
			updateTitle(true);
		}
	}
	
	// Loads every open tab into the tab table and returns the list for the floor plan.
	private LinkedList<Tab> loadTabs() {
		LinkedList<Tab> tabs = db.loadOpenTabWithDetails(null, true, false, false);
		putTabsInTableSorted(tabs);
		return tabs;
	}

	// Clears the tab table and refills it in the list's order; a null list leaves the table alone.
	private void putTabsInTableSorted(LinkedList<Tab> tabs) {
		if (tabs != null) {
			MAIN_FRAME.tableTabs.clear();
			for (Tab tab : tabs) {
				MAIN_FRAME.tableTabs.addRow(tab);
				MAIN_FRAME.tableTabs.updateUI();
			}
		}
	}
	
	// Shows the brand's item list with no product-type filter and no item selected.
	@Override
	public void brandButtonClicked(Integer brandId) {
		MAIN_FRAME.showItemListForBrand(brandId, null, null);
		updateItemTable(brandId, null, null, null);
	}
	
	@Override
	public void brandButtonClicked(Integer brandId, Integer productTypeId) {
		MAIN_FRAME.showItemListForBrand(brandId, productTypeId, null);
		updateItemTable(brandId, productTypeId, null, null);
	}

	// Reselects an item while keeping the list's current brand, product type and search, which are
	// read from the item panel's metadata.
	public void updateItemTable(int itemIdToSelect) {
		Integer brandId = MAIN_FRAME.pItems.metaDataGetInteger(Constants.FIELD_BRAND_ID);
		Integer productTypeId = MAIN_FRAME.pItems.metaDataGetInteger(Constants.FIELD_PRODUCT_TYPE_ID);
		String search = MAIN_FRAME.pItems.metaDataGetString(Constants.FIELD_SEARCH_STRING);
		updateItemTable(brandId, productTypeId, itemIdToSelect, search);
	}
	
	// Fills the item list from a search and returns the row to select: 0 by default, the matching
	// item's row, or -1 when nothing matched. A single result is added to the sale when the search
	// starts with "4". An empty search changes nothing and returns 0.
	protected int searchForItem(String search, Integer itemIdToSelect, Integer brandIdFilter) {
		int rowToSelect = 0;
		if (search.length() > 0) {
			
			LinkedHashMap<Integer,HBItem> cigars = db.searchItems(true, false, false, search.trim(), brandIdFilter, true);
			
			// Fill table
			MAIN_FRAME.tableItems.clear();
			int count = 0;
			for (HBItem cigar : cigars.values()) {
				MAIN_FRAME.tableItems.addRow(cigar);
				if ( itemIdToSelect != null && cigar.getId().equals(itemIdToSelect) ) {
					rowToSelect = count;
				}
				count++;
			}
			// Only one match: add it to the purchase if the search starts with 4
			if ( count == 1 ) {
				HBItem c = cigars.values().iterator().next();
				ItemSku sku = c.getTransactionSku(true);
				if (search.startsWith("4")) {
					addItemToPurchase(sku);
				}
			} else if ( count == 0 ) {
				rowToSelect = -1;
			}
			MAIN_FRAME.txtSearchBox.setText("");
			MAIN_FRAME.txtSearchBox.grabFocus();
			MAIN_FRAME.showItemListForBrand(brandIdFilter, null, search);
		}
		return rowToSelect;
	}
	
	
	// A search string always wins over brand browsing. Browsing shows the brand's sellable items
	// in sorted order, filtered by product type when one is given. An unknown brand id shows a
	// message. The row is selected only when the requested item appeared.
	public void updateItemTable(Integer brandId, Integer productTypeId, Integer itemId, String searchString) {
		int rowNum = -1;
		Brand brand = null;

		if ( brandId != null ) {
			brand = SMoKEMetaData.getBrands().get(brandId);
		}
		
		if ( searchString != null ) {
			rowNum = searchForItem(searchString, itemId, brandId);
		} else {
			// fill table if the brand is not null.
			MAIN_FRAME.tableItems.clear();
			if ( brand != null ) {
				ArrayList<HBItem> items = new ArrayList<HBItem>();
				items.addAll(brand.getItems(SmokeUtils.getDB(), true).values());
				Collections.sort(items);
				int count = 0;
				for ( HBItem item : items ) {
					if ( !item.isSellable() ) {
						continue;
					}
					if ( productTypeId == null || item.getProductTypeId().equals(productTypeId) ) {
						MAIN_FRAME.tableItems.addRow(item);
						if ( itemId != null && item.getId().equals(itemId) ) {
							rowNum = count;
						}
						count++;
					}
				}
			} else if ( brandId != null ) {
				JOptionPane.showMessageDialog(getActiveWindow(), "Could not locate brand. [ID="+brandId+"]");
			}
		}
		if ( rowNum > -1 ) {
			MAIN_FRAME.tableItems.setRowSelectionInterval(rowNum, rowNum);
		}
	}

    /**
     * Add an item to the purchase by passing in its itemId.
     *
     * @param itemId this is the item id to add to the purchase.
     */
    @Override
    public void addItemToPurchaseByItemId(int itemId) {
        // The item must exist and have a transaction SKU; the result of the lookup is used without
        // a null check.
        HBItem item = db.itemGetFromId(itemId);
        ItemSku sku = item.getTransactionSku(true);
        addItemToPurchase(sku);
    }

    /**
     * This method will disable or enable buttons depending on if a row is
     * selected.
     */
    public void toggleTabButtons() {
        // The SMS button also needs message sending to be available.
        boolean rowSelected = (MAIN_FRAME.tableTabs.getSelectedRow() >= 0);
        MAIN_FRAME.btnOpenTab.setEnabled(rowSelected);
        MAIN_FRAME.btnChangeTabNameDescription.setEnabled(rowSelected);
        MAIN_FRAME.btnViewTabNotes.setEnabled(rowSelected);
        MAIN_FRAME.btnDeleteTab.setEnabled(rowSelected);
        MAIN_FRAME.btnChangeTabOwner.setEnabled(rowSelected);
        MAIN_FRAME.btnPrintTabOnTabScreen.setEnabled(rowSelected);

        if (SMSReady.checkModuleMessageSending()) {
            MAIN_FRAME.btnSendSMSForTab.setEnabled(rowSelected);
        } else {
            MAIN_FRAME.btnSendSMSForTab.setEnabled(false);
        }
    }

    /**
     * This method will disable or enable buttons depending on if a row is
     * selected.
     */
    public void toggleItemButtons() {
        // Quantity and discount buttons follow the table's rule for the selected rows.
        boolean allowAdjustment = MAIN_FRAME.tableTransactionItems.allowIncreaseDecreaseDiscountForSelectedItems();

        MAIN_FRAME.btnRemoveItem.setEnabled(MAIN_FRAME.tableTransactionItems.getRowCount() >= 0);
        MAIN_FRAME.btnDecreaseQuantity.setEnabled(allowAdjustment);
        MAIN_FRAME.btnIncreaseQuantity.setEnabled(allowAdjustment);
        MAIN_FRAME.btnDiscountItem.setEnabled(allowAdjustment);
    }

    /**
     * This method will disable or enable the payment buttons depending on if a
     * row is selected.
     */
    public void togglePaymentButton() {
        // A retail card payment can be removed only when its entry mode is the first entry mode;
        // the menu text explains the refusal. Every other payment type can always be removed.
        int row = MAIN_FRAME.tablePayments.getSelectedRow();
        if (row > -1) {
            Payment payment = (Payment) MAIN_FRAME.tablePayments.getObject(row);
            if (payment instanceof PaymentCreditRetail) {
                PaymentCreditRetail pcd = (PaymentCreditRetail) payment;
                boolean enabled = false;
                if (pcd.getEntryMode().equals(CCPInput.ENTRY_MODES[0])) {
                    enabled = true;
                }

                MAIN_FRAME.btnRemovePayment.setEnabled(enabled);
                MAIN_FRAME.menuItemDeletePayment.setEnabled(enabled);
                if (!enabled) {
                    MAIN_FRAME.menuItemDeletePayment.setText("Remove Payment [Cannot remove Credit/Debit payment]");
                } else {
                    MAIN_FRAME.menuItemDeletePayment.setText("Remove Payment");
                }
            } else {
                MAIN_FRAME.btnRemovePayment.setEnabled(true);
                MAIN_FRAME.menuItemDeletePayment.setEnabled(true);
                MAIN_FRAME.menuItemDeletePayment.setText("Remove Payment");
            }
        } else {
            MAIN_FRAME.btnRemovePayment.setEnabled(false);
            MAIN_FRAME.menuItemDeletePayment.setEnabled(false);
        }
    }

    /**
     * This method will disable or enable hookah status buttons depending on if
     * a row is selected.
     */
    public void toggleHookahStatusButtons() {
        // Both hookah buttons need a selected row.
        MAIN_FRAME.btnHookahStatusActionTaken.setEnabled(MAIN_FRAME.tableHookahStatus.getSelectedRow() >= 0);
        MAIN_FRAME.btnHookahStatusOpenTab.setEnabled(MAIN_FRAME.tableHookahStatus.getSelectedRow() >= 0);
    }

    /**
     * This will end the session, shutting down the background threads.
     *
     * @param showWindow if this is true, then we will show the progress bar on
     * the screen while shutting down; otherwise the shutdown runs directly.
     */
    @Override
    public void endSession(boolean showWindow) {
        // Every thread reference goes into the container, including ones never built, which are
        // null.
        ThreadContainer tc = new ThreadContainer();
        tc.addThread(this.threadTransactionCostProfit);
        tc.addThread(this.threadSMSNotifier);
        tc.addThread(this.threadSMSButtonBlinker);
        tc.addThread(this.threadInstagram);
        tc.addThread(this.threadInstagramScheduler);
        tc.addThread(this.threadOnlineStoreOrderNotification);
        tc.addThread(this.threadTimedActions);
        tc.addThread(this.threadClock);
        tc.addThread(this.threadReporting);
        tc.addThread(this.threadCommission);
        tc.addThread(this.threadUpdateTitleAndCheckForUpdates);
        TaskShuttingDown task = new TaskShuttingDown(tc, null);

        // With a window, the shutdown task runs under a progress dialog; without one it runs on
        // the calling thread.
        if (showWindow) {
            DialogProgressBar d = new DialogProgressBar(null, task);
            d.setLocationRelativeTo(this.getActiveWindow());
            d.setVisible(true);
        } else {
            task.run();
        }
    }

    /**
     * Change the owner of the selected tab.
     */
    public void tabChangeOwner() {
        // Only the owner can do this, or an admin.
        HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
        // Hands the selected tab to a new owner. The signed-in user must own it or be an admin or
        // developer. The new owner signs in, becomes the active user, and is saved as the tab's
        // employee.
        if (hbo != null) {
            Tab tab = (Tab) hbo;

            HBUser userForTab = SystemAccess.getUserDontPromptToClockInOrCheckAnything(42);
            if (userForTab != null) {
                // If user is owner or an admin, change owner.
                if (!SystemAccess.userIsAdminOrDev(userForTab) && !tab.getEmployeeId().equals(userForTab.getId())) {
                    JOptionPane.showMessageDialog(this.getActiveWindow(), "This tab is owned by " + SMoKEMetaData.getUserById(tab.getEmployeeId()) + ".<br><br>"
                            + "That user must type in their password first.");
                } else {
                    JOptionPane.showMessageDialog(this.getActiveWindow(), "Tab was owned by " + userForTab.getEmpId() + ". Please enter new employee id password.");
                    HBUser newUser = SystemAccess.getUserDontPromptToClockInOrCheckAnything(42);
                    if (newUser != null) {
                        this.setActiveUser(newUser);
                        tab.setEmpId(newUser.getId());

                        // Update the owner.
                        db.changeTabOwner(tab.getId(), tab.getEmployeeId());
                        this.updateTabOrder();
                    } else {
                        JOptionPane.showMessageDialog(this.getActiveWindow(), "Could not locate a user with that password.");
                    }
                }
            }
        }
    }

    /**
     * Force an update on the hookah status table.
     */
    public void loadHookahStatus() {
        // Wakes the timed-actions thread, which refreshes the hookah table through
        // updateHookahStatus.
        this.threadTimedActions.trigger();
    }

    /**
     * Update the hookah status table with a new list of hookahs.
     *
     * @param status the list of hookahs that were gathered from the database
     * that are hookahs that are possibly opened, available for add-on, etc.
     */
    @Override
    public void updateHookahStatus(ArrayList<HookahStatus> status) {
        // Replaces every hookah row with the given list; nothing happens when the table doesn't
        // exist.
        if (MAIN_FRAME.tableHookahStatus != null) {
            MAIN_FRAME.tableHookahStatus.clear();
            for (HookahStatus s : status) {
                MAIN_FRAME.tableHookahStatus.addRow(s);
            }
        }
    }

    /**
     * Start the background threads.
     */
    private void startThreads() {
        // The social-media thread needs module 3 and the main station.
        if (ModuleFactory.allowModuleToBeUsed(3) && SmokeUtils.getStation().isMainStation()) {
            splash.setTask("Starting Instagram Module...");
            this.threadInstagram = new ThreadInstagram();
            Thread threadIG = new Thread(this.threadInstagram);
            threadIG.setName(ThreadInstagram.NAME);
            threadIG.start();
        }

        // These five were built in the constructor and are started here without names.
        Thread t1 = new Thread(this.threadTimedActions);
        t1.start();

        Thread t2 = new Thread(this.threadClock);
        t2.start();

        Thread t3 = new Thread(this.threadCommission);
        t3.start();

        Thread t4 = new Thread(this.threadUpdateTitleAndCheckForUpdates);
        t4.start();

        Thread t5 = new Thread(this.threadReporting);
        t5.start();

        // The scheduled poster only runs alongside the social-media thread.
        if (this.threadInstagram != null) {
            splash.setTask("Starting Instagram Scheduler Module...");

            // Post everything that is scheduled to post now to social media.
            this.threadInstagramScheduler = new ThreadInstagramScheduledPoster();
            Thread threadIGScheduler = new Thread(this.threadInstagramScheduler);
            threadIGScheduler.setName(ThreadInstagramScheduledPoster.NAME);
            threadIGScheduler.start();
        }

        if (ModuleFactory.allowModuleToBeUsed(10)) {
            splash.setTask("Starting Online Store Order Notification Module...");

            this.threadOnlineStoreOrderNotification = new ThreadOnlineStoreOrderNotification();
            Thread threadWSOrder = new Thread(this.threadOnlineStoreOrderNotification);
            threadWSOrder.setName(ThreadOnlineStoreOrderNotification.NAME);
            threadWSOrder.start();
        }

        // Without SMS sending, the tab and transaction SMS buttons are hidden.
        if (SMSReady.checkModuleMessageSending()) {
            splash.setTask("Starting SMS Module...");

            this.threadSMSNotifier = new ThreadSMSNotifier(this);
            Thread tSMSNotifier = new Thread(this.threadSMSNotifier);
            tSMSNotifier.setName(this.threadSMSNotifier.getThreadName());
            tSMSNotifier.start();
        } else {
            MAIN_FRAME.btnSendSMSForTab.setVisible(false);
            MAIN_FRAME.btnSendSMSForTransaction.setVisible(false);
        }

        // Start this regardless, it will simply tell you if there is a problem or not.
        this.threadSMSButtonBlinker = new ThreadSMSButtonBlinker(this);
        // The blinker runs in every case and drives the SMS button through updateSMSButton.
        Thread tSMSButtonBlinker = new Thread(this.threadSMSButtonBlinker);
        tSMSButtonBlinker.setName(this.threadSMSButtonBlinker.getThreadName());
        tSMSButtonBlinker.start();

        // Setup the initial status of the SMS button.
        SMSButtonVariables bv = SMSReady.getModuleStatusButtonVariables();
        // The SMS button's first state comes from the module status, and it is hidden for
        // industries not allowed SMS.
        if (SMSReady.isAllowedForIndustry()) {
            bv.log();
            MAIN_FRAME.btnViewCheckSMS.setVisible(bv.isVisible());
            MAIN_FRAME.btnViewCheckSMS.setText(bv.getButtonText());
            MAIN_FRAME.btnViewCheckSMS.setBackground(bv.getButtonColorOn());
            MAIN_FRAME.btnViewCheckSMS.setActionCommand(bv.getButtonActionCommand());
            LOGGER.info("MAIN_FRAME.btnViewCheckSMS.isVisible() -> " + MAIN_FRAME.btnViewCheckSMS.isVisible());
        } else {
            MAIN_FRAME.btnViewCheckSMS.setVisible(false);
        }

        // Start the thread to sync up transaction costs and profits.
        this.threadTransactionCostProfit = new ThreadUpdateCostProfitOnTransactions();
        Thread threadUpdateCostProfitOnTransactions = new Thread(this.threadTransactionCostProfit);
        threadUpdateCostProfitOnTransactions.setName(this.threadTransactionCostProfit.getThreadName());
        threadUpdateCostProfitOnTransactions.start();

        splash.setTask("Starting Background Modules...");
        // Called after every thread has started.
        SmokeUtils.sessionStart();
        splash.setTask("Background Modules All Started...");
    }

    /**
     * This is the method for when someone takes action on a hookah status and
     * selects the action taken button.
     */
    public void hookahActionTaken() {
        // Records an action on the selected hookah. Hookahs marked DONE or TAB can only be
        // ignored, after confirmation. Others take their next action. The row is saved and redrawn
        // in every case, then a refresh is triggered.
        HBObject hbo = MAIN_FRAME.tableHookahStatus.getSelectedObject();
        if (hbo != null) {
            HookahStatus hs = (HookahStatus) hbo;

            // A hookah that is done or on a tab can only be ignored, after confirmation.
            if (!hs.getAction().equals("DONE") && !hs.getAction().equals("TAB")) {
                hs.takeAction();
            } else {
                int response = JOptionPane.showConfirmDialog(MAIN_FRAME, "This hookah is done.\nAre you sure you want to ignore it?\nThey "
                        + "should have a new hookah or buy a cigar to remain.", "Are you sure?", JOptionPane.YES_NO_OPTION);
                if (response == JOptionPane.YES_OPTION) {
                    hs.setIgnore();
                }
            }

            hs.updateOrInsert(db);
            MAIN_FRAME.tableHookahStatus.updateSelectedRow(hs);
        }

        // Force an update of the hookah status table.
        this.threadTimedActions.trigger();
    }

    /**
     * This method will open a tab from the hookah status GUI screen.
     */
    public void tabOpenFromHookahStatus() {
        // Finds the tab whose id matches the selected hookah, selects it in the tab table and
        // opens it.
        HBObject hbo = MAIN_FRAME.tableHookahStatus.getSelectedObject();
        if (hbo != null) {
            HookahStatus hs = (HookahStatus) hbo;
            int tabId = hs.getTabId();
            for (int i = 0; i <= (MAIN_FRAME.tableTabs.getRowCount() - 1); i++) {
                Tab tab = (Tab) MAIN_FRAME.tableTabs.getObject(i);
                if (tab.getId().equals(tabId)) {
                    Utils.selectRow(MAIN_FRAME.tableTabs, i);
                    this.tabOpen();
                }
            }
        }
    }

    /**
     * This method will update the time for the time label on the GUI screen.
     * This is simply eye-candy.
     */
    @Override
    public void updateTime() {
        // Shows the time in 12-hour format with seconds.
        String time = Constants.TIME_FORMAT_TIME_12_HOUR_HHMMSS.format(System.currentTimeMillis());
        MAIN_FRAME.lblTime.setText(time);
    }

    @Override
    public void checkForForceUpdate() {
    }

    /**
     * This controls when the user clicks on the clock in / clock out button on
     * the main screen.
     *
     * @return this returns true if the user was able to clock in or out. False
     * if the action is cancelled or something else happens.
     */
    public boolean clockIn() {
        // The title is refreshed whether or not the clock-in succeeded.
        boolean success = SmokeUtils.clockIn();
        this.updateTitle(false);
        return success;
    }

    /**
     * This method will look at all sales employees that are still clocked in
     * and verify that the cigarSalesPerson and hookahBuilder are indeed still
     * available and clocked in.
     *
     * If their shift was complete they could be null and we would then change
     * the text on the menu area for them.
     */
    @Override
    public void checkDefaultSalesPersons() {
        // Clears the default humidor sales person and hookah builder when they are no longer
        // clocked in, and resets their menu labels. When sales are credited to the cashier, the
        // humidor person is always cleared. Label updates are skipped when there is no main frame.
        LinkedList<EmployeeHours> employees = db.getEmployeesClockedIn();
        boolean humidorPersonStillClockedIn = false;
        boolean hookahBuilderStillClockedIn = false;

        if (SMoKEMetaData.salesEmployeeUseEmployeeDoingTransaction()) {
            cigarSalesPerson = null;
        } else {
            if (cigarSalesPerson != null) {
                for (EmployeeHours eh : employees) {
                    if (eh.getUserId().equals(cigarSalesPerson.getId())) {
                        humidorPersonStillClockedIn = true;
                    }
                }
            }
        }

        if (hookahBuilder != null) {
            for (EmployeeHours eh : employees) {
                if (eh.getUserId().equals(hookahBuilder.getId())) {
                    hookahBuilderStillClockedIn = true;
                }
            }
        }

        // Also runs when no humidor person was set, so the label is reset either way.
        if (!humidorPersonStillClockedIn || cigarSalesPerson == null) {
            cigarSalesPerson = null;
            if (MAIN_FRAME != null) { // a station window without a register has no such menu
                MAIN_FRAME.mntmSetHumidorSalesPerson.setText("Change humidor sales person [no one selected]");
            }
        }

        if (!hookahBuilderStillClockedIn) {
            hookahBuilder = null;
            if (MAIN_FRAME != null) {
                MAIN_FRAME.mntmSetHookahBuilder.setText("Change hookah builder [no one selected]");
            }
        }
    }

    // The row keeps its old copy of the item, so the cashier is always told to remove and re-add
    // it to see changes.
    public void viewItemDetailsFromPurchaseTable() {
        TransactionItem item = MAIN_FRAME.tableTransactionItems.getSelectedItem();
        this.viewItemDetails(SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogItemDetails.class)),
                MAIN_FRAME, item.getItemId());

        // Let the user know that if they made changes then they need to remove and re-add.
        JOptionPane.showMessageDialog(this.getActiveWindow(), "Please remove the item and add it again to see the changes.");
    }

    // Only a saved item refreshes the list, reselecting that item.
    public void viewItemDetailsFromAvailableItemsTable() {
        HBObject hbo = MAIN_FRAME.tableItems.getSelectedObject();
        if (hbo != null) {
            HBItem item = (HBItem) hbo;
            HBViewedItemResults viewedItemResults = this.viewItemDetails(
                    SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogItemDetails.class)),
                    MAIN_FRAME, item.getId());
            item = viewedItemResults.getItemViewed();

            if (item != null) {
                // The user hit save, and we are not sure what they changed, so we just update this one itemId from the db via updateUI. Other items could have been changed as well but we are not sure.
                this.updateItemTable(item.getId());
                MAIN_FRAME.tableItems.updateUI();
            }
        }
    }

    /**
     * View the DialogItemDetails for this item id.
     *
     * @param u this is the user that is performing the action of viewing an
     * item's details.
     * @param parentWindow the GUI window that spawned this dialog.
     * @param itemId the item id to view and/or modify
     * @return this is the outcome of the dialog.
     */
    public static HBViewedItemResults viewItemDetails(HBUser u, Component parentWindow, int itemId) {
        // Opens the editor without choosing a SKU first.
        return viewItemDetails(u, parentWindow, itemId, null);
    }

    /**
     * View the DialogItemDetails for this item id.
     *
     * @param u this is the user that is performing the action of viewing an
     * item's details.
     * @param parentWindow the GUI window that spawned this dialog.
     * @param itemId the item id to view and/or modify
     * @param itemSkuId this is an optional ItemSku id to use for loading into
     * the GUI initially.
     * @return this is the outcome of the dialog.
     */
    public static HBViewedItemResults viewItemDetails(HBUser u, Component parentWindow, int itemId, Integer itemSkuId) {
        // Opens the item editor. A null user is asked for first. A user error is shown in a
        // message. The result's item is null and its saved flag false when nothing was saved.
        HBItem item = null;
        boolean newBrandActivated = false;
        try {
            if (u == null) {
                u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogItemDetails.class);
            }
            if (u != null) {
                // Determine if this item-sku was passed along.
                ItemSku isToLoad = null;
                if (itemSkuId != null) {
                    isToLoad = SmokeUtils.getDB().itemSkuGetFromId(itemSkuId);
                }

                DialogItemDetails d = new DialogItemDetails(u, true, itemId, isToLoad);
                d.setLocationRelativeTo(parentWindow);
                d.setVisible(true);
                item = d.getLastSavedItem();
                newBrandActivated = d.newBrandActivated();
            }
        } catch (ExceptionUser ex) {
            JOptionPane.showMessageDialog(parentWindow, ex.getMessage());
        }
        return new HBViewedItemResults(item, item != null, newBrandActivated);
    }

    /**
     * Show a popup message to the user.
     *
     * @param message this message will be popped up to the user.
     */
    public static void popupMessage(String message) {
        // A plain message with the title "Message" over the active window.
        JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), message, "Message", JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Add a Gratuity to the existing transaction.
     */
    public void addGratuity() {
        // Gratuity (-100) goes through addItemToPurchase, which opens the gratuity dialog.
        HBItem gratuityItemObject = db.itemGetFromId(-100);
        ItemSku itemSku = gratuityItemObject.getTransactionSku(true);
        addItemToPurchase(itemSku);

    }

    /**
     * Print all tabs and their details.
     */
    public void tabPrintAll() {
        // Setup the identity of the user during printing.
        HBUser oldUser = SystemAccess.getUserUseActiveUserButDontSetActiveUser(41);
        // Prints every open tab. Each tab is opened, printed and saved back, which also clears the
        // screen, and the earlier active user is restored at the end. No sale may be on screen,
        // since tabOpen then refuses and returns null totals.
        HBUser printerUser = SystemAccess.getUserDontPromptToClockInOrCheckAnything(41);
        this.setActiveUser(printerUser);

        LinkedList<Tab> tabs = db.loadOpenTabWithDetails(null, true, false, false);
        for (Tab tab : tabs) {
            // Open the tab.
            TransactionNumbers tn = this.tabOpen(printerUser, tab.getId());

            // Print the tab.
            this.tabPrint(tn);

            // Save the tab.
            this.tabSave();
        }

        // Restore the old user.
        this.setActiveUser(oldUser);
    }

    /**
     * This is a wrapper method so we can just call tabPrint() with no
     * arguments, it will take the current transaction table and build all this
     * stuff for us to call a print job.
     */
    public void tabPrint() {
        // Uses the totals of the sale on screen.
        this.tabPrint(this.updateTotal(false));
    }

    /**
     * This is for printing a packing list for a customer for only the current
     * list of items on the transaction table.
     */
    public void packingListPrint() {
        // Prints a packing list of the sale's rows; without an account, the account id passed is
        // null.
        HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(40);
        if (u != null) {
            LinkedList<ReceiptItem> receiptItems = this.getItemsOnCurrentTransactionForReceipt();
            Integer accountId = null;
            if (null != account) {
                accountId = account.getId();
            }
            ReceiptPackingList r = new ReceiptPackingList(new DateTime(), SmokeUtils.getDB().getAccountWithDetails(accountId), null, null, null, null, receiptItems, null, u);
            try {
                ReceiptPrinter.printX(r);
            } catch (ExceptionPrinterMissing e) {
                e.handle();
            }
        }
    }

	// Prints the sale on screen as a tab receipt. When a tab is open, its name, seat, card, id,
	// trace and account are printed. The local traceId shadows the field, so the field is not
	// changed. Serial numbers print only when confirmed.
	public void tabPrint(TransactionNumbers tn) {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(40);
		
		if (u != null) {	
			String tabName = null;
			String tabLocation = null;
			String tabCard = null;
			Integer traceId = null;
			Integer tabId = null;
			HBAccount accountForTab = null;
			
			if (tempTab != null) {
				tabName = tempTab.getTabName();
				tabLocation = tempTab.getTabLocationX();
				tabCard = tempTab.getCardForTab();
				traceId = tempTab.getTraceId();
				tabId = tempTab.getId();
				accountForTab = db.accountGetById(tempTab.getAccountId());	
			}

			TabReceipt r = new TabReceipt(new Timestamp(System.currentTimeMillis()), u, tn.getDiscount(), tn.getSalesTax(), tn.getRoundUpAmount(), tn.getTotal(), 
					accountForTab, tabName, tabLocation, tabCard, tabId, traceId);
			
			LinkedList<ReceiptItem> receiptItems = getItemsOnCurrentTransactionForReceipt();

			for (ReceiptItem receiptItem : receiptItems) {
				r.addItem(receiptItem);
			}

			try {
				if (r.containsAtleastOneSerialNumber()) {
					int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, "<html>1 or more items have Serial Numbers.<br><br>Do you want those printed on the receipt?", "Print Serial Numbers?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					if (fb == JOptionPane.YES_OPTION) {
						r.setPrintSerialNumbers();
					}
				}

				LOGGER.info("Printing Tab...");
				LOGGER.info(r);

				ReceiptPrinter.printX(r);
			} catch (ExceptionPrinterMissing e) {
				e.handle();
			}
		}
	}
	
	/**
	 * Item id -1 is labelled from the current account's name and id, and item id -2 from the gift
	 * card looked up by the card id in the item's notes. Both rename and annotate the
	 * TransactionItem itself before it is copied, so the table rows change as well; a -2 item
	 * gets its card id notes back after copying.
	 */
	private LinkedList<ReceiptItem> getItemsOnCurrentTransactionForReceipt() {
		LinkedList<ReceiptItem> items = new LinkedList<ReceiptItem>();

		for (TransactionItem item : MAIN_FRAME.tableTransactionItems.getItems()) {
			// item id -1 is a virtual gift card, -2 a gift card
			if (item.getItemId() == -1) {
				// Virtual gift card rows need the sale's account; the name is taken from it, not
				// from the row.
				String itemNotes = account.getFirstName() + " " + account.getLastName() + " - " + account.getId();

				item.setNotes(itemNotes);
				item.setItemName("Virtual Gift Card");

				items.add(new ReceiptItem(item));
			} else if (item.getItemId() == -2) {
				String giftCardId = item.getNotes();
				GiftCard giftCertificate = db.giftCardsGetById(giftCardId, true);
				String itemNotes = giftCertificate.getGiftCardId() + " - " + Constants.CURRENCY.format(item.getTotal());

				item.setNotes(itemNotes);
				item.setItemName("Gift Card");

				items.add(new ReceiptItem(item));
				// The card id is put back in the notes so completion and removal can still find
				// the card.
				item.setNotes(giftCardId);
			} else {
				items.add(new ReceiptItem(item));
			}
		}
		return items;
	}
	
	// Treats numeric input as an item id. Non-numeric input returns false quietly. The item must
	// have a SKU and be active and sellable; each refusal explains which condition failed.
	protected boolean addItemFromId(String input) {
		boolean success = false;

		try {
			int search = Integer.parseInt(input);

			HBItem item = db.itemGetFromId(search);

			if (null != item) {
				ItemSku itemSku = item.getTransactionSku(true);
				
				String s = "<br><br>Item: " + item.getName();
				
				if (itemSku != null) {
					s += "<br>Item Sku: " + itemSku.getPackagingTypeWithQuantity();
					
					if (item.isActive()) {
						if (item.isSellable()) {
							addItemToPurchase(itemSku);
							MAIN_FRAME.txtSearchBox.setText("");							
							success = true;
						} else {
							JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>" + "Item was found with this ID, but the item is set to not able to be sold.<br><br>Must mark Item as sellable before you can sell it." + s);
						}
					} else {
						JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>" + "Item was found with this ID, but is set to inactive.<br><br>Must activate the Item Sku before you can sell it." + s);
					}
				} else {
					JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>" + "Item was found with this ID, but there are no active Item Skus.<br><br>Must activate at least one Item Sku before you can sell it." + s);
				}
			}
		} catch (NumberFormatException e) {}
		
		return success;
	}
	
	// Handles text from the search box or a scanner. It is upper-cased, and a "[CR]" marker is
	// read as a carriage return. The text is tried as an item id, then as a barcode, then as a
	// search. "12345[CR]" gives input "12345" with the carriage-return flag set.
	public void addFromSkuOrSearch(String textInputted) {
		textInputted = textInputted.toUpperCase();
		
		boolean hadCarriageReturn = textInputted.contains("[CR]");
		String input = textInputted.replace("[CR]", "").trim();

		// An id is tried first, so a number that is both an item id and a barcode adds the item by
		// id.
		boolean foundItem = addItemFromId(input);
		
		if (!foundItem) {
			foundItem = addItemFromBarcode(input, hadCarriageReturn);
		}

		if (!foundItem) {
			Integer brandId = MAIN_FRAME.pItems.metaDataGetInteger(Constants.FIELD_BRAND_ID);
			int found = searchForItem(input, -1, brandId);
			
			// With no search results, only numeric input is reported as an unknown barcode.
			if (found == -1) {
				// only numeric input is treated as a scanned barcode
				try {
					Long.parseLong(input);
					Utils.showMessageError("No Item with this barcode!");
					PlaySound.playErrorSound();
				} catch (NumberFormatException e) {}
			}
		}
	}
	
	// Picks the default humidor sales person; with no selector given, one is asked for. A pick is
	// stored and shown in the menu label.
	public void setHumidorSalesPerson(HBUser userSelectingTheSalesPerson) {
		if (userSelectingTheSalesPerson == null) {
			userSelectingTheSalesPerson = SystemAccess.getUserUseActiveUserButDontSetActiveUser(26);
		}
		
		if (userSelectingTheSalesPerson != null) {
			HBUser newSalesPerson = SmokeUtils.selectEmployee(MAIN_FRAME, userSelectingTheSalesPerson, "Who would you like to set as the default humidor sales person?");
			
			if (newSalesPerson != null) {
				cigarSalesPerson = newSalesPerson;
				MAIN_FRAME.mntmSetHumidorSalesPerson.setText("Change humidor sales person [" + newSalesPerson + "]");		
			} else {
				MAIN_FRAME.mntmSetHumidorSalesPerson.setText("Change humidor sales person [no one selected]");		
			}		
		}
	}
	
	// Picks the default hookah builder after an access check; a pick is stored and shown in the
	// menu label.
	public void setHookahBuilder() {
		HBUser userSelecting = SystemAccess.getUserUseActiveUserButDontSetActiveUser(25);
		
		if (userSelecting != null) {
			HBUser newHookahBuilder = SmokeUtils.selectEmployee(MAIN_FRAME, userSelecting, "Who would you like to set as the default hookah builder?");
			
			if (newHookahBuilder != null) {
				hookahBuilder = newHookahBuilder;
				MAIN_FRAME.mntmSetHookahBuilder.setText("Change hookah builder [" + newHookahBuilder + "]");		
			} else {
				MAIN_FRAME.mntmSetHookahBuilder.setText("Change hookah builder [no one selected]");		
			}		
		}
	}

	// The tab is reloaded from the database by id before printing.
	public void printTabFromTabScreen() {
		HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
				
		if (hbo != null) {	
			Tab tab = (Tab) hbo;

			LinkedList<Tab> tabs = db.loadOpenTabWithDetails(tab.getId(), true, true, false);

			if (tabs.size() > 0) {
				tab = tabs.get(0);

				if (null != tab) {
					try {
						SmokeUtils.printTabX(tab);
					} catch (ExceptionPrinterMissing e) {
						e.handle();
					}
				}
			}
		}
	}

	// Static so dialogs can be placed without an instance.
	public static Component getActiveWindow() {
		return SmokeUtils.getActiveWindow();
	}
	
	// Runs only when a custom floor plan exists. Open tabs are loaded when none are given, and a
	// tab chosen on the plan is opened after a sign-in.
	public void loadTabFloorPlan(LinkedList<Tab> allTabs) {
		if (DialogFloorplan.isCustomAvailable()) {
			if (null == allTabs) {
				allTabs = db.loadOpenTabWithDetails(null, true, false, false);				
			}
			
			DialogFloorplan d = new DialogFloorplan(null, allTabs, false, this);
			d.setLocationRelativeTo(MainFunctionsTS.getActiveWindow());
			d.setVisible(true);

			Tab tab = d.getSelectedTab();
						
			if (null != tab) {
				HBUser u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(39);
				
				if (u != null) {
					tabOpen(u, tab.getId());		
				}
			}
		}
	}

	// Sets the user and account, then adds the membership item once per month through
	// addItemToPurchase, so each add goes through its usual prompts. The level must be active.
	@Override
	public void addMembership(HBUser u, HBAccount a, int membershipId, int months) {
		setActiveUser(u);
		setAccount(a);
		
		for (int i = 0; i < months; i++) {
			addItemToPurchaseByItemId(AccountLevels.getActiveAccountLevels().get(membershipId).getItemId());
		}		
	}
	
	// The login button is visible exactly when the item panels are hidden.
	protected void adjustVisibilityForSelectingItems(boolean visible) {
		MAIN_FRAME.mntmCurrentTransaction.setEnabled(visible);

		MAIN_FRAME.btnLogin.setVisible(!visible);
			
		MAIN_FRAME.lblSearchScanLabel.setVisible(visible);
		MAIN_FRAME.pItems.setVisible(visible);			
		MAIN_FRAME.spItems.setVisible(visible);

		MAIN_FRAME.btnMainMenu.setVisible(visible);
		MAIN_FRAME.lblCategory.setVisible(visible);
		MAIN_FRAME.spMainMenu.setVisible(visible);
		MAIN_FRAME.txtSearchBox.setVisible(visible);
		MAIN_FRAME.btnBackToBrands.setVisible(visible);

		for (Map.Entry<String, JScrollPane> sp : MAIN_FRAME.panels.entrySet()) {
			sp.getValue().setVisible(visible);	
		}
		
		// Showing the panels also returns the item area to the main menu.
		if (visible) {
			MAIN_FRAME.showMainMenu();
		}
	}
	
	// Starts a sale. A mandatory update blocks it, and the drawer check may ask to open the
	// drawer. Then a user signs in, a new trace begins, and the account finder may link an account
	// or return unpaid account items. Notices and surveys follow, then balance warnings and age
	// checks. A failed age check resets the user, birthday and account. Account items are added
	// when chosen.
	public void startTransactionSMSModule() {
		LOGGER.trace("START TRANSACTION -> UPDATE MENUS");

		if (checkForForcedUpdate()) {
			updateMenus(false);

			LOGGER.trace("START TRANSACTION -> CHECKING DRAWER STATUS");

			if (checkDrawerStatusBeforeStartingTransaction()) {
				LOGGER.trace("START TRANSACTION -> GETTING USER");
				boolean setActiveUser = true;
				boolean useActiveUserIfAlreadySet = false;
				boolean suppressClockedInNotification = false;
				boolean checkMessagesToDoListAndIssueReports = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_CHECK_MESSAGES_AT_START_OF_EACH_TRANSACTION");
				boolean forceToCheckMessagesToDoListAndIssueReports = false;
				HBUser u = SystemAccess.getUserAndSetActive(36, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);

				if (null != u) {
					LOGGER.trace("START TRANSACTION -> LET'S GOOOOO");
					// Creating the trace gives the id that every later step of the sale logs
					// under.
					Trace t = new Trace(u.getId());
					this.traceId = t.getId();
					
					// Enabling cancel also makes isTransactionInProcess true.
					MAIN_FRAME.btnCancelTransaction.setEnabled(true);
										
					LinkedList<TransactionItem> transactionItemsFromAccount = null;
					
					if (SmokeUtils.allowRewards()) {
						DialogAccountFinderSMS dialogAccountFinder = new DialogAccountFinderSMS(u, null, null, false);
						dialogAccountFinder.setAllowAccountTransactionsToBeSelected();
						dialogAccountFinder.setLocationRelativeTo(MainFunctionsTS.getActiveWindow());
						dialogAccountFinder.setVisible(true);
						setAccount(dialogAccountFinder.getAccount());
						// Items picked in the finder are added after the checks below.
						transactionItemsFromAccount = dialogAccountFinder.getTransactionItemsFromAccountToAdd();
					} else {
						SmokeUtils.showNoRewardsMessage();
					}
					
					if (account != null) {
						SmokeUtils.notifyOfCustomerInStore(account, "Transactions Started", null, null);
						
						if (account.getTransactionNote() != null && account.getTransactionNote().length() > 0) {
							Utils.showMessageWarning(MAIN_FRAME, "Transaction Note For Account", "SPECIAL NOTE FOR CUSTOMER: <br>" + account.getTransactionNote());
						}
					}
					
					checkSurveys(true);
					
					boolean proceed = true;
					
					// Balance warnings and age checks run only when no account items were picked.
					if (null == transactionItemsFromAccount) {
						if (account != null) {
							Utils.setWaitCursor(MAIN_FRAME);

							double virtualGiftCardBalance = account.getVirtualGiftCardBalance();
														
							if (account.getId() > 0) {
								long start = System.currentTimeMillis();	
								
								double amountOnHold = SmokeUtils.getOnHoldForAccountTotal(account.getId());
								
								Utils.printHowLongSince("GET AMOUNT ON HOLD", start);
								
								Utils.setDefaultCursor(MAIN_FRAME);

								// A negative virtual gift card balance is only reported here; the
								// sale still starts.
								if (virtualGiftCardBalance < 0) {
									JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>" 
											+ "Please notify " + account.getFirstName() + " that they<br>have a negative Virtual Gift Card balance of " + Constants.CURRENCY.format(virtualGiftCardBalance) + ".<br><br>Virtual Gift Cards can no longer be negative.<br><br>Must be settled prior to doing a new transaction.<br><br>Must add some money to the Virtual Gift Card to get<br>it to at least a zero balance.</html>");
								}

								// The customer's credit limit is shown next to the unpaid amount.
								if (amountOnHold > 0) {
									JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>" 
											+ account.getFirstName() + " has " + Constants.CURRENCY.format(amountOnHold) + " of items unpaid on their account.<br><br>Please notify " + account.getFirstName() + " of this balance!<br><br>If you don't notify them and someone else does in a future transaction, it seems odd to the customer.<br><br>" + account.getFirstName() + "'s credit limit is " + Constants.CURRENCY.format(account.getAccountOnHoldLimit()) + ".");
								}
							}
						}

						Utils.setDefaultCursor(MAIN_FRAME);						
						
						if (SMoKEMetaData.isAgeObtainFromAccount()) {
							if (birthday == null && account != null) {
								try {
									if (SmokeUtils.accountMeetsRequirementsToUseBirthday(account)) {
										// The account's birthday is used only when the account
										// meets the requirements; errors show only when a birthday
										// is required.
										setBirthday(account.getBirthday(u));									
									}
								} catch (Exception e) {
									if (SMoKEMetaData.requireBirthdayOnEveryTransaction()) {
										Utils.showMessageError(e);
									}
								}
							}
						}
							
						// Null checks only the per-sale age rule, with no item.
						proceed = checkIfAllowedToProceedWithAddingItemBasedOnBirthday(null);
					}

					if (!proceed) {
						if (null != birthday) {
							JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), birthday.getDisplayMessage());
						}

						setActiveUser(null);
						setBirthday(null);
						setAccount(null);
					} else {
						adjustVisibilityForSelectingItems(true);

						setActiveUser(u);
						// Sets the account again so its labels show after the checks.
						setAccount(account);

						LOGGER.info("STARTING TRANSACTION [TRACE ID:" + traceId + "]");
					}
										
					if (null != transactionItemsFromAccount) {
						addItemsToTransaction(u, transactionItemsFromAccount);												
					}
				}
			}
		}

	}
	
	// Counts down forced-update warnings each time a sale starts. With 5 allowed: the first call
	// leaves 4 and reads "warning #1, 4 more", and the fifth leaves 0 as the final warning. The
	// sixth blocks the sale, offering only Update Now. Choosing button 0 runs the updater; any
	// other choice shows how many warnings remain.
	private boolean checkForForcedUpdate() {
		boolean allowSystemToBeUsed = true;
		boolean forceMainStationUpdate = SmokeUtils.forceMainStationUpdate();
				
		if (forceMainStationUpdate) {
			warningsUntilForceIsMandatory--;
			
			String message = SMoKEMetaData.getSystemName() + " UPDATE IS REQUIRED!<br><br>";
			
			ArrayList<String> buttons = new ArrayList<String>();
			
			buttons.add("Update Now");
			
			if (warningsUntilForceIsMandatory > 0) {
				// 5 minus the remaining count gives the warning number, so 4 remaining reads as
				// warning #1.
				message += "This is warning #" + (5 - warningsUntilForceIsMandatory) + ". You will receive " + warningsUntilForceIsMandatory + " more warnings.<br><br>After those, the update will become mandatory.";
				message += "<br><br>";
				message += "Would you like to update now?";
				buttons.add("Update Later");
			} else if (warningsUntilForceIsMandatory == 0) {
				message += "This is warning #5 and your final warning!<br><br>After this transaction, the update will become mandatory.";
				message += "<br><br>";
				message += "Would you like to update now?";
				buttons.add("Update Later");
			} else {
				message += "5 warnings have been given.<br><br>This update is required and now mandatory.";
				allowSystemToBeUsed = false;
			}
			
			int fb = Utils.getUserResponseCustom(SmokeUtils.getActiveWindow(), "Update Now?", message, buttons, 0);

			if (fb == 0) {
				MiscFunctions.updateSolvitorBAE(null, this);
			} else {
				String messageDoLater = "Again, you will be forced to update after " + warningsUntilForceIsMandatory + " more warnings!<br><br>To update later, go to the 'Help' menu and select 'Update " + SMoKEMetaData.getSystemName() + "...'";
				
				Utils.showMessageInformation(messageDoLater);
			}
		}
		
		return allowSystemToBeUsed;
	}

  private void checkSurveys(boolean startOfTransaction) {

    // Asks the survey questions for this point of the sale. With an account, answers given earlier
    // in the sale are attached to it, along with any tag links. A question is skipped when it is
    // for accounts only and none is linked, or when the tab, the account or this sale already
    // answered it. New answers are saved and tagged, and are kept in the map only when neither
    // account nor tab exists, so they can be linked later.
    HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(51);
    if (u != null) {
      Integer accountId = null;
      Integer tabId = null;

      if (account != null) {
        accountId = account.getId();

        //Handle any surveys saved for this transaction that we now have the accountId on.
        for (SurveyResult sr : surveyResultIdsSavedForThisTransaction.values()) {
          // Only answers saved before an account was known are updated here.
          if (sr.getAccountId() == null) {
            sr.setAccountId(accountId);
            db.surveyResultUpdateWithAccountId(sr.getId(), accountId);

            SurveyOption so = db.surveyOptionGetForSurveyOptionId(sr.getSurveyOptionId());
            if (so.getTagId() != null) {
              TagLink tl = new TagLink(accountId, so.getTagId());
              tl.updateOrInsert(db);
            }
          }
        }
      }
      if (tempTab != null) {
        tabId = tempTab.getId();
      }

      //Handle current surveys/questions.
      for (SurveyQuestion sq : SMoKEMetaData.getSurveys(startOfTransaction)) {
        boolean alreadyHaveResult = false;
        if (sq.isOnlyAskAccounts() && account == null) {
          alreadyHaveResult = true;
        }

        if (!alreadyHaveResult && tabId != null) {
          alreadyHaveResult = null != db.surveyResultGetForTabId(tabId, sq.getId());
        }

        if (!alreadyHaveResult) {
          // With no account, null is passed as the account id.
          Integer surveyResultForAccount = db.surveyResultGetForAccountForSurvey(accountId, sq.getId());
          if (surveyResultForAccount != null) {
            alreadyHaveResult = true;
          }
        }

        if (!alreadyHaveResult && surveyResultIdsSavedForThisTransaction.containsKey(sq.getId())) {
          alreadyHaveResult = true;
        }

        if (!alreadyHaveResult) {
          DialogSelectOption d = new DialogSelectOption(u, sq.getName(), sq.getQuestion(), sq.getOptionsMap(), sq.includeOther(), true);
          d.setLocationRelativeTo(getActiveWindow());
          d.setVisible(true);
          if (d.getSelectedOption() != null) {
            SurveyResult sr = new SurveyResult(null, sq.getId(), d.getSelectedOption(), d.getOtherReason(), accountId, tabId, u.getId());
            int surveyResultId = db.surveyResultInsert(sr);
            sr.setId(surveyResultId);

            if (accountId != null) {
              SurveyOption so = sq.getOptions().get(d.getSelectedOption());
              if (so.getTagId() != null) {
                TagLink tl = new TagLink(accountId, so.getTagId());
                tl.updateOrInsert(db);
              }
            }
            // Answers tied to an account or tab are found again through those; only untied ones
            // need the map.
            if (accountId == null && tabId == null) {
              surveyResultIdsSavedForThisTransaction.put(sr.getSurveyId(), sr);
            }
          }
        }
      }
    }
  }

  public void printCustomReceiptLabel() {
    JOptionPane.showMessageDialog(getActiveWindow(), "Not implemented yet.");

    boolean proceed = false;
    if (proceed) {

      HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogCouponApply.class));
      try {
        DialogTextInput dText = new DialogTextInput(u, "Text?", "What do you want it to say?", null);
        dText.setLocationRelativeTo(getActiveWindow());
        dText.setVisible(true);
        String text = dText.getText();
        if (text != null) {

          DialogIntegerInput d = new DialogIntegerInput(u, "How many do you want to print?");
          d.setLocationRelativeTo(getActiveWindow());
          d.setVisible(true);
          Integer i = d.getInputtedInteger();
          if (i != null) {

            JOptionPane.showMessageDialog(getActiveWindow(), "Not implemented yet.");
          }
        }
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(getActiveWindow(), ex.getMessage());
      }
    }
  }

  // Applies one coupon. A coupon already on the sale blocks another. The coupon dialog may change
  // the account. Dollar coupons (type 1) add a negative line worth up to the value of eligible
  // items. Percentage coupons discount every valid row (type 0) or the cheapest single-unit valid
  // row (type 2). Applied coupons add a -99 row with the code in its notes.
  public void applyCoupon() {
    boolean hasCoupon = MAIN_FRAME.tableTransactionItems.hasCoupon();
    if (hasCoupon) {
      JOptionPane.showMessageDialog(getActiveWindow(), "Only 1 coupon allowed per transaction.");
    } else {

      HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogCouponApply.class));
      if (u != null) {
        TransactionNumbers tn = updateTotal(false);
        DialogCouponApply d = new DialogCouponApply(u, tn.getTotal(), account, MAIN_FRAME.tableTransactionItems.getProductTypesOnTransaction());
        d.setLocationRelativeTo(getActiveWindow());
        d.setVisible(true);

        Coupon c = d.getCoupon();
        setAccount(d.getAccount());

        if (c != null) {

          String couponText = "";

          //Add a new generic item for the coupon.
          HBItem itemCouponMaster = db.itemGetFromId(-99);
          ItemSku itemSkuCoupon = itemCouponMaster.getTransactionSku(true);
          // The coupon row is made from item -99's SKU; other code finds coupons by that id and by
          // the code in the notes.
          TransactionItem itemCoupon = TransactionItem.createTransactionItem(itemSkuCoupon, u.getId(), taxExemptTransactionDetails != null, null);

          double couponValue = 0;
          String reasonNotApplied = "";

          if (c.getDiscountType() == 1) {
            //Discount: $ Amount Off Coupon
            //Actual Discount: Lowest Of: Total Items Coupon is Valid For, Coupon Value.
            //If coupon allows other discounts, then discount is lowest of: Total Items Coupon is Valid For + Total Items Coupon is Valid For that are already discounted, Coupon Value.

            couponValue = c.getDiscount();
            double valueOfItemsValidOnCoupon = 0;
            double valueOfItemsValidOnCouponAlreadyDiscounted = 0;
            boolean invalidItems = false;

            for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
              TransactionItem item = e.getValue();
              // Undiscounted rows count at retail times quantity; rows already discounted count at
              // their line total.
              if (c.itemIsValid(item)) {
                if (item.getDiscountPercentage() == 0) {
                  valueOfItemsValidOnCoupon += Utils.round(item.getItemRetail() * item.getQuantity());
                } else {
                  valueOfItemsValidOnCouponAlreadyDiscounted += item.getTotal();
                }
              } else {
                invalidItems = true;
              }
            }
            if (invalidItems) {
              reasonNotApplied = c.getValidForString() + reasonNotApplied;
            }
            boolean minimumMet = true;
            // The minimum compares with the current total, discounts included.
            if (c.getRequiredTransactionAmount() != null && c.getRequiredTransactionAmount() > 0) {
              if (c.getRequiredTransactionAmount() > tn.getTotal()) {
                minimumMet = false;
              }
            }
            // A 10.00 coupon on 6.00 of eligible undiscounted items applies 6.00 when other
            // discounts are not allowed.
            if (minimumMet) {
              if (c.allowOtherDiscounts()) {
                double total = valueOfItemsValidOnCoupon + valueOfItemsValidOnCouponAlreadyDiscounted;
                if (total < couponValue) {
                  couponValue = total;
                }
                reasonNotApplied += "<br>Coupon allows other discounts, but there are no items valid with this coupon.";
              } else {
                if (valueOfItemsValidOnCoupon < couponValue) {
                  couponValue = valueOfItemsValidOnCoupon;
                }
                reasonNotApplied += "<br>Coupon not valid on items with discounts.";
              }
            } else {
              couponValue = 0;
              reasonNotApplied += "<br>Coupon requires a minimum transaction amount of " + Constants.CURRENCY.format(c.getRequiredTransactionAmount()) + ".";
            }
            if (couponValue > 0) {
              //Add line item for coupon.
              itemCoupon.setItemName(c.getCode() + " - COUPON - " + Constants.CURRENCY.format(c.getDiscount()) + " off [" + Constants.CURRENCY.format(couponValue) + " applied]");
              // The value is stored as a negative price, so the line lowers the total.
              itemCoupon.setItemSkuRetail(couponValue * -1);

              String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM COUPON", "$", 0.0, 0.0, itemCoupon.getItemName());
              itemCoupon.setDiscountReason(dTag);
              LOGGER.trace("DISCOUNT ADJUSTED: " + dTag + " | ITEM: " + itemCoupon.getItemName());
              itemCoupon.setNotes(c.getCode());

              MAIN_FRAME.tableTransactionItems.addItem("Add Coupon", itemCoupon);

              updateTotal(false);

              // Disabling the button keeps a second coupon from being applied.
              MAIN_FRAME.btnApplyCoupon.setEnabled(false);
            } else {
              JOptionPane.showMessageDialog(getActiveWindow(), "<html>'" + c.getCode() + "' Coupon Code not applied!<br>" + reasonNotApplied);
            }

          } else if (c.getDiscountType() == 0) {
            //Discount: % Amount Off Coupon
            //Actual Discount: Sum Discount Applied To ALL Valid Items
            couponText = c.getCode() + " - COUPON - " + Constants.PERCENTAGE.format(c.getDiscount()) + " off";

            boolean minimumMet = true;
            if (c.getRequiredTransactionAmount() != null && c.getRequiredTransactionAmount() > 0) {
              if (c.getRequiredTransactionAmount() > tn.getTotal()) {
                minimumMet = false;
                reasonNotApplied = "Coupon requires a minimum transaction amount of " + Constants.CURRENCY.format(c.getRequiredTransactionAmount()) + ".";
              }
            }
            if (minimumMet) {

              boolean maxDiscountOccurred = false;

              //If not allowing other discounts, set all discounts to 0 before applying coupon.
              if (!c.allowOtherDiscounts()) {
                // Removes every discount first when the coupon forbids combining.
                for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
                  TransactionItem item = e.getValue();
                  Integer row = e.getKey();
                  item.setDiscountPercentage(0.0);
                  updateLineItem(row, item);
                }
                updateTotal(false);
              }

              boolean invalidItems = false;
              for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
                if (!maxDiscountOccurred) {
                  TransactionItem item = e.getValue();
                  Integer row = e.getKey();

                  // Each valid row gets the coupon's fraction, and the discount dollars are added
                  // to the coupon value.
                  if (c.itemIsValid(item)) {
                    double discountForItem = c.getDiscount();
                    item.setDiscountPercentage(discountForItem);
                    couponValue += item.getDiscountDollars();
                    String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM COUPON", "%", discountForItem, discountForItem, couponText);
                    item.setDiscountReason(dTag);
                    LOGGER.trace("DISCOUNT ADJUSTED: " + dTag + " | ITEM: " + item.getItemName());

                    updateLineItem(row, item);
                    tn = updateTotal(false);

                    if (c.getDiscountMaximum() != null) {
                    }
                    if (maxDiscountOccurred) {
                      reasonNotApplied += "<br>Max discount of " + Constants.CURRENCY.format(c.getDiscountMaximum()) + " was reached for coupon.";
                    }

                  } else {
                    invalidItems = true;
                  }
                }
              }
              if (invalidItems) {
                reasonNotApplied = c.getValidForString() + reasonNotApplied;
              }
            }
            if (couponValue < 0.0) {
              //Add coupon discount line item.
              itemCoupon.setItemName(couponText + " [" + Constants.CURRENCY.format(couponValue) + " applied]");
              itemCoupon.setSalesEmployeeId(u.getId());
              String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM COUPON", "%", 0.0, 0.0, c.getCode());
              itemCoupon.setDiscountReason(dTag);
              LOGGER.trace("COUPON APPLIED: " + dTag + " | COUPON: " + c.getCode());
              itemCoupon.setNotes(c.getCode());

              MAIN_FRAME.tableTransactionItems.addItem("apply coupon", itemCoupon);

              updateTotal(false);

              MAIN_FRAME.btnApplyCoupon.setEnabled(false);
            } else {
              JOptionPane.showMessageDialog(getActiveWindow(), "<html>'" + c.getCode() + "' Coupon Code not applied!<br>" + reasonNotApplied);
            }

          } else if (c.getDiscountType() == 2) {
            //Discount: % Amount Off Coupon
            //Actual Discount: Applied to the lowest priced valid item with a quantity of 1
            couponText = c.getCode() + " - COUPON - " + Constants.PERCENTAGE.format(c.getDiscount()) + " off";

            boolean minimumMet = true;
            if (c.getRequiredTransactionAmount() != null && c.getRequiredTransactionAmount() > 0) {
              if (c.getRequiredTransactionAmount() > tn.getTotal()) {
                minimumMet = false;
                reasonNotApplied = "Coupon requires a minimum transaction amount of " + Constants.CURRENCY.format(c.getRequiredTransactionAmount()) + ".";
              }
            }
            if (minimumMet) {

              boolean maxDiscountOccurred = false;

              //If not allowing other discounts, set all discounts to 0 before applying coupon.
              if (!c.allowOtherDiscounts()) {
                for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
                  TransactionItem item = e.getValue();
                  Integer row = e.getKey();
                  item.setDiscountPercentage(0.0);
                  updateLineItem(row, item);
                }
                updateTotal(false);
              }

              //Determine valid item with lowest price.
              Integer rowToDiscount = null;
              // Starts from a large number so any real price is lower; between 8.00 and 5.00 valid
              // single-unit rows, the 5.00 row wins.
              double lowest = 1000000;
              for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
                TransactionItem item = e.getValue();
                Integer row = e.getKey();
                if (c.itemIsValid(item) && item.getQuantity() == 1) {
                  if (item.getItemRetail() < lowest) {
                    rowToDiscount = row;
                    lowest = item.getItemRetail();
                  }
                }
              }

              //Apply discount to selected item.
              boolean invalidItems = false;
              if (rowToDiscount != null) {
                for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
                  if (!maxDiscountOccurred) {
                    TransactionItem item = e.getValue();
                    Integer row = e.getKey();

                    if (row == rowToDiscount) {
                      double discountForItem = c.getDiscount();
                      item.setDiscountPercentage(discountForItem);
                      couponValue += item.getDiscountDollars();
                      String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM COUPON", "%", discountForItem, discountForItem, couponText);
                      item.setDiscountReason(dTag);
                      LOGGER.trace("DISCOUNT ADJUSTED: " + dTag + " | ITEM: " + item.getItemName());

                      updateLineItem(row, item);
                      tn = updateTotal(false);

                      // tn is refreshed after this item was discounted and after each step in the
                      // loop below, so the maximum check sees the effect of each 1% step.
                      if (c.getDiscountMaximum() != null && tn.getDiscount() > c.getDiscountMaximum()) {
                        // Lowers the discount one percent at a time until the sale's discount is
                        // within the maximum or reaches zero. A 10.00 item at 30% against a 2.00
                        // maximum steps down to 20%, assuming no other discounts.
                        while (true) {
                          if (tn.getDiscount() > c.getDiscountMaximum() && discountForItem > 0) {
                            //... Adjust discount...
                            maxDiscountOccurred = true;

                            //Reduces discount by 1% at a time.
                            discountForItem = Math.max(0.0, discountForItem - 0.01);
                            item.setDiscountPercentage(discountForItem);
                            updateLineItem(row, item);
                            tn = updateTotal(false);
                          } else {
                            break;
                          }
                        }
                      }
                      if (maxDiscountOccurred) {
                        reasonNotApplied += "<br>Max discount of " + Constants.CURRENCY.format(c.getDiscountMaximum()) + " was reached for coupon.";
                      }
                    } else {
                      invalidItems = true;
                    }
                  }
                }
              }
              if (invalidItems) {
                reasonNotApplied = c.getValidForString() + reasonNotApplied;
              }
            }
            if (couponValue < 0.0) {
              //Add coupon discount line item.
              itemCoupon.setItemName(couponText + " [" + Constants.CURRENCY.format(couponValue) + " applied]");
              itemCoupon.setSalesEmployeeId(u.getId());
              String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM COUPON", "%", 0.0, 0.0, c.getCode());
              itemCoupon.setDiscountReason(dTag);
              LOGGER.trace("COUPON APPLIED: " + dTag + " | COUPON: " + c.getCode());
              itemCoupon.setNotes(c.getCode());

              MAIN_FRAME.tableTransactionItems.addItem("apply coupon", itemCoupon);

              updateTotal(false);

              MAIN_FRAME.btnApplyCoupon.setEnabled(false);
            } else {
              JOptionPane.showMessageDialog(getActiveWindow(), "<html>'" + c.getCode() + "' Coupon Code not applied!<br>" + reasonNotApplied);
            }

          }
        }
      }
    }
  }

  // Editing needs a signed-in user with access; the tab list is refreshed afterwards.
  public void changeTabDetailsGetTab() {
    HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
    if (hbo != null) {
      HBUser u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(37);
      if (null != u) {
        Tab tab = (Tab) hbo;
        changeTabDetails(u, tab);
        updateTabOrder();
      }
    } else {
      JOptionPane.showMessageDialog(getActiveWindow(), "Must select a tab.");
    }
  }

  // A tab without an account has no one to text.
  public void sendSMSForTab() {
    HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
    if (hbo != null) {
      Tab tab = (Tab) hbo;
      if (tab.getAccountId() != null) {
        sendSMS(null, tab.getAccountId());
      } else {
        JOptionPane.showMessageDialog(getActiveWindow(), "No account associated with tab.");
      }
    } else {
      JOptionPane.showMessageDialog(getActiveWindow(), "Must select a tab.");
    }
  }

  // The tab list is refreshed after the notes dialog closes.
  public void viewTabNotes() {
    HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
    if (hbo != null) {
      Tab tab = (Tab) hbo;
      viewTabNotes(null, tab);
      updateTabOrder();
    } else {
      JOptionPane.showMessageDialog(getActiveWindow(), "Must select a tab.");
    }
  }

  // Viewing needs view access, and editing needs add access. The text is written back and saved
  // every time, with empty text stored as null.
  @Override
  public void viewTabNotes(HBUser u, Tab tab) {

    if (u == null) {
      u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(AC.AC_TRANSACTION_TAB_NOTES_VIEW);
    }
    if (null != u && SystemAccess.checkAndProcessFailure(AC.AC_TRANSACTION_TAB_NOTES_VIEW, u)) {
      boolean editable = SystemAccess.allowed(AC.AC_TRANSACTION_TAB_NOTES_ADD, u).isTrue();
      DialogTextInput d = new DialogTextInput(u, "Tab Notes", "Notes for Tab", tab.getNotes(), editable);
      d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
      d.setVisible(true);
      String notes = d.getTextReturnNullIfEmpty();
      tab.setNotes(notes);
      tab.updateOrInsert(db);
    }
  }

  // Weather is fetched only with internet and when tracking is on; the label is refreshed either
  // way.
  @Override
  public void weatherUpdate() {
    if (SmokeUtils.isConnectedToInternet()) {
      LOGGER.info("UPDATING WEATHER...");

      if (SMoKEMetaData.trackWeather()) {
        LatLong ll = SMoKEMetaData.getLatLong();
        Weather weather = Utils.getWeatherOfLatLong(ll);
        SmokeUtils.weatherSet(weather);
      }
    }
    updateWeatherLabel();
  }

	// With no weather stored the label reads as disabled; otherwise it shows temperature, humidity
	// and an icon from the weather's image address.
	private void updateWeatherLabel() {
		if (MAIN_FRAME != null) {
			Weather weather = SmokeUtils.weatherGet();
			String weatherLabel  = "<html>No Internet<br>Connection.</html>";

			if (null != weather) {
			    weatherLabel = "<html>TEMP: " + weather.getTemp() + "\u00B0<br>HUMIDITY: " + weather.getHumidity() + "%</html>";
			    try {

			        ImageIcon picture = new ImageIcon(new URL(weather.getImage()));
			        MAIN_FRAME.lblWeatherIcon.setIcon(picture);
			    } catch (MalformedURLException e) {
			        e.printStackTrace();
			    }
			} else {
				weatherLabel = "<html><center>Weather Module<br>Disabled</html>";
			}

				
			MAIN_FRAME.lblWeather.setText(weatherLabel);
		}
	}
	
	// AGE_LABEL stays empty until setupAgeLabel has run.
	public void resetAgeLabel() {
		MAIN_FRAME.lblDatesForId.setText(AGE_LABEL);
		MAIN_FRAME.lblBirthdayLabel.setVisible(false);
		MAIN_FRAME.lblBirthday.setText("");
		
	}
	
	// Shows the customer's age and a yes/no line for each configured age restriction. With a
	// restriction of 21 and an age of 19, that line is red NO. The account's first name is used
	// when an account is set, so callers that set the birthday first see "Customer".
	public void setBirthday(IDScanResult birthday) {
		this.birthday = birthday;
		if (null != this.birthday) {
			String s = "<html><center>";
			if (account != null) {
				s += account.getFirstName();
			} else {
				s += "Customer"; 
			}
			s +=" is " + this.birthday.getAge() + "<br>";
			if (SMoKEMetaData.getAgeRestriction1Age() != null) {
				if (this.birthday.getAge() >= SMoKEMetaData.getAgeRestriction1Age()) {
					s += "<span style=\"color:green;\">  " + SMoKEMetaData.getAgeRestriction1Title() + ": YES</span>";
				} else {
					s += "<span style=\"color:red;\">  " + SMoKEMetaData.getAgeRestriction1Title() + ": NO</span>";
				}
			}
			if (SMoKEMetaData.getAgeRestriction2Age() != null) {
				if (this.birthday.getAge() >= SMoKEMetaData.getAgeRestriction2Age()) {
					s += "<span style=\"color:white;\"> | </span><span style=\"color:green;\">" + SMoKEMetaData.getAgeRestriction2Title() + ": YES</span>";
				} else {
					s += "<span style=\"color:white;\"> | </span><span style=\"color:red;\">" + SMoKEMetaData.getAgeRestriction2Title() + ": NO</span>";
				}
			}
			s += "</html>";
			MAIN_FRAME.lblDatesForId.setText(s);
			MAIN_FRAME.lblBirthday.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(this.birthday.getDateTime().getMillis()));
			MAIN_FRAME.lblBirthdayLabel.setVisible(true);
		} else {
			resetAgeLabel();
		}
		
	}
	
	// Builds the default age label once and shows it.
	public void setupAgeLabel() {
		AGE_LABEL = SmokeUtils.buildAgeLabel();
		resetAgeLabel();
	}
	
	// Cancels the sale. With no items, the trace is deleted and the screen cleared. Otherwise a
	// user and a reason are required. An open tab is closed as cancelled and saved. Gift card rows
	// are deleted from the on-tab table, a cancel entry is logged, and the screen is cleared.
	public void cancelTransaction() {
		Integer traceIdForCancel = traceId;
		if (MAIN_FRAME.tableTransactionItems.getRowCount() == 0) {
			//clear trace so it goes away, but it is not cancelled.
			if (traceIdForCancel != null) {
				Trace trace = db.getTrace(traceIdForCancel);
				trace.delete(db);
			}
			clearTransaction();
		} else {
			HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(24);
			if (u != null) {
				String input = JOptionPane.showInputDialog(
				                    MAIN_FRAME,
				                    "Why are you canceling this transaction?", 
				                    "Reason needed to cancel.", 
				                    JOptionPane.WARNING_MESSAGE);
				if (input != null && input.length() > 0)  {
					// The total is read from the screen, which reflects the last updateTotal.
					Double transactionTotal = getTransactionTotalFromTextBox_USE_ONLY_AFTER_UPDATE_TOTALS_IS_CALLED();
					if (tempTab != null) {
						traceId = Trace.insertLog(traceIdForCancel, TraceLog.CODE_TAB_CLOSED_ILLEGALLY, u.getId(), "Tab closed due to canceled transaction.", transactionTotal, "Reason: " + input);
						db.closeTabIllegally(tempTab.getId());
						tabSave();
					}
					//clear gift cards from on tab
					for (int row = 0; row < MAIN_FRAME.tableTransactionItems.getRowCount(); row++) {
						TransactionItem ti = (TransactionItem) MAIN_FRAME.tableTransactionItems.getObject(row);
						if (ti.getItemId().intValue() == -2) {
							db.deleteGiftCardFromOnTabTable(ti.getNotes());
						}
					}
					Trace.insertLog(traceIdForCancel, TraceLog.CODE_TRANSACTION_CANCELED, u.getId(), "", transactionTotal, input);
					clearTransaction();
				}
			}
		}
	}
	
	// Parses the total field; returns null when the text can't be converted.
	private Double getTransactionTotalFromTextBox_USE_ONLY_AFTER_UPDATE_TOTALS_IS_CALLED() {
		Double t = null;
		try {
			t = Utils.convertCurrencyToDouble(MAIN_FRAME.txtTotal.getText(), false);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
		}
		
		return t;
	}
	
	public void mainFrameMinimized() {
	}
	
	// Opens the punch card viewer for the current reporting day.
	public void viewPunchcards() {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogPunchcards.class));
		if (u != null) {
			DialogPunchcards d = new DialogPunchcards(u, SmokeUtils.getDayForReporting(), null, null);
			d.setLocationRelativeTo(getActiveWindow());
			d.setVisible(true);
		}
	}	
	
	// Sets or clears the sale's tax-exempt details. When the reference type is 0, the details'
	// account is linked. Totals are recomputed, since tax depends on the exempt flag.
	public void makeTaxExempt() {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogTaxExemptOrganizationForTransaction.class));
		if (u != null) {
			DialogTaxExemptOrganizationForTransaction d = new DialogTaxExemptOrganizationForTransaction(u, taxExemptTransactionDetails, account);
			d.setLocationRelativeTo(getActiveWindow());
			d.setVisible(true);
			TaxExemptTransactionDetails tetd = d.getTaxExemptTransactionDetails();
			if (d.wasCleared()) {
				taxExemptTransactionDetails = null;
			} else if (tetd != null) {
				taxExemptTransactionDetails = tetd;
				if (taxExemptTransactionDetails.getReferenceType().equals(0)) {
					try {
						this.setAccount(taxExemptTransactionDetails.getReferenceAccount());
					} catch (ExceptionSmokeBasic e) {
						e.printStackTrace();
					}
				}
			}
			updateTotal(false);
		}
	}

	// Counts payment rows, including ones loaded from a tab.
	@Override
	public int getPaymentCount() {
		return MAIN_FRAME.tablePayments.getRowCount();
	}
	
	/*************************************************************************************************************
	 *                                                                                                           *
	 *                                  Add Items to Transaction                                                 *
	 *                                                                                                           *
	 *************************************************************************************************************/
	
	@Override
	public TransactionNumbers addItemsToTransaction(HBUser u, LinkedList<TransactionItem> itemsToAddToTransaction) {		
		// Each item is marked as an account item before it is added, which blocks edits and keeps
		// it off tabs.
		for (TransactionItem item : itemsToAddToTransaction) {
			item.setAccountItem();
			addItemToTransactionTable(6171, u, item);
		}
		TransactionNumbers tn = updateTotal(false);
		if (MAIN_FRAME.tableTransactionItems.getRowCount() > 0) {
			MAIN_FRAME.btnPrintTab.setEnabled(true);
			MAIN_FRAME.btnPrintPackingList.setEnabled(true);
			MAIN_FRAME.btnStartTab.setEnabled(true);
			MAIN_FRAME.btnAddPayment.setEnabled(true);
			MAIN_FRAME.btnApplyCoupon.setEnabled(true);
			Utils.selectLastRow(MAIN_FRAME.tableTransactionItems);
		}
		return tn;
	}
	
	// Sends selection events by table type; selecting a row in the item list adds that item to the
	// sale.
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == TransactionItem.MDI_TRANSACTION_LINE_ITEM_NO_BRAND_NO_DATE) {	
			toggleItemButtons();
		} else if (table.getMetaDataIndex() == Payment.MDI_BASIC) {
			togglePaymentButton();
		} else if (table.getMetaDataIndex() == Tab.MDI_BASIC) {
			toggleTabButtons();
		} else if (table.getMetaDataIndex() == HookahStatus.MDI_BASIC) {
			toggleHookahStatusButtons();
		} else if (table.getMetaDataIndex() == HBItem.MDI_ITEM_NAME_COST) {
			addItemToPurchaseFromTableClick(table);
		}
	}
	
	// Ids of the account items already rung up, used to hide them in the unpaid-items viewer.
	@Override
	public HashSet<Integer> getAccountItemsAlreadyOnTransactionIds() {
		return MAIN_FRAME.tableTransactionItems.getItemIds(true);
	}

	// Totals of the account items on screen, which updateItemsOnHoldBalanceLabel subtracts from
	// the on-hold amount.
	@Override
	public TransactionNumbers getAccountItemsAlreadyOnTransactionTransactionNumbers() {
		return MAIN_FRAME.tableTransactionItems.getAccountItemsAlreadyOnTransactionTransactionNumbers(taxExemptTransactionDetails, true);
	}
	
	// Used by tabSave to refuse account items.
	@Override
	public boolean transactionContainsAccountItems() {
		return MAIN_FRAME.tableTransactionItems.transactionContainsAccountItems();
	}
	
	// A double click on the tab table opens the tab.
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (table.getMetaDataIndex() == Tab.MDI_BASIC) {
			tabOpen();
		}
	}
	
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (table.getMetaDataIndex() == HBItem.MDI_ITEM_NAME_COST) {
		}
	}
	
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
	
	/*************************************************************************************************************
	 *                                                                                                           *
	 *                                     Add Items On Hold to Transaction                                      *
	 *                                                                                                           *
	 *************************************************************************************************************/
	
	public void addUnpaidItemsOnAccountToTransaction() {
		// Lets the cashier add more unpaid account items, skipping those already on the sale. The
		// message counts units, not rows, and the on-hold figure is refreshed.
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(23);
		if (u != null) {
			HashSet<Integer> itemsToNotDisplay = getAccountItemsAlreadyOnTransactionIds();
			DialogAccountUnpaidItemsViewer d = new DialogAccountUnpaidItemsViewer(u, account, true, itemsToNotDisplay);
			d.setLocationRelativeTo(getActiveWindow());
			d.setVisible(true);
			LinkedList<TransactionItem> items = d.getSelectedItems();
			if ((items != null) && (items.size() > 0)) {
				int count = 0;
				for (TransactionItem item : items) {
					count += item.getQuantity();
				}
				JOptionPane.showMessageDialog(getActiveWindow(), "Adding " + count +" items to the existing transaction.");
				addItemsToTransaction(u, items);
				updateItemsOnHoldBalanceLabel();
			}
		}
	}
		
	// Credits the selected row to another employee.
	@Override
	public void changeSalesPerson() {
		if (selectionDoesNotContainAccountUnpaidItems()) {
			HBUser userSelecting = SystemAccess.getUserUseActiveUserButDontSetActiveUser(28);
			if (userSelecting != null) {
				HBUser newSalesPerson = SmokeUtils.selectEmployee(MAIN_FRAME, userSelecting, "Who is sales person for this item?");
				if (newSalesPerson != null) {
					TransactionItem item = MAIN_FRAME.tableTransactionItems.getSelectedItem();
					item.setSalesEmployeeId(newSalesPerson.getId());
					updateLineItem(MAIN_FRAME.tableTransactionItems.getSelectedRow(), item);
				}
			}
			MAIN_FRAME.txtSearchBox.requestFocusInWindow();
		}
	}
	
	// Shows the tax breakdown for the selected row.
	@Override
	public void viewTaxOnItem() {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(1);
		if (u != null) {
			TransactionItem item = MAIN_FRAME.tableTransactionItems.getSelectedItem();
			DialogViewTaxOnItem d = new DialogViewTaxOnItem(u, item);
			d.setLocationRelativeTo(getActiveWindow());
			d.setVisible(true);		
		}
		MAIN_FRAME.txtSearchBox.requestFocusInWindow();
	}

	// Looks up the account by id and opens the SMS dialog for it.
	@Override
	public void sendSMS(HBUser u, Integer accountId) {
		HBAccount a = SmokeUtils.getDB().accountGetById(accountId);
		SmokeUtils.sendSMS(MAIN_FRAME, u, a);
	}
	
	// Sends only when the sale has an account and a user signs in.
	public void sendSMSForTransaction() {
		if (account != null) {
			HBUser u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogSMSMessageWithCustomer.class);
			if (u != null) {
				SmokeUtils.sendSMS(MAIN_FRAME, u, account);
			}
		}
		
	}
	
	// Forwards only when the online store thread exists.
	@Override
	public void triggerOnlineStoreOrderDownloads() {
		if (threadOnlineStoreOrderNotification != null) {
			threadOnlineStoreOrderNotification.triggerOnlineStoreOrderDownloads();
		}
	}

	// Adds up payments whose type id matches "Comp Employee" in the metadata.
	@Override
	public double getPaymentsOnTransactionComp() {
		double compsOnTransaction = 0.0;
		
		for (HBObject hbo : MAIN_FRAME.tablePayments.getObjects()) {
			Payment payment = (Payment) hbo;
			if (payment.getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Comp Employee")) {
				compsOnTransaction += payment.getAmount();
			}
		}
		
		return compsOnTransaction;
	}

	// Adds up payments whose type id matches "Virtual Gift Card".
	@Override
	public double getPaymentsOnTransactionVirtualGiftCard() {
		double virtualGiftCardsOnTransaction = 0.0;
		
		for (HBObject hbo : MAIN_FRAME.tablePayments.getObjects()) {
			Payment payment = (Payment) hbo;
			if (payment.getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card")) {
				virtualGiftCardsOnTransaction += payment.getAmount();
			}
		}
		
		return virtualGiftCardsOnTransaction;
	}

	// Checks for a gift card row (-2).
	@Override
	public boolean isGiftCardOnTransaction() {
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			TransactionItem item = e.getValue();
			if (item.getItemId().equals(-2)) {
				return true;
			}
		}
		return false;
	}

	// Links the account from the payment dialog, recomputes discounts and returns fresh totals.
	@Override
	public TransactionNumbers applyAccountDiscountsFromPaymentWindow(HBAccount account) {
		setAccount(account);
		applyDiscounts();
		return updateTotal(false);
	}

	// Adds a virtual gift card line that absorbs rounding. Both arguments are required, or null is
	// returned. Any earlier rounding line is removed first, so at most one exists. The line costs
	// 0 and is named with the card account's first name.
	@Override
	public TransactionNumbers virtualGiftCardForRoundingAddItem(HBUser u, Double virtualGiftCardAmount, Integer virtualGiftCardAccountId) {
		TransactionNumbers tn = null;
		if ((virtualGiftCardAccountId != null) &&(virtualGiftCardAmount != null)) {
			virtualGiftCardForRoundingRemove(u);
			if (hasVirtualGiftCardForRounding() == false) {
				HBItem item = db.itemGetFromId(-1);
				ItemSku itemSku = item.getTransactionSku(true);
				TransactionItem ti = TransactionItem.createTransactionItem(itemSku, u.getId(), false, null);
				ti.setTypeVirtualGiftCardForRounding();
				ti.setCost(0.0);
				ti.setItemSkuRetail(virtualGiftCardAmount);
				ti.setSalesEmployeeId(u.getId());
				HBAccount tempAccount = db.accountGetById(virtualGiftCardAccountId);
				ti.setItemName("Virtual Gift Card - Account: " + tempAccount.getFirstName());
				ti.setAccountId(tempAccount.getId());
				ti.setTypeVirtualGiftCardForRounding();
				addItemToTransactionTable(2269, u, ti);
			}
			tn = updateTotal(false);
		}
		return tn;
	}

	// True when a rounding line is on the sale.
	public boolean hasVirtualGiftCardForRounding() {
		return getVirtualGiftCardForRounding() != null;
	}

	// Returns the line's position in iteration order, counting from 0, or null when there is none.
	public Integer getVirtualGiftCardForRounding() {
		Integer row = null;
		int count = 0;
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			TransactionItem item = e.getValue();
			LOGGER.debug(item.toString() + " -> IS VIRTUAL GIFT CARD FOR ROUNDING = " + item.isTypeVirtualGiftCardForRounding());
			if (item.isTypeVirtualGiftCardForRounding()) {
				row = count;
				break;
			}
			count++;
		}
		return row;
	}
	
	// Removes the rounding line and logs the new total; returns null when none exists.
	@Override
	public TransactionNumbers virtualGiftCardForRoundingRemove(HBUser user) {
		TransactionNumbers tn = null;
		Integer row = getVirtualGiftCardForRounding();
		if (row != null) {
			logRemovalOfItem(user, row);
			Utils.removeRowAndSelectNewRow(MAIN_FRAME.tableTransactionItems, row);
			tn = updateTotal(false);
			updateTraceTotal(user.getId(), tn, "Item Removed - Virtual Gift Card For Rounding");
		}
		return tn;
	}

    // Emails the sale on screen as a transaction object with items and payments attached.
    public void emailTransaction(HBUser user) {
        TransactionNumbers tn = MAIN_FRAME.tableTransactionItems.getTransactionNumbers(taxExemptTransactionDetails != null);
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        Integer accountId = null;
        if (null != account) {
            accountId = account.getId();
        }
        double total = tn.getTotal();
        double salesTax = tn.getSalesTax();
        double discountAmount = tn.getDiscount();

        Integer taxExemptId = null;
        if (this.taxExemptTransactionDetails != null) {
            // The tax-exempt record is written to the database here, even though the transaction
            // is not.
            taxExemptId = taxExemptTransactionDetails.updateOrInsert(this.db).getId();
        }

        Integer status = 0;
        Integer employeeId = SystemAccess.getSolvitorBAEUser().getId();
        double tip = 0.0d;
        double totalWithTip = total + tip;
        String notes = null;
        Integer storeId = SmokeUtils.getStoreId();
        Integer stationId = SmokeUtils.getStation().getId();

        // The transaction is built with a null id and is only emailed, never saved by this method.
        // The employee is the system user from getSolvitorBAEUser(), not the user passed in.
        Transaction trans = new Transaction(null, new DateTime(), SmokeUtils.getDayForReporting(), status,
                discountAmount, tn.getCost(), tn.getProfit(), tn.getSubTotal(), tn.getSalesTax(), tn.getRoundUpAmount(),
                tn.getTotal(), accountId, employeeId, tip, totalWithTip, taxExemptId, notes, this.birthday, this.traceId,
                storeId, stationId, true, true);

        LinkedList<TransactionItem> items = new LinkedList<TransactionItem>();
        for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers()
                .entrySet()) {
            TransactionItem item = e.getValue();
            items.add(item);
        }

        // Payments are grouped by type; the map keeps each type in the order it first appeared.
        LinkedHashMap<Integer, LinkedList<Payment>> payments = new LinkedHashMap<Integer, LinkedList<Payment>>();
        for (HBObject hbo : MAIN_FRAME.tablePayments.getObjects()) {
            Payment payment = (Payment) hbo;
            LinkedList<Payment> paymentsForType = payments.get(payment.getPaymentType());
            if (paymentsForType == null) {
                paymentsForType = new LinkedList<Payment>();
            }
            paymentsForType.add(payment);
            payments.put(payment.getPaymentType(), paymentsForType);
        }

        trans.setPayments(payments);
        trans.setItems(items);
        SmokeUtils.emailTransaction(user, trans);
    }

    // Forwards only while the blinker reports it is still running.
    @Override
    public void smsUpdate(Color colorOn, Color colorOff, int unreadCount, DateTime nextSmsMessageCheck) {

        if (this.threadSMSButtonBlinker.stillDoingThangs()) {
            this.threadSMSButtonBlinker.setValues(colorOn, colorOff, unreadCount,
                    nextSmsMessageCheck);
        }
    }

    // Applies the button's color, text, action and visibility.
    @Override
    public void updateSMSButton(SMSButtonVariables bv) {
        bv.log();
        MAIN_FRAME.btnViewCheckSMS.setBackground(bv.getButtonColorOn());
        MAIN_FRAME.btnViewCheckSMS.setText(bv.getButtonText());
        MAIN_FRAME.btnViewCheckSMS.setActionCommand(bv.getButtonActionCommand());
        MAIN_FRAME.btnViewCheckSMS.setVisible(bv.isVisible());
    }

    // The updateMenus call re-reads the drawer flag, which the start-of-sale check depends on.
    @Override
    public void drawerOpenedSuccessfully() {
        if (MAIN_FRAME != null) { // a station window without a register has no main frame
            MAIN_FRAME.menuOpenDrawer.setText("Drawer already opened.");
        }
        this.updateMenus(false);
    }

    // Safe without a main frame.
    @Override
    public void hideMainFrame() {
        if (MAIN_FRAME != null) { // a station window without a register has no main frame
            MAIN_FRAME.setVisible(false);
        }
    }

    // After a successful clock-out, the default sales people are checked again.
    public void clockOut() {
        if (SmokeUtils.clockOut()) {
            this.checkDefaultSalesPersons();
        }
    }

    // Sets the main frame's title.
    @Override
    public void setTitle(String title) {
        MAIN_FRAME.setTitle(title);
    }

    // True only after the constructor has fully loaded.
    @Override
    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    // Position of the first discount-or-fee row in iteration order, or null.
    public Integer getDiscountOrFeeRow() {
        Integer row = null;
        int count = 0;
        for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers()
                .entrySet()) {
            TransactionItem item = e.getValue();

            if (item.isTypeDiscountOrFee()) {
                row = count;
                break;
            }
            count++;
        }

        return row;
    }

    // True when a discount-or-fee row exists.
    public boolean hasDiscountOrFeeRow() {
        return this.getDiscountOrFeeRow() != null;
    }

    // Adds the totals of every row except the discount-or-fee line (-110), so the fee doesn't
    // count toward itself.
    private double getSubTotalForPaymentTypeDiscountOrFeeCalculated() {
        double d = 0d;
        for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers()
                .entrySet()) {
            TransactionItem item = e.getValue();

            // skip the discount/fee item itself
            if (!item.getItemId().equals(-110)) {
                d += item.getTotal();
            }
        }
        return d;
    }

    private double getSubTotalForPaymentTypeDiscountOrFee() {
        double subTotal = 0.0;
        try {
            // parse the displayed currency text, negative amounts are shown in parentheses
            String subTotalString = MAIN_FRAME.txtSubtotal.getText().replace("$", "").replace(",", "").replace("(", "-")
                    .replace(")", "");

            subTotal = Double.parseDouble(subTotalString);
        } catch (NumberFormatException e) {
        }
        return subTotal;
    }

    // Removes the discount-or-fee row and logs the new total; returns null when none exists.
    @Override
    public TransactionNumbers discountOrFeeRemove(HBUser user) {
        TransactionNumbers tn = null;
        // get row and remove
        Integer row = this.getDiscountOrFeeRow();

        if (row != null) {
            this.logRemovalOfItem(user, row);
            Utils.removeRowAndSelectNewRow(MAIN_FRAME.tableTransactionItems, row);

            tn = this.updateTotal(false);
            this.updateTraceTotal(user.getId(), tn, "Discount/Fee Items Removed");
        }
        return tn;
    }

    // Replaces the payment-type discount or fee. Any existing line is removed. A new line is added
    // only when the type has a valid setting and every payment is of that type. Its amount is the
    // subtotal times the rate, rounded: 100.00 at 0.03 gives 3.00, and the rate's sign decides
    // whether the total rises or falls.
    @Override
    public TransactionNumbers discountOrFeeApply(HBUser user, Integer paymentType) {
        this.discountOrFeeRemove(user);

        TransactionPaymentDiscountOrFee tpdf = TransactionPaymentDiscountOrFee.getDiscountOrFee(paymentType);

        if (tpdf != null) {
            if (tpdf.isValid()) {
                if (!this.hasDiscountOrFeeRow()) {
                    // make sure that all of the types are this type
                    boolean allPaymentsAreThisType = true;
                    for (HBObject hbo : MAIN_FRAME.tablePayments.getObjects()) {
                        Payment payment = (Payment) hbo;
                        // With no payments, this test never fails, so the line is still added.
                        if (payment.getPaymentType() != paymentType.intValue()) {
                            allPaymentsAreThisType = false;
                        }
                    }

                    if (allPaymentsAreThisType) {

                        // get the item
                        HBItem discountFeeItem = this.db.itemGetFromId(-110);
                        ItemSku discountFeeItemSku = discountFeeItem.getTransactionSku(true);

                        // GENERATE THE SUBTOTAL
                        double subTotal = this.getSubTotalForPaymentTypeDiscountOrFeeCalculated();

                        // generate the item
                        TransactionItem discountFeeTransactionItem = TransactionItem.createTransactionItem(
                                discountFeeItemSku, user.getId(), this.taxExemptTransactionDetails != null, null);

                        double discountOrFeeAmount = tpdf.getDiscountOrFee();
                        double discountOrFee = Utils.round(subTotal * discountOrFeeAmount);

                        // create the name as such, ie
                        // PERCENTAGE RECEIPTNAME
                        String s = Utils.formatPercentage(2, tpdf.getDiscountOrFee()) + " " + tpdf.getReceiptName();

                        discountFeeTransactionItem.setTypeCashOrFee();
                        discountFeeTransactionItem.setItemName(s);
                        discountFeeTransactionItem.setSalesEmployeeId(user.getId());
                        discountFeeTransactionItem.setItemSkuRetail(discountOrFee);
                        discountFeeTransactionItem.setTypeCashOrFee();

                        addItemToTransactionTable(2993, user, discountFeeTransactionItem);
                    }
                }
            }
        }

        // Totals are refreshed and returned even when no line was added.
        return this.updateTotal(false);
    }

}
