package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.modules.ModuleFactory;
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
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptItem;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptPackingList;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBViewedItemResults;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.threads.ThreadClock;
import com.solvitor.smoke.pos.data.threads.ThreadContainer;
import com.solvitor.smoke.pos.data.threads.ThreadReporting;
import com.solvitor.smoke.pos.data.threads.ThreadTimedActions;
import com.solvitor.smoke.pos.data.threads.ThreadUpdateCostProfitOnTransactions;
import com.solvitor.smoke.pos.data.threads.ThreadUpdateTitleAndCheckForUpdates;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.commission.ThreadCommission;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskShuttingDown;
import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedList;
import javax.swing.JOptionPane;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Central controller behind the touch-screen frame. It receives item, table-edit and SMS
 * callbacks, and owns the background threads started in startThreads and stopped in endSession.
 */
public class MainFunctionsTS implements CallbackAddItemToTransaction, CallbackMainFunctions, CallbackJTableTransactionItemAllowEdits, CallbackThreadSMSButtonUpdater, CallbackThreadSMSStats {

    /**
     * Generic logger for this class.
     */
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * This is the database access object, it will be used for communicating
     * most things with our database.
     */
    public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");

    /**
     * This will represent the current employee person who is selling cigars or
     * whatever is on their shelf.
     */
    private HBUser cigarSalesPerson = null;

    /**
     * This will represent the current hookah builder.
     */
    private HBUser hookahBuilder = null;

    /**
     * The customer account for this transaction, if any.
     */
    private HBAccount account = null;

    /**
     * The MAIN Gui Frame of this application.
     */
    private static MainTouchScreen MAIN_FRAME = null;

    /**
     * This thread will update display information to users every X seconds. It
     * will auto-update the hookah status list as well for instance.
     */
    private ThreadTimedActions threadTimedActions = null;

    /**
     * This is a thread that will simply count seconds for users.
     */
    private ThreadClock threadClock = null;

    /**
     * This thread will email reports out for day / week / month / etc
     * depending.
     */
    private ThreadReporting threadReporting = null;

    /**
     * This is the thread that will analyze transactions and figure out how much
     * in commissions the user requires each week. Based on time shifts and item
     * classes and percentages the commissions will be calculated.
     */
    private ThreadCommission threadCommission = null;

    /**
     * This is the thread for SMS Business notifications.
     */
    private ThreadSMSNotifier threadSMSNotifier = null;

    /**
     * This is the thread that will blink the "Check SMS Status" button when
     * there is something wrong with it.
     */
    private ThreadSMSButtonBlinker threadSMSButtonBlinker = null;

    /**
     * This is the thread that will be the instagram connection bot. It will
     * gather likes and then follow or unfollow instagram users in a smart way.
     * This is only run on the Main Station.
     */
    private ThreadInstagram threadInstagram = null;

    /**
     * This is the thread for posting things to instagram based on a schedule
     * and based on certain parameters (such as daily specials). This is only
     * run on the Main Station.
     */
    private ThreadInstagramScheduledPoster threadInstagramScheduler = null;

    /**
     * This is the thread for looking through transactions and updating the
     * transactions cost and profit.
     */
    private ThreadUpdateCostProfitOnTransactions threadTransactionCostProfit = null;

    /**
     * This is the thread for the default computer "Tick" every X seconds. This
     * ticks the title to have new reminder messages and it also looks for
     * update JAR-files for this software periodically.
     */
    private ThreadUpdateTitleAndCheckForUpdates threadUpdateTitleAndCheckForUpdates = null;

    /**
     * This is the thread for looking for new ecommerce/web store orders to
     * notify this store to fill.
     */
    private ThreadOnlineStoreOrderNotification threadOnlineStoreOrderNotification = null;

    /**
     * The splash screen to use during loading.
     */
    protected SplashScreen splash = null;

    /**
     * Add an item to the purchase by passing in its itemId.
     *
     * @param itemId this is the item id to add to the purchase.
     */
    @Override
    public void addItemToPurchaseByItemId(int itemId) {
        HBItem item = db.itemGetFromId(itemId);
        // The call receives true to obtain the SKU used when selling the item, which is then added
        // like any scanned SKU.
        ItemSku sku = item.getTransactionSku(true);
        addItemToPurchase(sku);
    }

    /**
     * This method will disable or enable buttons depending on if a row is
     * selected.
     */
    public void toggleTabButtons() {
        // A selected row index of -1 means nothing is selected, which disables every tab action
        // below.
        boolean rowSelected = (MAIN_FRAME.tableTabs.getSelectedRow() >= 0);
        MAIN_FRAME.btnOpenTab.setEnabled(rowSelected);
        MAIN_FRAME.btnChangeTabNameDescription.setEnabled(rowSelected);
        MAIN_FRAME.btnViewTabNotes.setEnabled(rowSelected);
        MAIN_FRAME.btnDeleteTab.setEnabled(rowSelected);
        MAIN_FRAME.btnChangeTabOwner.setEnabled(rowSelected);
        MAIN_FRAME.btnPrintTabOnTabScreen.setEnabled(rowSelected);

        // The SMS button follows row selection only while sending is available; otherwise it stays
        // disabled.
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
        // Quantity and discount changes share one rule from the table, which decides this across
        // all selected items.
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
        int row = MAIN_FRAME.tablePayments.getSelectedRow();
        // -1 means no row is selected; both remove controls are then disabled, and the menu text
        // keeps whatever it was last set to.
        if (row > -1) {
            Payment payment = (Payment) MAIN_FRAME.tablePayments.getObject(row);
            if (payment instanceof PaymentCreditRetail) {
                PaymentCreditRetail pcd = (PaymentCreditRetail) payment;
                boolean enabled = false;
                // Only a credit/debit payment whose entry mode equals the first entry mode may be
                // removed. Any other entry mode keeps the payment locked, and the menu item text
                // explains why.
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
        // Both hookah actions need a selected status row.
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
        // Every background thread field goes into the container, including ones startThreads never
        // created because their module was off, so those entries are still null. Keep this list in
        // step with startThreads, or a thread started there will keep running after the session
        // ends.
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
        // The task receives the container, so it can shut down every thread registered above in
        // one pass.
        TaskShuttingDown task = new TaskShuttingDown(tc, null);

        // With the dialog, the progress bar drives the shutdown task; without it, the task runs on
        // the calling thread and this method returns only after it finishes.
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
        if (hbo != null) {
            Tab tab = (Tab) hbo;

            // The current owner, or an admin or developer, must identify themselves first.
            // Cancelling this prompt yields null and silently aborts the change.
            HBUser userForTab = SystemAccess.getUserDontPromptToClockInOrCheckAnything(42);
            if (userForTab != null) {
                // If user is owner or an admin, change owner.
                if (!SystemAccess.userIsAdminOrDev(userForTab) && !tab.getEmployeeId().equals(userForTab.getId())) {
                    JOptionPane.showMessageDialog(this.getActiveWindow(), "This tab is owned by " + SMoKEMetaData.getUserById(tab.getEmployeeId()) + ".<br><br>"
                            + "That user must type in their password first.");
                } else {
                    JOptionPane.showMessageDialog(this.getActiveWindow(), "Tab was owned by " + userForTab.getEmpId() + ". Please enter new employee id password.");
                    // A second prompt identifies the new owner, who also becomes the active user.
                    HBUser newUser = SystemAccess.getUserDontPromptToClockInOrCheckAnything(42);
                    if (newUser != null) {
                        this.setActiveUser(newUser);
                        // The tab object is updated before the database write, because the write
                        // reads the new owner id back from the tab.
                        tab.setEmpId(newUser.getId());

                        // Update the owner.
                        db.changeTabOwner(tab.getId(), tab.getEmployeeId());
                        // The tab table is refreshed so its ordering reflects the new owner.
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
        // The table may not exist yet when the timed thread first reports, so the update is
        // skipped in that case.
        if (MAIN_FRAME.tableHookahStatus != null) {
            // The table is cleared and then refilled from the list, so the list replaces the table
            // contents rather than merging with them. An empty list leaves the table empty.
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
        // The Instagram bot runs only on the main station, and only when its module is allowed.
        if (ModuleFactory.allowModuleToBeUsed(3) && SmokeUtils.getStation().isMainStation()) {
            splash.setTask("Starting Instagram Module...");
            this.threadInstagram = new ThreadInstagram();
            Thread threadIG = new Thread(this.threadInstagram);
            threadIG.setName(ThreadInstagram.NAME);
            threadIG.start();
        }

        // The timed-actions, clock, commission, title/update and reporting threads are started
        // unconditionally, so their fields must already be set before startThreads runs; a null
        // here would throw when the thread starts.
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

        // The scheduler depends on the Instagram bot: it starts only when the block above created
        // threadInstagram, so it inherits the same module and main-station conditions.
        if (this.threadInstagram != null) {
            splash.setTask("Starting Instagram Scheduler Module...");

            // Post everything that is scheduled to post now to social media.
            this.threadInstagramScheduler = new ThreadInstagramScheduledPoster();
            Thread threadIGScheduler = new Thread(this.threadInstagramScheduler);
            threadIGScheduler.setName(ThreadInstagramScheduledPoster.NAME);
            threadIGScheduler.start();
        }

        // The online-store notifier depends only on its module, so it runs on every station.
        if (ModuleFactory.allowModuleToBeUsed(10)) {
            splash.setTask("Starting Online Store Order Notification Module...");

            this.threadOnlineStoreOrderNotification = new ThreadOnlineStoreOrderNotification();
            Thread threadWSOrder = new Thread(this.threadOnlineStoreOrderNotification);
            threadWSOrder.setName(ThreadOnlineStoreOrderNotification.NAME);
            threadWSOrder.start();
        }

        // When SMS sending is not available, no notifier thread is started and the SMS buttons are
        // hidden rather than disabled, so toggleTabButtons can still enable a button that stays
        // invisible.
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
        // The blinker starts even when SMS sending is off, so it can report the module's problem
        // state to the user.
        Thread tSMSButtonBlinker = new Thread(this.threadSMSButtonBlinker);
        tSMSButtonBlinker.setName(this.threadSMSButtonBlinker.getThreadName());
        tSMSButtonBlinker.start();

        // Setup the initial status of the SMS button.
        SMSButtonVariables bv = SMSReady.getModuleStatusButtonVariables();
        // Outside an allowed industry the status button is hidden and the button variables fetched
        // above are not applied.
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
        // The cost/profit thread is always started and always registered for shutdown in
        // endSession.
        Thread threadUpdateCostProfitOnTransactions = new Thread(this.threadTransactionCostProfit);
        threadUpdateCostProfitOnTransactions.setName(this.threadTransactionCostProfit.getThreadName());
        threadUpdateCostProfitOnTransactions.start();

        splash.setTask("Starting Background Modules...");
        // Session start runs after every background thread has been launched.
        SmokeUtils.sessionStart();
        splash.setTask("Background Modules All Started...");
    }

    /**
     * This is the method for when someone takes action on a hookah status and
     * selects the action taken button.
     */
    public void hookahActionTaken() {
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

            // The status is written to the database even when the user declines the confirmation,
            // so an unchanged status is saved again.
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
        HBObject hbo = MAIN_FRAME.tableHookahStatus.getSelectedObject();
        if (hbo != null) {
            HookahStatus hs = (HookahStatus) hbo;
            int tabId = hs.getTabId();
            // Every row is scanned without stopping at the first match; if more than one row
            // carried the same id, each matching row would be selected and opened in turn.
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
        // The format is applied to the current time in milliseconds.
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
        boolean success = SmokeUtils.clockIn();
        // The title is refreshed whether or not the clock-in succeeded.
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
        // A single clocked-in list is loaded and used for both checks, so both see the same
        // snapshot.
        LinkedList<EmployeeHours> employees = db.getEmployeesClockedIn();
        boolean humidorPersonStillClockedIn = false;
        boolean hookahBuilderStillClockedIn = false;

        // In this mode the humidor person is never looked up, so humidorPersonStillClockedIn stays
        // false.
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

        // A humidor sales person is kept only if they were both set and found among the clocked-in
        // employees. When the transaction's own employee is used as the sales person, the person
        // is always cleared here.
        if (!humidorPersonStillClockedIn || cigarSalesPerson == null) {
            cigarSalesPerson = null;
            MAIN_FRAME.mntmSetHumidorSalesPerson.setText("Change humidor sales person [no one selected]");
        }

        // A hookah builder of null leaves the flag false, so the menu text is reset even when no
        // one was selected.
        if (!hookahBuilderStillClockedIn) {
            hookahBuilder = null;
            MAIN_FRAME.mntmSetHookahBuilder.setText("Change hookah builder [no one selected]");
        }
    }

    public void viewItemDetailsFromPurchaseTable() {
        TransactionItem item = MAIN_FRAME.tableTransactionItems.getSelectedItem();
        // The purchase table row is not reloaded after the dialog, so edits appear only once the
        // item is removed and added again.
        this.viewItemDetails(SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogItemDetails.class)),
                MAIN_FRAME, item.getItemId());

        // Let the user know that if they made changes then they need to remove and re-add.
        JOptionPane.showMessageDialog(this.getActiveWindow(), "Please remove the item and add it again to see the changes.");
    }

    public void viewItemDetailsFromAvailableItemsTable() {
        HBObject hbo = MAIN_FRAME.tableItems.getSelectedObject();
        if (hbo != null) {
            HBItem item = (HBItem) hbo;
            HBViewedItemResults viewedItemResults = this.viewItemDetails(
                    SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogItemDetails.class)),
                    MAIN_FRAME, item.getId());
            // The dialog's result holds null unless the user saved, so the table is refreshed only
            // after a save.
            item = viewedItemResults.getItemViewed();

            if (item != null) {
                // The user hit save, and we are not sure what they changed, so we just update this one itemId from the db via updateUI. Other items could have been changed as well but we are not sure.
                this.updateItemTable(item.getId());
                // Only the saved item is reloaded; other items changed in the same dialog stay
                // stale until the table is reloaded.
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
        // Without a SKU id, the dialog opens with its default SKU.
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
        HBItem item = null;
        boolean newBrandActivated = false;
        try {
            // With no user passed in, one is looked up for the item-details access function. If
            // that lookup also yields null, no dialog is shown and an empty result is returned.
            if (u == null) {
                u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogItemDetails.class);
            }
            if (u != null) {
                // Determine if this item-sku was passed along.
                ItemSku isToLoad = null;
                // The SKU is optional; when it is null, the dialog chooses its own initial SKU.
                if (itemSkuId != null) {
                    isToLoad = SmokeUtils.getDB().itemSkuGetFromId(itemSkuId);
                }

                DialogItemDetails d = new DialogItemDetails(u, true, itemId, isToLoad);
                d.setLocationRelativeTo(parentWindow);
                d.setVisible(true);
                // Null when the user closed the dialog without saving; the result's saved flag is
                // derived from this value.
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
        // The message is parented to whichever window is active, so it appears over open dialogs.
        JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), message, "Message", JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Add a Gratuity to the existing transaction.
     */
    public void addGratuity() {
        // The gratuity is an ordinary item loaded by a fixed id and added to the purchase like any
        // other item.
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
        // If this prompt is cancelled, printerUser is null and becomes the active user for the
        // whole loop.
        HBUser printerUser = SystemAccess.getUserDontPromptToClockInOrCheckAnything(41);
        this.setActiveUser(printerUser);

        // Each open tab is opened, printed and saved in turn under the printing user. The previous
        // active user is restored only after the loop, so an exception inside the loop leaves
        // printerUser active.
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
        // The totals are recalculated before printing, so the printout matches the current table.
        this.tabPrint(this.updateTotal(false));
    }

    /**
     * This is for printing a packing list for a customer for only the current
     * list of items on the transaction table.
     */
    public void packingListPrint() {
        HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(40);
        if (u != null) {
            LinkedList<ReceiptItem> receiptItems = this.getItemsOnCurrentTransactionForReceipt();
            Integer accountId = null;
            // Without an account, the account lookup receives a null id.
            if (null != account) {
                accountId = account.getId();
            }
            // The packing list covers only the items currently on the transaction table, not any
            // stored tab.
            ReceiptPackingList r = new ReceiptPackingList(new DateTime(), SmokeUtils.getDB().getAccountWithDetails(accountId), null, null, null, null, receiptItems, null, u);
            try {
                ReceiptPrinter.printX(r);
            } catch (ExceptionPrinterMissing e) {
                // A missing printer is handled by the exception itself, so the caller sees no
                // failure.
                e.handle();
            }
        }
    }
}
