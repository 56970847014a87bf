/*
 * Static entry points that the point-of-sale menus and buttons call to open tool dialogs, run
 * gated module features and carry out the daily cash-drawer open and close. Most methods follow
 * one pattern: when no user is passed, SystemAccess supplies one, keyed by a dialog class or a
 * numeric access id. A null user ends the call quietly; otherwise a dialog is placed over the
 * window reported as active and shown, and any result is read back once setVisible returns. Some
 * methods chain dialogs, feeding one choice into the next, such as brand then new items, coupon
 * finder then editor, or query tool then SMS campaign. The heaviest flows are cashDrawerOpenForDay
 * and cashDrawerCloseForDay, which coordinate main and substations, compare card batches through
 * checkBatch, record drawer openings, text subscribers and, after a completed close, start
 * background rebuilds and end the process.
 */
package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.hellasbae.issueReport.gui.DialogIssueReportNew;
import com.solvitor.hellasbae.issueReport.gui.DialogIssueReports;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.backupModule.BackupModule;
import com.solvitor.modules.backupModule.DialogBackupViewer;
import com.solvitor.modules.instagramModule.gui.DialogInstagramMain;
import com.solvitor.modules.onlineStoreModule.gui.DialogOnlineStoreMain;
import com.solvitor.modules.onlineStoreModule.gui.DialogOnlineStoreMainSubscribe;
import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.modules.payrollModule.gui.DialogClockedInEmployees;
import com.solvitor.modules.payrollModule.gui.DialogEmployeeHours;
import com.solvitor.modules.payrollModule.gui.DialogPayrollAllFunctions;
import com.solvitor.modules.payrollModule.gui.DialogPayrollAssignPayrollType;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.modules.smsModule.data.SMSCampaign;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.modules.smsModule.gui.AccountQueryToolSearchAccountsParams;
import com.solvitor.modules.smsModule.gui.DialogAccountQueryToolSearchAccounts;
import com.solvitor.modules.smsModule.gui.DialogNewSMS;
import com.solvitor.modules.smsModule.gui.DialogSMSCampaignEditor;
import com.solvitor.modules.smsModule.gui.DialogSMSMain;
import com.solvitor.modules.smsModule.gui.DialogSMSModuleStatus;
import com.solvitor.modules.smsModule.gui.DialogSMSRegisterStore;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.ToroLogo;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CreditCardBatchVerification;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardContactInformation;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardPaymentCompareTool;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.TaskGettingBatchTotals;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.common.messaging.Email;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.MessageSession;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterCustom;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.ExternalProgram;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.callbacks.CallbackUpdateTitle;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.ConsumableInventory;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBDamagedItem;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.misc.ManualDrawerOpened;
import com.solvitor.smoke.pos.data.misc.Notification;
import com.solvitor.smoke.pos.data.misc.checklist.ChecklistUtil;
import com.solvitor.smoke.pos.data.misc.humidor.Humidor;
import com.solvitor.smoke.pos.data.misc.listToDo.gui.DialogToDoList;
import com.solvitor.smoke.pos.data.misc.reporting.EmployeeSales;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.StoreReportPeriodic;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.threads.TaskDownloadBatches;
import com.solvitor.smoke.pos.data.threads.ThreadHeartbeat;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.transaction.CashBankDepositInformation;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemBasicWithDiscount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinderSMS;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountItems;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogCreateMemberSMoKE;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogMembership;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogSetupNotificationsAccountArrival;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogVirtualGiftCards;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogCalculateInventory;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogCompaniesBackorders;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogConsumables;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogConsumablesDueToday;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogDamagedItemEditor;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogDamagedItemsViewer;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryHistory;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryManagement;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryManagementImport;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryManagementQuick;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditor;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderViewer;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryReturnEditor;
import com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogAnalyticOrderingItemSku;
import com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogInventoryPurchaseOrderViewerAutomaticAnalytics;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBarcodeViewer;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelectUpdated;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogInventoryLocations;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemReorderAlerts;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuBarcodeHistoryTool;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuBarcodePriceCheck;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogLocalItemBrowser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogMarkupViewer;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogQuickAddNewItems;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogRepresentativeInteraction;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogRepresentativeManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogSerialNumberSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTagApplier;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTaxExemptOrganizationManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogUpdatePricing;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogAnalyticSellingAssistant;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogOTPReportingByPOs;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogRankings;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogRankingsByEmployee;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogReports;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogSafeCash;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogSalesPerformance;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogSalesStatisticsByEmployee;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogSurveyManagement;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogTotalReport;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogUserReport;
import com.solvitor.smoke.pos.gui.dialogs.report.salesTax.DialogTransactionLineItems;
import com.solvitor.smoke.pos.gui.dialogs.report.salesTax.DialogTransactionLineItemsSimple;
import com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives.DialogSalesByPaymentType;
import com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives.DialogSalesTaxReportingV3Simple;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogStoreExternalMessages;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogStoreNotes;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogAbout;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogAdminToolsBetaProgram;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogCheckInternet;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogDevSupport;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogInventoryExport;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogReceiptBands;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.drewEstateDDRP.DialogDDRPStatus;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogHumidorStatistics;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.DialogMessage;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.DialogMessages;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticOrderAllCompaniesAdvanced;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticSellingAdvanced;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetup;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupAccountLevelsForAccounts;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupEmployeeDiscounts;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupHookahFlavors;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupMessageSessionEditor;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupMessageSessions;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCommissionManagement;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCouponAddEdit;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCouponFinder;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogDrawerClose;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogDrawerOpen;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogGiftCertificateId;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogInsertDrawerTransaction;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogPunchcardEdit;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRefund;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRewardsProgram;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRewardsProgramViewer;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionsCreditCardAdjustTips;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransfers;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogVerifyCreditCardReceipts;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogViewTraceLogs;
import com.solvitor.smoke.pos.gui.dialogs.transaction.discount.DialogPromotions;
import com.solvitor.smoke.pos.gui.dialogs.user.DialogEmployeeRequiredCigars;
import com.solvitor.smoke.pos.gui.dialogs.user.DialogEmployeeRequiredCigarsSelectCigar;
import com.solvitor.smoke.pos.gui.dialogs.user.DialogUsers;
import com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessRequestLookup;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleModuleMain;

import java.awt.Component;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Has only static members, and the logger is its one field, so it keeps no state between calls;
 * each method reads what it needs from SystemAccess, the shared utilities, the properties store
 * and the local database at the moment it runs.
 */
public class MiscFunctions {
    /**
     * Used for the step-by-step traces of the drawer open and close flows, the dashboard user
     * lookup, the batch comparison in checkBatch and the per-item trace in the brand export.
     */
    private static final Logger LOGGER = LogManager.getLogger();
    
    /**
     * Takes no user parameter, so the user always comes from SystemAccess under access id 36; when
     * no user results, the method does nothing.
     */
    public static void recordRepresentativeInteraction() {
        // Access id 36 is also the id the update method further down uses for its user lookup.
        HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);
        if (u != null) {
            try {
                DialogRepresentativeInteraction d = new DialogRepresentativeInteraction(u, null);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
            } catch (ExceptionSmokeBasic e) {
                // The representative dialog's constructor can throw ExceptionSmokeBasic; it is
                // shown as an error box here rather than passed to the menu that called this
                // method.
                Utils.showMessageError(e);
            }
        }
    }
    
    /**
     * Shows the wait cursor for the duration of the blocking access refresh from support, then
     * resets it; each cursor call asks getActiveWindow afresh, so the reset goes to whichever
     * window is active once the refresh returns.
     */
    public static void repairWindowAccessSecurity() {
        Utils.setWaitCursor(getActiveWindow());
        SystemAccess.updateFromSupport();
        Utils.setDefaultCursor(getActiveWindow());
    }

    /**
     * First of many methods with the same shape: a null user is replaced by one that SystemAccess
     * finds for the dialog's class, and if that also comes back null nothing is shown and no
     * message appears.
     */
    public static void analyticSellingAssistant(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogAnalyticSellingAssistant
                    .class);
        }
        if (null != u) {
            DialogAnalyticSellingAssistant d = new DialogAnalyticSellingAssistant(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Two-step flow: the brand picker runs first and the quick-add dialog opens only when a brand
     * was chosen, so cancelling the picker ends the method without the brand reload. There is no
     * null-user fallback here; the caller's user, null included, goes straight to both dialogs.
     */
    public static void quickAddNewItems(HBUser u) {
        DialogBrandSelectUpdated d = new DialogBrandSelectUpdated(u);
        d.setLocationRelativeTo(getActiveWindow());
        d.setVisible(true);
        // The brand is read after the picker closes; a null result skips both the quick-add dialog
        // and the brand reload.
        Brand b = d.getBrand();
        if (b != null) {
            DialogQuickAddNewItems d2 = new DialogQuickAddNewItems(u, b);
            d2.setLocationRelativeTo(getActiveWindow());
            d2.setVisible(true);
            // reload brands in case new ones were added
            SMoKEMetaData.reloadBrands(getActiveWindow());
        }
    }
    
    /**
     * Uses the system-level user that SystemAccess returns, cast to HBUser, rather than asking for
     * a user by access id, so the price check opens for anyone at the terminal.
     */
    public static void priceCheck() {
        HBUser u = (HBUser) SystemAccess.getSolvitorBAEUser();
        DialogItemSkuBarcodePriceCheck d = new DialogItemSkuBarcodePriceCheck(u);
        d.setLocationRelativeTo(getActiveWindow());
        d.setVisible(true);
    }

    /**
     * Opens the local item browser in its label-reprint mode; linkItemsToMasterDatabase opens the
     * same browser class with the master-database mode constant, and both methods key their user
     * lookup on the browser class.
     */
    public static void bulkBarcodePrinter(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogLocalItemBrowser.class);
        }
        if (null != u) {
            DialogLocalItemBrowser d = new DialogLocalItemBrowser(u, HBItem.MDI_ITEM_REPRINT_LABELS);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * The master-database link mode is offered only when the store's industry code equals 1; any
     * other industry gets an error box. The user lookup runs before the industry test, so a user
     * is asked for even when the store is then refused.
     */
    public static void linkItemsToMasterDatabase(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogLocalItemBrowser.class);
        }
        if (null != u) {
            if (SmokeUtils.getStore().getIndustry() == 1) {
                DialogLocalItemBrowser d = new DialogLocalItemBrowser(u, HBItem.MDI_ITEM_MASTER_DB);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
            } else {
                Utils.showMessageError("This is not ready for your industry.");
            }
        }
    }

    /**
     * Convenience overload with no button, so updateCheckItemPricingButton has nothing to recolour
     * after the dialog closes.
     */
    public static void checkItemPricing(HBUser u, boolean searchAndHighlightAll) {
        checkItemPricing(u, null, searchAndHighlightAll);
    }

    /**
     * Opens the pricing update dialog and, once it closes, recomputes the optional button's colour
     * from the stored last-update time as it stands then. searchAndHighlightAll goes to the dialog
     * unchanged; viewMarkupsTool passes true after markups are adjusted.
     */
    public static void checkItemPricing(HBUser u, HBButton btnCheckItemPricing,
            boolean searchAndHighlightAll) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogUpdatePricing.class);
        }
        if (null != u) {
            DialogUpdatePricing d = new DialogUpdatePricing(u, searchAndHighlightAll);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
            // Runs only when a user was resolved, so a cancelled lookup leaves the button's colour
            // as it was.
            updateCheckItemPricingButton(btnCheckItemPricing);
        }
    }
    
    /**
     * Colours the pricing button red when the check is overdue: the
     * PROPERTY_ITEM_PRICING_LAST_UPDATE value is missing or falls before exactly one calendar
     * month ago. A stamp 32 days old is always red, since no month is longer; one 20 days old
     * always keeps the default colour. A null button is ignored.
     */
    public static void updateCheckItemPricingButton(HBButton btnCheckItemPricing) {
        if (btnCheckItemPricing != null) {
            DateTime dt = SMoKEProperties.getDateTimeValue("PROPERTY_ITEM_PRICING_LAST_UPDATE");
            DateTime oneMonthAgo = DateTime.now().minusMonths(1);
            // The null test comes first in the OR, so isBefore is never called on a missing value.
            if (dt == null || dt.isBefore(oneMonthAgo)) {
                btnCheckItemPricing.setBackgroundRed();
            } else {
                btnCheckItemPricing.setBackgroundToDefault();
            }
        }
    }

    /**
     * Opens the viewer for purchase orders built by the analytic ordering, with null as its second
     * argument.
     */
    public static void viewAnalyticOrders(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogInventoryPurchaseOrderViewerAutomaticAnalytics.class);
        }
        if (null != u) {
            DialogInventoryPurchaseOrderViewerAutomaticAnalytics d =
                new DialogInventoryPurchaseOrderViewerAutomaticAnalytics(u, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Runs the account query dialog, then hands any matched accounts to loadCampaign unless the
     * dialog reports the result was exported. When a user is resolved the returned params are the
     * dialog's; otherwise the incoming params come back untouched, so callers can reopen the tool
     * with the same filters.
     */
    public static AccountQueryToolSearchAccountsParams accountsQueryTool(HBUser u,
            AccountQueryToolSearchAccountsParams params) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogAccountQueryToolSearchAccounts.class);
        }
        if (null != u) {
            DialogAccountQueryToolSearchAccounts d = new DialogAccountQueryToolSearchAccounts(u, params);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
            // Replaces the caller's params with the dialog's, so filter changes made in the dialog
            // are what the caller gets back.
            params = d.getParams();
            // An export ends the flow here; only a non-exported result moves on to the campaign
            // editor.
            if (!d.wasExported()) {
                LinkedList<SMSAccount> accounts = params.getSmsAccounts();
                if (accounts != null && accounts.size() > 0) {
                    // A null or empty account list skips the editor; otherwise the params' string
                    // form becomes the campaign name and their notes become the campaign notes.
                    loadCampaign(u, params.toString(), params.getNotes(), accounts);
                }
            }
        }
        // Returned even when no user resolved, in which case it is the same params object that was
        // passed in.
        return params;
    }
    
    /**
     * Default search window is the past year: end is now and start is one calendar year earlier,
     * so a call at noon searches from noon on the same day one year back.
     */
    public static AccountQueryToolSearchAccountsParams accountsQueryTool(HBUser u) {
        DateTime end = new DateTime();
        DateTime start = end.minusYears(1);
        AccountQueryToolSearchAccountsParams params = new AccountQueryToolSearchAccountsParams(
            start, end);
        return accountsQueryTool(u, params);
    }
    
    /**
     * Builds a fresh SMSCampaign from the given name, notes and accounts and opens it in the
     * campaign editor for the given user.
     */
    public static void loadCampaign(HBUser user, String name, String notes,
            Collection<SMSAccount> accounts) {
        SMSCampaign smsCampaign = new SMSCampaign();
        smsCampaign.setName(name);
        smsCampaign.setNotes(notes);
        // A null collection yields a campaign with no accounts; otherwise each element is passed
        // to addAccount in iteration order.
        if (accounts != null) {
            for (SMSAccount smsAccount : accounts) {
                smsCampaign.addAccount(smsAccount);
            }
        }
        // The editor's constructor can throw the SMS module's basic exception, which is shown as
        // an error instead of reaching the caller.
        try {
            DialogSMSCampaignEditor d = new DialogSMSCampaignEditor(user, smsCampaign);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        } catch (ToroExceptionSMSBasic e) {
            Utils.showMessageError(e);
        }
    }
    
    /**
     * Opens the tag dialog with 0 as its second argument; tagItems does exactly the same.
     */
    public static void viewTags(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogTagApplier.class);
        }
        if (null != u) {
            DialogTagApplier d = new DialogTagApplier(u, 0);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the batch compare tool only when Processor reports a card-present account. The user is
     * resolved first, so a null user skips even the not-set-up message.
     */
    public static void creditCardBatchAnalysisTool(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogCreditCardPaymentCompareTool.class);
        }
        if (null != u) {
            // Only the card-present account is checked here; a terminal with just a
            // card-not-present account still gets the not-set-up message.
            if (Processor.getCardPresentAccount() == null) {
                JOptionPane.showMessageDialog(getActiveWindow(), "This terminal is not setup for Credit Card Processing.");
            } else {
                DialogCreditCardPaymentCompareTool d = new DialogCreditCardPaymentCompareTool(u, null);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
            }
        }
    }
    
    /**
     * Developers and stores enrolled in the beta program get the dialog; everyone else sees an
     * HTML refusal naming the store and the system name and email from the metadata holder.
     */
    public static void betaProgram(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogAdminToolsBetaProgram.class);
        }
        if (null != u) {
            // Either condition is enough: a developer user gets in even when the store is not
            // enrolled.
            if (SystemAccess.userIsDev(u) || SystemAccess.betaProgramAvailableForStore()) {
                DialogAdminToolsBetaProgram d = new DialogAdminToolsBetaProgram(u);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
            } else {
                String message = "Sorry, " + SmokeUtils.getStore().getName() + " is not part of the "
                        + SMoKEMetaData.getSystemName() + " Beta Program.<br><br>Email "
                        + SMoKEMetaData.getSystemEmail() + " if you are interested.";
                Utils.showMessageError(message);
            }
        }
    }

    /**
     * Opens the connectivity check dialog for the resolved user.
     */
    public static void checkInternet(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogCheckInternet.class);
        }
        if (null != u) {
            DialogCheckInternet d = new DialogCheckInternet(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens the inventory locations dialog for the resolved user.
     */
    public static void inventoryLocations(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogInventoryLocations
                    .class);
        }
        if (null != u) {
            DialogInventoryLocations d = new DialogInventoryLocations(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Three outcomes keyed on paid module 8: allowed opens the main settings; a module
     * ModuleFactory does not have at all gives a no-access error; a module present but not allowed
     * opens the subscribe dialog. Unlike the module checks further down, there is no developer
     * bypass.
     */
    public static void websiteModuleSettings(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogOnlineStoreMain.class);
        }
        if (null != u) {
            // Tested before getModule, so an allowed module never reaches the null check.
            if (ModuleFactory.allowModuleToBeUsed(8)) {
                DialogOnlineStoreMain d = new DialogOnlineStoreMain(u);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
            } else if (ModuleFactory.getModule(8) == null) {
                Utils.showMessageError("Your store does not have access to this Paid Module.<br><br>"
                        + "Contact Support if you wish to use this module.");
            } else {
                DialogOnlineStoreMainSubscribe d = new DialogOnlineStoreMainSubscribe(u);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
            }
        }
    }

    /**
     * Opens the inventory export dialog for the resolved user.
     */
    public static void dumpInventory(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogInventoryExport.class);
        }
        if (null != u) {
            DialogInventoryExport d = new DialogInventoryExport(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the card contact information dialog directly; showCreditCardInformation does the same
     * after first offering to set up a card-present account.
     */
    public static void creditCardInformation(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogCreditCardContactInformation.class);
        }
        if (null != u) {
            DialogCreditCardContactInformation d = new DialogCreditCardContactInformation(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Identical to viewTags: same lookup class, same dialog and the same 0 argument.
     */
    public static void tagItems(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogTagApplier.class);
        }
        if (null != u) {
            DialogTagApplier d = new DialogTagApplier(u, 0);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Passes the user, null included, straight to the shared lockout with no lookup of its own.
     */
    public static void lockOut(HBUser u) {
        SmokeUtils.lockout(u);
    }
    
    /**
     * Opens store notes; showStoreNotes does the same.
     */
    public static void viewStoreNotes(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogStoreNotes.class);
        }
        if (null != u) {
            DialogStoreNotes d = new DialogStoreNotes(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the daily total report with null as its second argument; dailyTotalView is identical.
     */
    public static void viewDailyTotal(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogTotalReport.class);
        }
        if (null != u) {
            DialogTotalReport d = new DialogTotalReport(u, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }    
    }

    /**
     * Opens the setup for notifications sent when an account arrives.
     */
    public static void setupAccountNotifications(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogSetupNotificationsAccountArrival.class);
        }
        if (null != u) {
            DialogSetupNotificationsAccountArrival d =
                new DialogSetupNotificationsAccountArrival(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }        
    }

    /**
     * Opens the list of accounts that have items held for them.
     */
    public static void viewAccountsWithItemsOnHold(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogAccountItems.class);
        }
        if (null != u) {
            DialogAccountItems d = new DialogAccountItems(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Thin delegate to Utils, letting callers reset a cursor without importing Utils.
     */
    public static void setDefaultCursor(Component c) {
        Utils.setDefaultCursor(c);
    }

    /**
     * Serial-number logbook behind paid module 5, with a developer bypass.
     */
    public static void viewSerialNumberLogbook(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSerialNumberSelect.class);
        }
        if (null != u) {
            // Refused only when both hold: the module is not allowed and the user is not a
            // developer.
            if (!ModuleFactory.allowModuleToBeUsed(5)
                    && !SystemAccess.userIsDev(u)) {
                Utils.showMessageError("Your store does not have access to this Paid Module.<br><br>"
                        + "Contact Support if you wish to use this module.");
            } else {
                // Opened with null for its two object arguments and false for both flags.
                DialogSerialNumberSelect d = new DialogSerialNumberSelect(u, null, null, false, false);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
            }
        }
    }
    
    /**
     * Same gate as the serial-number logbook, keyed on paid module 3, with the same developer
     * bypass and the same refusal text.
     */
    public static void instagram(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogInstagramMain.class);
        }
        if (null != u) {
            if (!ModuleFactory.allowModuleToBeUsed(3) && !SystemAccess.userIsDev(u)) {
                Utils.showMessageError("Your store does not have access to this Paid Module.<br><br>"
                        + "Contact Support if you wish to use this module.");
            } else {
                DialogInstagramMain d = new DialogInstagramMain(u);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
            }
        }
    }
    
    /**
     * Same gate keyed on paid module 1, the module backupDatabase also checks, again with a
     * developer bypass.
     */
    public static void backups(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogBackupViewer.class);
        }
        if (null != u) {
            if (!ModuleFactory.allowModuleToBeUsed(1) && !SystemAccess.userIsDev(u)) {
                Utils.showMessageError("Your store does not have access to this Paid Module.<br><br>"
                        + "Contact Support if you wish to use this module.");
            } else {
                DialogBackupViewer d = new DialogBackupViewer(u);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
            }
        }
    }
    
    /**
     * Delegates to the shared marketplace routine with null as its first argument and the user,
     * null included, unchanged.
     */
    public static void marketplace(HBUser u) {
        SmokeUtils.marketplace(null, u);
    }
    
    /**
     * Opens the quick inventory dialog; doInventory opens the full inventory management dialog.
     */
    public static void doInventoryQuickOption(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogInventoryManagementQuick.class);
        }
        if (null != u) {
            DialogInventoryManagementQuick d = new DialogInventoryManagementQuick(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Two nested gates, each passable by a developer: the module check decides whether anything
     * opens at all, and the sending check then picks the main SMS dialog over the status dialog.
     */
    public static void smsMain(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSMSMain.class);
        }
        if (null != u) {
            // A failed module check shows nothing at all, not even the status dialog.
            if (SMSReady.checkModule() || SystemAccess.userIsDev(u)) {
                // So a store that has the module but cannot send yet lands on the status screen.
                if (SMSReady.checkModuleMessageSending() || SystemAccess.userIsDev(u)) {
                    DialogSMSMain d = new DialogSMSMain(u);
                    d.setLocationRelativeTo(getActiveWindow());
                    d.setVisible(true);
                } else {
                    DialogSMSModuleStatus d = new DialogSMSModuleStatus(u);
                    d.setLocationRelativeTo(getActiveWindow());
                    d.setVisible(true);
                }
            }
        }
    }
    
    /**
     * Opens reorder alerts with null as the dialog's second argument.
     */
    public static void viewReorderAlerts(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogItemReorderAlerts.class);
        }
        if (null != u) {
            DialogItemReorderAlerts d = new DialogItemReorderAlerts(u, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the receipt bands setup dialog.
     */
    public static void setupReceiptBands(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogReceiptBands.class);
        }
        if (null != u) {
            DialogReceiptBands d = new DialogReceiptBands(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens survey management for the resolved user.
     */
    public static void manageSurveys(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSurveyManagement.class);
        }
        if (null != u) {
            DialogSurveyManagement d = new DialogSurveyManagement(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * The user lookup and the dialog shown are both DialogStoreExternalMessages, whatever the
     * method name suggests.
     */
    public static void viewFileManagement(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogStoreExternalMessages.class);
        }
        if (null != u) {
            DialogStoreExternalMessages d = new DialogStoreExternalMessages(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens the reports dialog for the resolved user.
     */
    public static void loadReportingTool(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogReports.class);
        }
        if (null != u) {
            DialogReports d = new DialogReports(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens the damaged items viewer with null as its second argument; reportDamagedItem opens the
     * editor for a new entry.
     */
    public static void viewBadItems(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogDamagedItemsViewer.class);
        }
        if (null != u) {
            DialogDamagedItemsViewer d = new DialogDamagedItemsViewer(u, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens the transfers dialog with both extra arguments null.
     */
    public static void transferSKUs(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogTransfers.class);
        }
        if (null != u) {
            DialogTransfers d = new DialogTransfers(u, null, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Payroll availability comes from PayrollModule.isActive rather than ModuleFactory; when
     * inactive, a plain message naming the system tells the user to contact support.
     */
    public static void viewPayroll(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogPayrollAllFunctions.class);
        }
        if (null != u) {
            if (PayrollModule.isActive()) {
                DialogPayrollAllFunctions d = new DialogPayrollAllFunctions(u);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
            } else {
                String message = "Payroll Module is not active.<br><br>"
                        + "Contact " + SMoKEMetaData.getSystemName() + " Support to activate.";
                JOptionPane.showMessageDialog(getActiveWindow(), message);
            }
        }
    }

    /**
     * Opens the safe cash dialog; handleCashSafeBank is identical.
     */
    public static void cashBankDeposits(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSafeCash.class);
        }
        if (null != u) {
            DialogSafeCash d = new DialogSafeCash(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens tax-exempt organization management with null and false as its extra arguments.
     */
    public static void manageTaxExemptOrganizations(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogTaxExemptOrganizationManagement.class);
        }
        if (null != u) {
            DialogTaxExemptOrganizationManagement d = new DialogTaxExemptOrganizationManagement(u, null, false);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Asks for a transaction number, looks it up and opens the viewer.
     */
    public static void loadTransactionByID(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogTransactionViewer.class);
        }
        if (null != u) {
            DialogIntegerInput d = new DialogIntegerInput(u, "What is the transaction number?");
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
            Integer i = d.getInputtedInteger();
            // A cancelled input gives null and ends quietly.
            if (i != null) {
                Transaction trans = SmokeUtils.getTransactionById(i);
                if (null != trans) {
                    DialogTransactionViewer d2 = new DialogTransactionViewer(u, trans);
                    d2.setLocationRelativeTo(getActiveWindow());
                    d2.setVisible(true);
                } else {
                    // Reached when the lookup returns null; entering 512 with no match shows
                    // "Could not find transaction #512".
                    JOptionPane.showMessageDialog(getActiveWindow(), "Could not find transaction #" + i);
                }
            }
        }
    }
    
    /**
     * Opens the punch card editor for the resolved user.
     */
    public static void setupPunchcards(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogPunchcardEdit.class);
        }
        if (null != u) {
            DialogPunchcardEdit d = new DialogPunchcardEdit(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens developer support only for a resolved user who is a developer.
     */
    public static void zSupport(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogDevSupport.class);
        }
        // The else branch covers both a non-developer and no user at all, so cancelling the user
        // prompt also shows the refusal message.
        if (null != u && SystemAccess.userIsDev(u)) {
            DialogDevSupport d = new DialogDevSupport(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        } else {
            String message = "Why did you do that?\n\nCall Alex and tell him you put your hand in the cookie jar.";
            JOptionPane.showMessageDialog(getActiveWindow(), message);
        }
    }
    
    /**
     * Opens the DDRP status dialog for the resolved user.
     */
    public static void viewStoreDDRPStatus(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogDDRPStatus.class);
        }
        if (null != u) {
            DialogDDRPStatus d = new DialogDDRPStatus(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the account level setup used for account discounts.
     */
    public static void manageDiscountsForAccounts(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSetupAccountLevelsForAccounts.class);
        }
        if (null != u) {
            DialogSetupAccountLevelsForAccounts d = new DialogSetupAccountLevelsForAccounts(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Default window is the last calendar month, from one month before now to now; null and false
     * are passed as the dialog's other arguments.
     */
    public static void viewInventoryHistory(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogInventoryHistory.class);
        }
        if (null != u) {
            DateTime end = new DateTime();
            DateTime start = end.minusMonths(1);
            DialogInventoryHistory d = new DialogInventoryHistory(u, start, end, null, false);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the inventory calculation with flags (true, false); viewBarcodeList uses (false, true)
     * on the same dialog, and getInventoryTotal uses the constructor without flags.
     */
    public static void calculateInventoryTotal(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogCalculateInventory.class);
        }
        if (null != u) {
            DialogCalculateInventory d = new DialogCalculateInventory(u, true, false);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Keyed on the same inventory calculation dialog as calculateInventoryTotal, with the flags
     * reversed.
     */
    public static void viewBarcodeList(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogCalculateInventory.class);
        }
        if (null != u) {
            DialogCalculateInventory d = new DialogCalculateInventory(u, false, true);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Every dialog in this class is positioned through this method or a direct call to the same
     * shared lookup, so changing how the active window is found moves all of them.
     */
    public static Component getActiveWindow() {
        return SmokeUtils.getActiveWindow();
    }
    
    /**
     * Opens the transactions list with null as its second argument.
     */
    public static void viewTransactions(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogTransactions.class);
        }
        if (null != u) {
            DialogTransactions dialog = new DialogTransactions(u, null);
            dialog.setLocationRelativeTo(getActiveWindow());
            dialog.setVisible(true);
        }
    }
    
    /**
     * Opens the trace log viewer with all three extra arguments null.
     */
    public static void viewTransactionLogs(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogViewTraceLogs.class);
        }
        if (null != u) {
            DialogViewTraceLogs d = new DialogViewTraceLogs(u, null, null, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Hookah flavor setup needs paid module 6, with no developer bypass; without it a plain
     * message box explains the store lacks the module.
     */
    public static void setupHookahFlavors(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSetupHookahFlavors.class);
        }
        if (null != u) {
            if (ModuleFactory.allowModuleToBeUsed(6)) {
                DialogSetupHookahFlavors d = new DialogSetupHookahFlavors(u);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
            } else {
                JOptionPane.showMessageDialog(getActiveWindow(),
                    "This store does not have the Hookah Module.");
            }
        }
    }
    
    /**
     * Opens the gift certificate dialog with null and false as its extra arguments.
     */
    public static void manageGiftCertificates(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogGiftCertificateId.class);
        }
        if (null != u) {
            DialogGiftCertificateId d = new DialogGiftCertificateId(u, null, false);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the setup for the employees' required cigars.
     */
    public static void setupRequiredCigars(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogEmployeeRequiredCigars.class);
        }
        if (null != u) {
            DialogEmployeeRequiredCigars d = new DialogEmployeeRequiredCigars(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Resolves the user under access id 1, then checks permission 112 on its own; only an allowed
     * result opens the coupon finder.
     */
    public static void modifyExistingCoupon(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(1);
        }
        if (null != u) {
            // Permission is checked on the resolved user, so the lookup and the permission test
            // can differ.
            HBAccess a = SystemAccess.allowed(112, u);
            boolean allow = a.isTrue();
            // When allowed reports false, HBAccess.processFailure gets the chance to grant access
            // anyway; its result replaces allow.
            if (!allow) {
                allow = HBAccess.processFailure(a);
            }
            if (allow) {
                DialogCouponFinder d = new DialogCouponFinder(u, true);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
                // A coupon picked in the finder goes straight into the add/edit dialog; no pick
                // ends the flow.
                Coupon c = d.getCoupon();
                if (c != null) {
                    DialogCouponAddEdit d2 = new DialogCouponAddEdit(u, c);
                    d2.setLocationRelativeTo(getActiveWindow());
                    d2.setVisible(true);
                }
            }
        }
    }
    
    /**
     * Opens employee discount setup for the resolved user.
     */
    public static void manageEmployeeDiscounts(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSetupEmployeeDiscounts.class);
        }
        if (null != u) {
            DialogSetupEmployeeDiscounts d = new DialogSetupEmployeeDiscounts(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the coupon editor with null where modifyExistingCoupon passes the coupon it found.
     */
    public static void createANewCoupon(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogCouponAddEdit.class);
        }
        if (null != u) {
            DialogCouponAddEdit d = new DialogCouponAddEdit(u, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * The user lookup is keyed on DialogRewardsProgram while the dialog shown is
     * DialogRewardsProgramViewer.
     */
    public static void setupRewardsProgram(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogRewardsProgram.class);
        }
        if (null != u) {
            DialogRewardsProgramViewer d = new DialogRewardsProgramViewer(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the item finder in mode 1 starting at lastBrand with 0 as the last argument, and
     * returns the dialog's item list; null when no user resolves.
     */
    public static LinkedList<HBItem> getItems(HBUser u, Integer lastBrand) {
        LinkedList<HBItem> i = null;
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogFindItem.class);
        }
        if (null != u) {
            DialogFindItem dialog = new DialogFindItem(u, 1, lastBrand,
                0);
            dialog.setLocationRelativeTo(getActiveWindow());
            dialog.setVisible(true);
            i = dialog.getItems();
        }
        return i;
    }

    /**
     * Same finder and mode as getItems, but returns the single item the dialog reports; null when
     * no user resolves.
     */
    public static HBItem getItem(HBUser u, Integer lastBrand) {
        HBItem i = null;
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogFindItem.class);
        }
        if (null != u) {
            DialogFindItem dialog = new DialogFindItem(u, 1, lastBrand,
                0);
            dialog.setLocationRelativeTo(getActiveWindow());
            dialog.setVisible(true);
            i = dialog.getItem();
        }
        return i;
    }

    /**
     * Finder in mode 2. Returns the chosen item's brand id, so callers can pass it back as
     * lastBrand next time; called with 7 and picking an item of brand 12 returns 12, while
     * cancelling returns 7.
     */
    public static Integer findItem(HBUser u, Integer lastBrand) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogFindItem.class);
        }
        if (null != u) {
            DialogFindItem dialog = new DialogFindItem(u, 2, lastBrand,
                0);
            dialog.setLocationRelativeTo(getActiveWindow());
            dialog.setVisible(true);
            HBItem c = dialog.getItem();
            // No item chosen, or no user, leaves lastBrand as it came in.
            if (null != c) {
                lastBrand = c.getBrandId();
            }
        }
        return lastBrand;
    }

    /**
     * Any exception from building or showing the report dialog is caught and its message shown in
     * a plain box.
     */
    public static void purchaseOrderReporting(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogOTPReportingByPOs.class);
        }
        if (null != u) {
            try {
                DialogOTPReportingByPOs d = new DialogOTPReportingByPOs(u, null, null);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(getActiveWindow(), e.getMessage());
            }
        }
    }

    /**
     * Opens consumable inventory management; doConsumableInventory opens the lists due today
     * instead.
     */
    public static void consumableInventory(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogConsumables.class);
        }
        if (null != u) {
            DialogConsumables d = new DialogConsumables(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true); 
        }
    }

    /**
     * Opens the virtual gift cards dialog for the resolved user.
     */
    public static void viewVirtualGiftCards(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogVirtualGiftCards.class);
        }
        if (null != u) {
            DialogVirtualGiftCards d = new DialogVirtualGiftCards(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true); 
        }
    }

    /**
     * Opens commission management; viewCommissionItems is identical.
     */
    public static void manageCommissions(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogCommissionManagement.class);
        }
        if (null != u) {
            DialogCommissionManagement d = new DialogCommissionManagement(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true); 
        }
    }

    /**
     * Opens backorders by company with null as its second argument.
     */
    public static void manageBackorders(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogCompaniesBackorders.class);
        }
        if (null != u) {
            DialogCompaniesBackorders d = new DialogCompaniesBackorders(u, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens the return editor with a null order, to start a new return.
     */
    public static void createReturnOrder(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogInventoryReturnEditor.class);
        }
        if (null != u) {
            DialogInventoryReturnEditor d = new DialogInventoryReturnEditor(u, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens representative management with type 3, two nulls and two false flags.
     */
    public static void manageRepsForCompanies(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogRepresentativeManagement.class);
        }
        if (null != u) {
            // The type value is passed to the dialog as is; nothing in this method depends on it.
            int type = 3;
            DialogRepresentativeManagement d = new DialogRepresentativeManagement(u,
                type, null, null, false, false);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens company management with false as its last flag; exportReportForBrandAndCompany opens
     * the same dialog with true and reads back the chosen company.
     */
    public static void manageVendors(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogCompanyManagement.class);
        }
        if (null != u) {
            DialogCompanyManagement d = new DialogCompanyManagement(u, null, false);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the inventory import dialog for the resolved user.
     */
    public static void uploadInventory(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogInventoryManagementImport.class);
        }
        if (null != u) {
            DialogInventoryManagementImport d = new DialogInventoryManagementImport(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens the membership dialog used to charge memberships.
     */
    public static void chargeMemberships(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogMembership.class);
        }
        if (null != u) {
            DialogMembership dialog = new DialogMembership(u);
            dialog.setLocationRelativeTo(getActiveWindow());
            dialog.setVisible(true);
        }
    }

    /**
     * Brand management takes null before the user in its constructor.
     */
    public static void manageBrands(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogBrandManagement.class);
        }
        if (null != u) {
            DialogBrandManagement dialog = new DialogBrandManagement(null, u);
            dialog.setLocationRelativeTo(getActiveWindow());
            dialog.setVisible(true);
        }
    }

    /**
     * Opens the employee list for the resolved user.
     */
    public static void manageEmployees(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogUsers.class);
        }
        if (null != u) {
            DialogUsers d = new DialogUsers(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Same access pattern as modifyExistingCoupon: lookup under id 1, then permission 113 with
     * processFailure as a fallback.
     */
    public static void createNewPurchaseOrder(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(1);
        }
        if (null != u) {
            // Permission 113 is checked on the resolved user.
            HBAccess a = SystemAccess.allowed(113, u);
            boolean allow = a.isTrue();
            if (!allow) {
                allow = HBAccess.processFailure(a);
            }
            if (allow) {
                // A new empty PurchaseOrder goes to the editor with true as its third argument.
                PurchaseOrder po = new PurchaseOrder();
                DialogInventoryPurchaseOrderEditor diie = new DialogInventoryPurchaseOrderEditor(
                    u, po, true);
                diie.setLocationRelativeTo(getActiveWindow());
                diie.setVisible(true);
            }
        }
    }

    /**
     * Opens promotions for the resolved user.
     */
    public static void managePromotions(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogPromotions.class);
        }
        if (null != u) {
            DialogPromotions d = new DialogPromotions(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens rankings for the resolved user.
     */
    public static void viewRankings(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogRankings.class);
        }
        if (null != u) {
            DialogRankings d = new DialogRankings(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens sales performance for the resolved user.
     */
    public static void viewPerformance(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSalesPerformance.class);
        }
        if (null != u) {
            DialogSalesPerformance d = new DialogSalesPerformance(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens analytic ordering by item SKU for the resolved user.
     */
    public static void analyticOrdering(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogAnalyticOrderingItemSku.class);
        }
        if (null != u) {
            DialogAnalyticOrderingItemSku d = new DialogAnalyticOrderingItemSku(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens full inventory management for the resolved user.
     */
    public static void doInventory(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogInventoryManagement.class);
        }
        if (null != u) {
            DialogInventoryManagement d = new DialogInventoryManagement(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Returns true when the user declines, so the caller can keep the dashboard open; on YES it
     * may stop the session and then hides component c, returning false.
     */
    public static boolean closeDashBoard(Component c, boolean killHeartbeatOnExit) {
        boolean cancelClosing = false;
        int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(),
            "Are you sure you want to exit the " + SMoKEMetaData.getSystemName() + " Dashboard?",
            "Exit?", JOptionPane.YES_NO_OPTION);
        // Closing the confirm box returns CLOSED_OPTION, which is not YES, so it counts as
        // cancelling the exit.
        if (fb == JOptionPane.YES_OPTION) {
            // The session is stopped with false only when the caller asks for it; hiding c happens
            // either way on YES.
            if (killHeartbeatOnExit) {
                SmokeUtils.sessionStop(false);
            }
            c.setVisible(false);
        } else {
            cancelClosing = true;
        }
        return cancelClosing;
    }
    
    /**
     * Passes the caller's user, null included, to the setup dialog with no lookup.
     */
    public static void setupSystem(HBUser u) {
        DialogSetup d = new DialogSetup(u);
        d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
        d.setVisible(true);
    }
    
    /**
     * The beta warning is shown before the user lookup, so it appears even when no user is then
     * found.
     */
    public static void viewItemRankings(HBUser u) {
        Utils.showMessageWarning(SmokeUtils.getActiveWindow(), "This report is in serious BETA. DO NOT TRUST YET.");
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                    DialogRankingsByEmployee.class);
        }
        if (null != u) {
            DialogRankingsByEmployee d = new DialogRankingsByEmployee(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the new member dialog for the resolved user.
     */
    public static void createNewMember(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogCreateMemberSMoKE.class);
        }
        if (null != u) {
            DialogCreateMemberSMoKE dcm = new DialogCreateMemberSMoKE(u);
            dcm.setLocationRelativeTo(getActiveWindow());
            dcm.setVisible(true);
        }
    }
    
    /**
     * Same lookup class and dialog as cashBankDeposits.
     */
    public static void handleCashSafeBank(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSafeCash.class);
        }
        if (null != u) {
            DialogSafeCash d = new DialogSafeCash(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }        
    }
    
    /**
     * Opens the messages dialog for the resolved user.
     */
    public static void viewMessages(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogMessages.class);
        }
        if (null != u) {
            DialogMessages d = new DialogMessages(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens to-do lists for the resolved user.
     */
    public static void viewToDoLists(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogToDoList.class);
        }
        if (null != u) {
            DialogToDoList d = new DialogToDoList(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Opens access request lookup with null as its second argument.
     */
    public static void processAccessRequest(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogAccessRequestLookup.class);
        }
        if (null != u) {
            DialogAccessRequestLookup d = new DialogAccessRequestLookup(u, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    /**
     * Sends the periodic store report with true as its flag; no user is asked for.
     */
    public static void dailyTotalSendViaSMS() {
        StoreReportPeriodic.send(true);
    }
    
    /**
     * Same as viewDailyTotal: same lookup class, same dialog, null second argument.
     */
    public static void dailyTotalView(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogTotalReport.class);
        }
        if (null != u) {
            DialogTotalReport d = new DialogTotalReport(u, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }    
    }

    /**
     * The backup thread is started first, whether or not the store subscribes; the module 1 check
     * only chooses which message follows. The "Manual Backup" label sets it apart from the
     * store-closed backups run by cashDrawerCloseForDay.
     */
    public static void backupDatabase() {
        BackupModule.backupDatabaseInSeparateThread("Manual Backup");
        // Module 1 is the same paid module that gates the backups viewer.
        boolean paidBackups = ModuleFactory.allowModuleToBeUsed(1);
        if (paidBackups) {
            String message = "<html>Backup started.<br><br>"
                    + "It will backup in the background and take about 5 minutes to complete.</html>";
            JOptionPane.showMessageDialog(getActiveWindow(), message);
        } else {
            String message = "<html>You are not subscribed to backup functionality.<br><br>"
                    + "Contact support if you wish to have your system backed up automatically.</html>";
            JOptionPane.showMessageDialog(getActiveWindow(), message);
        }
    }

    /**
     * Delegates to the SMS readiness class with the menu's action command unchanged.
     */
    public static void viewTextMessages(HBUser u, String actionCommand) {
        SMSReady.sendingMessagesClicked(u, actionCommand); 
    }
    
    /**
     * The resolved user is passed twice, as both viewer and subject of the report.
     */
    public static void viewSalesBreakdowns(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogUserReport.class);
        }
        if (null != u) {
            DialogUserReport d = new DialogUserReport(u, u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
     /**
      * Null statuses mean the issue list opens with no preselection.
      */
     public static void viewIssues(HBUser u) { viewIssues(u, null); }
    
    /**
     * Opens the issue list, preselecting the given statuses when there are any.
     */
    public static void viewIssues(HBUser u, ArrayList<Integer> status) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogIssueReports.class);
        }
        if (null != u) {
            DialogIssueReports d = new DialogIssueReports(u);
            // Statuses are applied before setVisible so the selection is in place when the dialog
            // appears.
            if (status != null) {
                d.setStatusesToSelect(status);
            }
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
     /**
      * Opens the about dialog for the resolved user.
      */
     public static void showAbout(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogAbout.class);
        }
        if (null != u) {
            DialogAbout d = new DialogAbout(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Uses the inventory calculation constructor that takes only the user, unlike the flagged
     * calls above.
     */
    public static void getInventoryTotal(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogCalculateInventory.class);
        }
        if (null != u) {
            DialogCalculateInventory d = new DialogCalculateInventory(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
     /**
      * Opens the card tip adjustment list for the resolved user.
      */
     public static void adjustTips(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                    DialogTransactionsCreditCardAdjustTips.class);
        }
        if (null != u) {
            DialogTransactionsCreditCardAdjustTips d =
                new DialogTransactionsCreditCardAdjustTips(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the wholesale module's main dialog with false as its flag.
     */
    public static void wholesaleModule(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                    DialogWholesaleModuleMain.class);
        }
        if (null != u) {
            DialogWholesaleModuleMain d = new DialogWholesaleModuleMain(u, false);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }

    
    /**
     * Opens the card receipt verification dialog for the resolved user.
     */
    public static void verifyCreditCardReceipts(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogVerifyCreditCardReceipts.class);
        }
        if (null != u) {
            DialogVerifyCreditCardReceipts d =
                new DialogVerifyCreditCardReceipts(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Splits lookup from display so the helper always receives a non-null user.
     */
    public static void viewSalesTax(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogTransactionLineItems.class);
        }
        if (null != u) {
            viewSalesTaxForSpecificUserType(u);
        }
    }
    
    /**
     * Admin users get the full line-item dialog; all other users get the simple one. Both receive
     * null as their second argument.
     */
    private static void viewSalesTaxForSpecificUserType(HBUser u) {
        if (u.isAdminUser()) {
            DialogTransactionLineItems dialog = new DialogTransactionLineItems(u, null);
            dialog.setLocationRelativeTo(getActiveWindow());
            dialog.setVisible(true);
        } else {
            DialogTransactionLineItemsSimple dialog = new DialogTransactionLineItemsSimple(u, null);
            dialog.setLocationRelativeTo(getActiveWindow());
            dialog.setVisible(true);
        }
    }
    
    /**
     * Returns true unless a main-station update is required and the user declines. Choosing Update
     * Now starts the update with no user and no callback and still returns true; any other answer,
     * including closing the prompt, returns false after a reminder naming accessArea and the Help
     * menu entry.
     */
    public static boolean checkForForcedUpdate(String accessArea) {
        boolean allowSystemToBeUsed = true;
        boolean forceMainStationUpdate = SmokeUtils.forceMainStationUpdate();
        if (forceMainStationUpdate) {
            String message = SMoKEMetaData.getSystemName()
                    + " UPDATE IS REQUIRED!<br><br>";
            ArrayList<String> buttons = new ArrayList<String>();
            buttons.add("Update Now");
            buttons.add("Update Later");
            message += "This update is required prior to accessing " + accessArea + ".";
            // Button 0 is Update Now and is also the default selection passed as the last
            // argument.
            int fb = Utils.getUserResponseCustom(SmokeUtils.getActiveWindow(), "Update Now?",
                   message, buttons, 0);
            // The update runs with a null callback, so its transaction-in-progress check is
            // skipped on this path.
            if (fb == 0) {
                updateSolvitorBAE(null, null);
            } else {
                allowSystemToBeUsed = false;
                String messageDoLater = "Again, you must do the update prior to accessing " + accessArea
                        + "!<br><br>To update later, go to the 'Help' menu and select '"
                        + "Update " + SMoKEMetaData.getSystemName() + "...'";
                Utils.showMessageInformation(messageDoLater);
            }
        }
        return allowSystemToBeUsed;
    }
    
    /**
     * Gated by checkForForcedUpdate, which names the dashboard in its messages; a declined update
     * shows nothing further.
     */
    public static void viewDashboard(HBUser u) {
        if (checkForForcedUpdate("the DASHBOARD")) {
            LOGGER.info("VIEW DASHBOARD - USER PASSED IN = " + u);
            if (u == null) {
                LOGGER.info("VIEW DASHBOARD - USER PASSED IN WAS NULL");
                // Unlike most methods here, this uses SystemAccess.getUser rather than the lookup
                // that leaves the active user unset; the resolved user is logged before and after.
                u = SystemAccess.getUser(DialogAdminTools.class);
                LOGGER.info("VIEW DASHBOARD - USER INPUTTED = " + u);
            }
            if (null != u) {
                LOGGER.info("VIEW DASHBOARD - USER BEING USED = " + u);
                DialogAdminTools dialog = new DialogAdminTools(u, false);
                // Set to dispose on close, releasing the dialog when the user closes it, since
                // each call builds a new one.
                dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                dialog.setLocationRelativeTo(getActiveWindow());
                dialog.setVisible(true);
            }
        }
    }
  
     /**
      * Opens the purchase order viewer with false as its flag, disposing it on close like the
      * dashboard.
      */
     public static void viewPurchaseOrders(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                    DialogInventoryPurchaseOrderViewer.class);
        }
        if (null != u) {
            DialogInventoryPurchaseOrderViewer dialog = new DialogInventoryPurchaseOrderViewer(u, false);
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            dialog.setLocationRelativeTo(getActiveWindow());
            dialog.setVisible(true);
        }
    }
    
     /**
      * Texts the safe balance rather than showing it: the bank total and the cash still needing
      * deposit, each passed through Utils.round with 0 places, on two lines under the
      * "safe_balance" message type. Any exception is shown in a message box.
      */
     public static void getBankTotal(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                136);
        }
        if (null != u) {
            try {
                double total = SmokeUtils.getDB().getBankTotal();
                CashBankDepositInformation cdi = SmokeUtils.getNeedToDeposit(null);
                String needingDepositedString = "ERROR CAPTURING VALUE. REPORT TO SUPPORT.";
                // When the deposit information is null, the second line carries the error
                // placeholder instead of a number.
                if (cdi != null) {
                    needingDepositedString = String.valueOf(Utils.round(cdi.getCashNeedingDeposited(), 0));
                }
                // Bank total first, then a newline, then the deposit figure or placeholder.
                String t = String.valueOf(Utils.round(total, 0)) + "\n" + needingDepositedString;
                // The subject argument is empty; only the body carries the figures.
                SmokeUtils.sendMessageToUsersAsText("safe_balance", "", t);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(getActiveWindow(), e.getMessage());
            }
        }
    }

    /**
     * Builds the SMS recipient set and opens a new message to it. With general managers present, a
     * three-way prompt picks admins, managers or both; with none, admins are used without asking.
     */
    public static void noteToAdminUser(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                2);
        }
        if (null != u) {
            LinkedHashMap<Integer, HBUser> users = new LinkedHashMap<Integer, HBUser>();
            LinkedHashMap<Integer, HBUser> adminUsers = SystemAccess.getAdminUsers();
            // Outside one specific store, checked by SystemAccess, user id 0 is dropped from the
            // admin map before it is offered.
            if (!SystemAccess.isSMoKEManayunk()) {
                adminUsers.remove(Integer.valueOf(0));
            }
            LinkedHashMap<Integer, HBUser> generalManagerUsers = SystemAccess.getUsersGeneralManager();
            // The prompt appears only when at least one general manager exists.
            if (generalManagerUsers.size() > 0) {
                ArrayList<String> buttons = new ArrayList<String>();
                buttons.add("Admin Users & Owner");
                buttons.add("General Managers");
                buttons.add("Both");
                // The default button is index 2, Both.
                int response = Utils.getUserResponseCustom(getActiveWindow(), "?",
                        "Who do you want to send an SMS to?", buttons, 2);
                if (response == 0) {
                    users = adminUsers;
                } else if (response == 1) {
                    users = generalManagerUsers;
                } else {
                    // Both merges the managers into the admin map, so someone in both maps appears
                    // once under their id.
                    users = adminUsers;
                    users.putAll(generalManagerUsers);
                }
            } else {
                users = adminUsers;
            }
            // The dialog receives the map's values in insertion order, admins first.
            DialogNewSMS d = new DialogNewSMS(u, users.values(), true);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Warns first that notes are for conversation and that issues belong in the issue reporter;
     * only YES continues to the user lookup under access id 1.
     */
    public static void noteToKosta(HBUser u) {
        int fb = JOptionPane.showConfirmDialog(getActiveWindow(), 
                "<html>This feature is for conversations only.<br><br>"
                + "If you are having an issue with the system then<br>"
                + "please do not send me a note, but instead use<br>"
                + "the HELP menu and select REPORT AN ISSUE. Those<br>"
                + "messages will get priority and be sent to Alex's<br>"
                + "cell phone so they are not missed.<br><br>"
                + "Are you sure you want to send a note?</html>",
            "Send a note?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Any answer other than YES, including closing the warning, ends without a user prompt.
        if (fb == JOptionPane.YES_OPTION) {
            if (u == null) {
                u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                    1);
            }
            if (null != u) {
                DialogMessage d = new DialogMessage(u, null, null, null);
                // The support user from the metadata holder is set as the sole recipient before
                // the message dialog appears; this dialog is shown without being positioned.
                d.setRecipients(SMoKEMetaData.getSupportUser());
                d.setVisible(true);
                // Whatever the dialog reports as its message is sent internally, with no check
                // here for a cancelled dialog.
                SmokeUtils.sendMessageInternal(d.getMessage());
            }
        }
    }
    
     /**
      * Manual drawer button, with the user resolved under access id 82. A user whose first name is
      * PANIC raises a panic alert instead; drawer types 0, 1 and 5 get a no-drawer explanation;
      * admins open directly; others must be clocked in and give a reason. With no user, ACCESS
      * DENIED is shown.
      */
     public static void attemptToOpenDrawer(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                82);
        }
        if (null != u) {
            // equals is case-sensitive, so only the exact upper-case name triggers the alert.
            if (u.getFirstName().equals("PANIC")) {
                SystemAccess.sendPanicAlert();
            } else if (SmokeUtils.getCashDrawerType() == 0
                    || SmokeUtils.getCashDrawerType() == 1
                    || SmokeUtils.getCashDrawerType() == 5) {
                // Reached for drawer types 0, 1 and 5, which this method treats as having no
                // drawer.
                String message = "<html>This machine has no drawer.<br><br>"
                        + "This button is only used for sending PANIC alerts.";
                JOptionPane.showMessageDialog(getActiveWindow(), message);
           } else {
                // ensure user logged in to system is clocked in
                if (SystemAccess.userIsAdminUser(u)) {
                    // Admin openings are recorded with a fixed reason string instead of prompting.
                    cashDrawerOpenPhysically(new OpenDrawerParams(u, "ADMIN USER OPENING", null, null, true));
                } else {
                    // Clock-in status is read from the local database by user id.
                    if (!SmokeUtils.getDB().isEmployeeClockedIn(u.getId())) {
                        String reason = JOptionPane.showInputDialog(getActiveWindow(),
                                "<html>You are not clocked in.<br><br>"
                                        + "You cannot access the drawer.<br><br>Is there a reason?</html>");
                        // The denial is texted under "cash_drawer_access_denied" with the employee
                        // id and the typed reason, which is null when the prompt was cancelled;
                        // the drawer stays shut.
                        SmokeUtils.sendMessageToUsersAsText("cash_drawer_access_denied",
                                "CASH DRAWER ACCESS DENIED",
                                u.getEmpId() + " tried to open the cash drawer and was not clocked in. Reason: "
                                        + reason);
                    } else {
                        String reason = JOptionPane.showInputDialog(getActiveWindow(),
                                "Why are you manually opening the drawer?", "MANUAL OVERRIDE!",
                                JOptionPane.QUESTION_MESSAGE);
                        // A cancelled prompt and an empty answer are both refused; a reason of
                        // only spaces passes, since the length is checked without trimming.
                        if (reason != null && reason.length() > 0) {
                            cashDrawerOpenPhysically(new OpenDrawerParams(u, reason, null, null, true));
                        } else {
                            JOptionPane.showMessageDialog(getActiveWindow(), "Must provide a reason.");
                        }
                    }
                }
            }
        } else {
            // Reached only when no user could be resolved.
            JOptionPane.showMessageDialog(getActiveWindow(),
                    "ACCESS DENIED! Contact your manager.");
        }
    }

     /**
      * The single place in this class where the drawer is fired; the day open and close flows pass
      * false as the last OpenDrawerParams flag, where the manual paths pass true.
      */
     public static void cashDrawerOpenPhysically(OpenDrawerParams openDrawerParams) {
        SmokeUtils.openDrawer(openDrawerParams);
    }

     /**
      * Starts an ID scan for a birthday under the system-level user, over the active window, with
      * false as the final flag.
      */
     public static void scanID() {
        SmokeUtils.getBirthday((HBUser) SystemAccess.getSolvitorBAEUser(), null, getActiveWindow(),
                "Validating customer age", "Scanning ID for Birthday...", false);
    }

     /**
      * Picks an account through accountFinderSelect and prints one label with a member header,
      * first name on line one and last name on line two.
      */
     public static void printLabel(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(5);
        }
        if (null != u) {
            HBAccount a = accountFinderSelect(u);
            if (a != null) {
                String header = "Member";
                // At one specific store, checked by SystemAccess, the header gets the system name
                // prefixed.
                if (SystemAccess.isSMoKEManayunk()) {
                    header = "SMoKE " + header;
                }
                String line1 = a.getFirstName();
                String line2 = a.getLastName();
                int quantity = 1;
                // Quantity is fixed at 1; the warning about the backing paper follows every print.
                LabelPrinterCustom.printLabel(header, line1, line2, quantity);
                String message = "<html>DO NOT TEAR LABEL OFF!<br><br>"
                        + "Please leave the backing paper intact<br>"
                        + "and just peel the label off.</html>";
                JOptionPane.showMessageDialog(getActiveWindow(), message);
            }
        }
    }

     /**
      * Both text lines are taken as typed, including null when a prompt is cancelled, and shown
      * back for confirmation; the quantity is asked only after YES, and the store name becomes the
      * header.
      */
     public static void printLabelCustom(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(6);
        }
        if (null != u) {
            // The prompts use the error icon purely as styling; their content is free text.
            String line1 = JOptionPane.showInputDialog(getActiveWindow(), "First line?", "First line?", JOptionPane.ERROR_MESSAGE);
            String line2 = JOptionPane.showInputDialog(getActiveWindow(), "Second line?", "Second line?", JOptionPane.ERROR_MESSAGE);
            // A NO or closed confirmation ends without printing.
            int fb = JOptionPane.showConfirmDialog(getActiveWindow(), 
                    "<html>Is this correct?<br><br>" + line1 + "<br>" + line2 + "</html>",
                    "Correct?", JOptionPane.YES_NO_OPTION);
            if (fb == JOptionPane.YES_OPTION) {
                DialogIntegerInput d = new DialogIntegerInput(u, "How many do you want to print?");
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
                Integer q = d.getInputtedInteger();
                // A cancelled quantity prints nothing.
                if (q != null) {
                    Store store = SmokeUtils.getStore();
                    String header = store.getName();
                    LabelPrinterCustom.printLabel(header, line1, line2, q);
                    String message = "<html>DO NOT TEAR LABEL OFF!<br><br>"
                            + "Please leave the backing paper intact<br>"
                            + "and just peel the label off.</html>";
                    JOptionPane.showMessageDialog(getActiveWindow(), message);
                }
            }
        }
    }
     /**
      * The resolved user is passed twice, as viewer and as the employee whose hours are shown.
      */
     public static void viewHoursAndPayroll(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogEmployeeHours.class);
        }
        if (null != u) {
            DialogEmployeeHours d = new DialogEmployeeHours(u, u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
     
     /**
      * Opens the dialog that assigns payroll types, which this method calls doing payroll.
      */
     public static void doPayroll(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogPayrollAssignPayrollType.class);
        }
        if (null != u) {
            DialogPayrollAssignPayrollType d = new DialogPayrollAssignPayrollType(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
     
     /**
      * Shows the clocked-in employees so they can be clocked out, then lets the callback recheck
      * default sales persons.
      */
     public static void clockOutAllEmployees(HBUser u, CallbackMainFunctions callback) {
        if (u == null) {
            boolean useActiveUserIfAlreadySet = false;
            boolean suppressClockedInNotification = false;
            boolean checkMessagesToDoListAndIssueReports = false;
            boolean forceToCheckMessagesToDoListAndIssueReports = false;
            // With no user given, getUser runs with every option off: no reuse of an active user,
            // no suppression of the clock-in notice, no message, to-do or issue check.
            u = SystemAccess.getUser(DialogClockedInEmployees.class,
                    useActiveUserIfAlreadySet, suppressClockedInNotification,
                    checkMessagesToDoListAndIssueReports,
                    forceToCheckMessagesToDoListAndIssueReports);
        }
        if (null != u) {
            DialogClockedInEmployees dcie = new DialogClockedInEmployees(u);
            dcie.setLocationRelativeTo(getActiveWindow());
            dcie.setVisible(true);
            // Runs only when a callback was given; cashDrawerCloseForDay calls this method only
            // when it has one.
            if (callback != null) {
                callback.checkDefaultSalesPersons();
            }
        }
    }
     
     /**
      * Opens climate statistics only when the store has at least one humidor; with none,
      * tobacco-industry stores get setup directions and other stores get nothing. Called from both
      * day open and day close at the main station.
      */
     public static void getHumidorStatistics(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogHumidorStatistics.class);
        }
        if (u != null) {
            Store store = SmokeUtils.getStore();
            // Loaded for the current store id with true as the second argument.
            LinkedHashMap<Integer, Humidor> humidors = SmokeUtils.getDB().humidorsGetForStore(
                    store.getId(), true);
            // Zero humidors leads to the directions branch.
            if (humidors.size() > 0) {
                DialogHumidorStatistics dh = new DialogHumidorStatistics(u, humidors);
                dh.setLocationRelativeTo(getActiveWindow());
                dh.setVisible(true);
            } else {
                // Non-tobacco stores with no humidors fall through without any message.
                if (store.isIndustryTobacco()) {
                    Utils.showMessageError("No Climate Controlled Environments have been setup yet.<br><br>" +
                            "Go to DASHBOARD -> SETUP SYSTEM -> SETUP CLIMATE CONTROLLED ENVIRONMENTS to set these up.");
                }
            }
        }
    }
     
    /**
     * Opens the drawer for the trading day. Substations may proceed only when the drawer state
     * from isDrawerOpenedOrClosed(null) reads 0, while the main station may start a batch
     * download; developer stations always proceed. After the physical open and a
     * ManualDrawerOpened record, the count dialog runs and its report is texted; on success the
     * main station also records climate stats, checks consumable lists and marks the store open.
     */
    public static void cashDrawerOpenForDay(HBUser u, CallbackMainFunctions callbackMainFunctions) {
        LOGGER.info("DRAWER OPEN -> FUNCTION START");
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogDrawerOpen.class);
        }
        if (u != null) {
            boolean proceed = true;
            // Read once and reused below for the substation batch check.
            boolean isMainStation = SmokeUtils.getStation().isMainStation();
            if (!isMainStation) {
                // Only the exact value 0 lets a substation continue; any other value blocks it
                // with the must-open-main-station message.
                int mainStationDrawerOpenedOrClosed = SmokeUtils.isDrawerOpenedOrClosed(null);
                proceed = (mainStationDrawerOpenedOrClosed == 0);
                LOGGER.info("DRAWER OPEN -> IS MAIN STATION CASH DRAWER OPENED? RESULT IS " + proceed);
            } else {
                // The property getter is the true-if-missing variant, so the download starts here
                // only when the property is present and false; cashDrawerCloseForDay starts it in
                // the opposite case.
                boolean getAll = SMoKEProperties.getBooleanValueTrueIfMissing(
                        "PROPERTY_ALL_BATCHES_STILL_NEED_DOWNLOADED_ONCE");
                // On a main station, proceed stays true whichever way this goes.
                if (!getAll) {
                    TaskDownloadBatches taskDownloadBatches = new TaskDownloadBatches();
                    // The download runs on its own thread and is not joined, so the open continues
                    // at once.
                    Thread threadThreadDownloadBatches = new Thread(taskDownloadBatches);
                    threadThreadDownloadBatches.start();
                }
            }
            // dev stations can always open the drawer
            if (SystemAccess.isThisStationDev()) {
                // Overrides the substation block set above.
                proceed = true;
            }
            // The message names the main station from the shared station lookup.
            if (!proceed) {
                String message = "Must open drawer at '" + SmokeUtils.getStationMain().getStationName()
                        + "' before opening substations.";
                JOptionPane.showMessageDialog(getActiveWindow(), message);
            } else {
                // One database handle is used for the checks, the drawer record and the store-open
                // flag below.
                DatabaseAccessLocal db = SmokeUtils.getDB();
                if (!isMainStation) {
                    // only check the batch on substations
                    try {
                        // Substations pass the count of transactions from the reporting day's
                        // start to now, with null for the last argument.
                        Processor.checkIfBatchIsAlreadyOpened(u, db.getTransactionCount(
                                SmokeUtils.getDayForReporting(), DateTime.now(), null));
                    } catch (Exception e) {
                        // An exception from the batch check is shown but does not stop the drawer
                        // from opening.
                        JOptionPane.showMessageDialog(getActiveWindow(), e.getMessage());
                    }
                    LOGGER.info("DRAWER OPEN -> USER OPENING DRAWER = " + u.toString());
                }

                // The before-open notification pops up before the drawer fires.
                SmokeUtils.popupNotificationForDrawerOpenAndClose(Notification.TYPE_BEFORE_OPEN);
                // Fired before the count dialog, so the cash can be counted while the dialog is
                // open.
                cashDrawerOpenPhysically(new OpenDrawerParams(u, "Opening Drawer for Day",
                        null, null, false));
                // insert into ManualDrawerOpened
                ManualDrawerOpened mdo = new ManualDrawerOpened(new Timestamp(System.currentTimeMillis()), u.getId(),
                        "OPENING DRAWER FOR DAY");
                // Written before the count dialog, so a physical opening is recorded even if the
                // user then cancels the count.
                mdo.updateOrInsert(db);

                // send message to all users opting in to know about the drawer
                SmokeUtils.sendMessageToUsersAsText("drawer_open", "", "OPENING");

                // Timing starts just before the count dialog, so the minutes reported cover only
                // the count.
                long start = System.currentTimeMillis();
                DialogDrawerOpen dod = new DialogDrawerOpen(u);
                dod.setLocationRelativeTo(getActiveWindow());
                dod.setVisible(true);
                // Read after the dialog closes; false means the user cancelled and only the report
                // text notes it.
                boolean drawerOpened = dod.wasDrawerSuccessfullyOpened();
                LOGGER.info("DRAWER OPEN -> DRAWER OPENED FOR DAY SUCCESSFULLY -> "
                        + drawerOpened);
                long end = System.currentTimeMillis();
                // Elapsed whole minutes, truncated: 185000 ms becomes 185 seconds, then 3 minutes.
                int totalTime = (int) (end - start) / 1000 / 60;

                String s = "DRAWER OPENED\n";
                s += "User: " + u.toString() + "\n";
                s += "Station: " + SmokeUtils.getStation().getStationName() + "\n";
                s += dod.getReport() + "\n";
                s += totalTime + " minutes to count drawer";
                // Cancelled counts are still reported, with this extra line.
                if (!drawerOpened) {
                    s += "\nUser canceled opening drawer.";
                }
                LOGGER.info("DRAWER OPEN -> SENDING MESSAGES TO SUBSCRIBED USERS");
                // Second text under "drawer_open": the first said only OPENING, this one carries
                // user, station, count report and minutes.
                SmokeUtils.sendMessageToUsersAsText("drawer_open", "", s);
                if (drawerOpened) {
                    LOGGER.info("DRAWER OPEN -> UPDATING MENUS");
                    // update menu item labels
                    if (callbackMainFunctions != null) {
                        // Lets the main screen update its menu labels; skipped when no callback
                        // was given.
                        callbackMainFunctions.drawerOpenedSuccessfully();
                    }
                    // Asks the shared station lookup again instead of reusing isMainStation.
                    if (SmokeUtils.getStation().isMainStation()) {

                        // ask for the temperatures after opening the drawer,
                        // but only at the main station
                        LOGGER.info("DRAWER OPEN -> GET CLIMATE CONTROLLED STATS");
                        // Climate stats come before the consumable check at the main station.
                        getHumidorStatistics(u);
                        
                        LOGGER.info("DRAWER OPEN -> CHECKING CONSUMBABLE INVENORY");
                        // Its result is not used here; the user may skip the lists and the open
                        // still completes.
                        checkForConsumableInventory(u);
                                               
                        // update store to open. only do this at the main station
                        Store store = SmokeUtils.getStore();
                        // The store is marked open last, and only from the main station.
                        store.setOpen(db);
                    }
                }
            }
        }
        LOGGER.info("DRAWER OPEN -> FUNCTION END");
    }
    
    /**
     * Returns true when no consumable lists are due. With lists due, the user is asked; YES opens
     * the due-today dialog and re-reads the lists, so true comes back only if they were all
     * finished. NO leaves false, and so does a user lookup that fails.
     */
    public static boolean checkForConsumableInventory(HBUser u) {
        boolean complete = false;
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(1);
        }
        if (u != null) {
            DatabaseAccessLocal db = SmokeUtils.getDB();
            LinkedHashSet<ConsumableInventory> consumableInventory = db.getConsumableInventory(true,
                    true);
            // Set before asking, so a user who declines returns false while an empty list returns
            // true with no prompt.
            complete = (consumableInventory).size() == 0;
            if (consumableInventory.size() > 0) {
                int fb = JOptionPane.showConfirmDialog(getActiveWindow(),
                        "<html>There are " +
                        consumableInventory.size() + " inventory list(s) that need to be completed today." +
                        "<br><br>Would you like to do them now?</html>",
                        "Inventory Due", JOptionPane.YES_NO_OPTION);
                // Closing the prompt is not YES, so it counts as declining.
                if (fb == JOptionPane.YES_OPTION) {
                    DialogConsumablesDueToday d = new DialogConsumablesDueToday(u,
                            consumableInventory);
                    d.setLocationRelativeTo(getActiveWindow());
                    d.setVisible(true);
                    // Re-read with the same arguments so lists completed in the dialog drop out of
                    // the count.
                    consumableInventory = db.getConsumableInventory(true, true);
                    complete = (consumableInventory).size() == 0;
                }
            }
        }
        return complete;
    }
    
    /**
     * Closes the drawer for the day and, on the main station, winds the store down. An open
     * transaction blocks it. The main station also needs every substation drawer closed, offers
     * the closing checklist, requires all employees clocked out and checks both card accounts with
     * checkBatch. After the count dialog completes, the store is marked closed and reports are
     * built; the main station then runs backups, batch logging and analytic rebuilds, and the
     * process ends through System.exit(0).
     */
    public static void cashDrawerCloseForDay(HBUser u, CallbackMainFunctions callbackMainFunctions) {
        LOGGER.info("Closing Cash Drawer for Day");
        DatabaseAccessLocal db = SmokeUtils.getDB();
        // Without a callback the transaction check is skipped and the close proceeds.
        if (callbackMainFunctions != null && callbackMainFunctions.isTransactionInProcess()) {
            JOptionPane.showMessageDialog(getActiveWindow(),
                    "<html><center>You are currently in a transaction.<br>Please complete before closing the drawer.</html>");
        } else {
            // Read once; every main-station branch below uses this value.
            boolean mainStation = SmokeUtils.getStation().isMainStation();
            try {
                // Substations skip the substation-closed check. That check can throw
                // ExceptionSmokeBasic, which reaches the catch at the end and is shown as an
                // error.
                if ((mainStation && SmokeUtils.areSubStationsDrawersClosedForDay()) || !mainStation) {
                    if (u == null) {
                        u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogDrawerClose.class);
                    }
                    if (u != null) {
                        // Starts at 0, so substations, which never count clocked-in employees,
                        // pass the clockedIn == 0 test below.
                        int clockedIn = 0;
                        if (mainStation) {
                            // print closing checklist
                            int fb = JOptionPane.showConfirmDialog(getActiveWindow(),
                                    "Do you want to print the closing checklist?", "Print closing checklist?",
                                    JOptionPane.YES_NO_OPTION);
                            if (fb == JOptionPane.YES_OPTION) {
                                // The checklist is printed with 77 and 1 passed to ChecklistUtil
                                // unchanged.
                                ChecklistUtil.printChecklist(u, 77, 1);
                            }

                            // check if employees are clocked out
                            clockedIn = db.checkIfEmployeesAreClockedIn();
                            // Any clocked-in employee triggers the message and, with a callback,
                            // the clock-out dialog.
                            if (clockedIn > 0) {
                                String message = "<html>All employees must be clocked out before closing the drawer.<br><br>" +
                                        clockedIn + " employees are still clocked in.";
                                // The tip sentence is added only for stores that accept tips.
                                if (AutomaticTipCalculator.doesAcceptTips()) {
                                    message += "<br><br>This is mandatory to split up the credit card tips.";
                                }
                                JOptionPane.showMessageDialog(getActiveWindow(), message);
                                if (callbackMainFunctions != null) {
                                    // Without a callback the user only sees the message, and the
                                    // recount that follows will still block the close.
                                    clockOutAllEmployees(u, callbackMainFunctions);
                                }
                            }

                            // recheck if employees are clocked in, since they might of just clocked
                            // out from the clock out operation above.
                            clockedIn = db.checkIfEmployeesAreClockedIn();
                        }

                        // drawer can only be closed if no employees are clocked in.
                        // without proper clock out, tips cannot be separated properly
                        if (clockedIn == 0) {
                            // Substations keep proceed true and both totals null.
                            boolean proceed = true;
                            CCPCreditCardAccountTotals ccpCreditCardAccountTotalsRetail = null;
                            CCPCreditCardAccountTotals ccpCreditCardAccountTotalsCNP = null;
                            if (mainStation) {
                                // Retail is checked first; a null card-present account makes
                                // checkBatch return true with null totals.
                                KeyValuePair kvpRetail = checkBatch(db, u, Processor.getCardPresentAccount());
                                // A null key would read as false here, but checkBatch always
                                // builds its pair from a boolean, so the key is never null.
                                proceed = kvpRetail.getKeyAsBooleanFalseIfNull();
                                if (proceed) {
                                    ccpCreditCardAccountTotalsRetail = (CCPCreditCardAccountTotals) kvpRetail.getValue();
                                    // The card-not-present check runs only after the retail one
                                    // passes.
                                    KeyValuePair kvpCNP = checkBatch(db, u, Processor.getCardNotPresentAccount());
                                    // checkBatch returns true for a missing account, so a terminal
                                    // without a card-not-present account still proceeds.
                                    proceed = kvpCNP.getKeyAsBooleanTrueIfNull();
                                    if (kvpCNP.getValue() != null) {
                                        ccpCreditCardAccountTotalsCNP = (CCPCreditCardAccountTotals) kvpCNP.getValue();
                                    }
                                }
                            }

                            // False only when a card check failed or its mismatch prompt was
                            // declined.
                            if (proceed) {
                                // open the drawer to count the drawer
                                SmokeUtils.popupNotificationForDrawerOpenAndClose(Notification.TYPE_BEFORE_CLOSE);
                                // Fired before the count dialog so the cash can be counted.
                                cashDrawerOpenPhysically(new OpenDrawerParams(u, "Closing Drawer for Day",
                                        null, null, false));
                                // insert into ManualDrawerOpened
                                ManualDrawerOpened mdo = new ManualDrawerOpened(new Timestamp(System.currentTimeMillis()),
                                        u.getId(), "CLOSING DRAWER FOR DAY");
                                // Recorded before the count, so the physical opening is logged
                                // even if the close is then abandoned.
                                mdo.updateOrInsert(db);

                                // get humidor statistics
                                if (mainStation) {
                                    // Climate stats at close come only from the main station, as
                                    // at open.
                                    getHumidorStatistics(u);
                                }

                                // ask for totals
                                long start = System.currentTimeMillis();
                                // The count dialog receives both batch totals; either may be null,
                                // for example on a substation or when an account is absent.
                                DialogDrawerClose ddc = new DialogDrawerClose(u, ccpCreditCardAccountTotalsRetail, ccpCreditCardAccountTotalsCNP);
                                ddc.setLocationRelativeTo(getActiveWindow());
                                ddc.setVisible(true);
                                if (callbackMainFunctions != null) {
                                    // Menus update whether or not the close was completed.
                                    callbackMainFunctions.updateMenus(false);
                                }
                                // create batch closing report
                                if (ddc.getCompleted()) {
                                    // update store to closed
                                    Store store = SmokeUtils.getStore();
                                    // Only a completed count marks the store closed; an abandoned
                                    // one leaves it open with the menus already updated.
                                    store.setClosed(db);
                                    // Notifies support about open stores once this store is
                                    // closed.
                                    SmokeUtils.sendTextMessageToSupportOpenStores();
                                    // hide main screen
                                    if (callbackMainFunctions != null) {
                                        // The main screen is hidden before the long-running steps
                                        // that follow.
                                        callbackMainFunctions.hideMainFrame();
                                    }
                                    // Kills the ExternalProgram built with 0.
                                    ExternalProgram ep = new ExternalProgram(0);
                                    ep.kill();
                                    // The banner tells whoever watches the console not to close it
                                    // while reports, backups and rebuilds run; the matching
                                    // all-clear is logged after the logo print.
                                    LOGGER.info("******************************************************");
                                    LOGGER.info("******************************************************");
                                    LOGGER.info("** DO NOT CLOSE THIS WINDOW UNTIL IT SAYS IT IS OK. **");
                                    LOGGER.info("******************************************************");
                                    LOGGER.info("******************************************************");
                                    // get time it takes to close the drawer 
                                    long end = System.currentTimeMillis();
                                    // Same truncated-minutes formula as at open; start was taken
                                    // before the count dialog, so this also covers the steps run
                                    // since the count.
                                    int totalTime = (int) (end - start) / 1000 / 60;
                                    Station station = SmokeUtils.getStation();
                                    // Station closing report, with true and false as its final
                                    // flags.
                                    SmokeUtils.getClosingReport(station, u, db, totalTime,
                                            SmokeUtils.getDayForReporting(), ddc.getClosingInformation(),
                                            true, false);
                                    // create overall closing report
                                    if (mainStation) {
                                        // The overall store report passes a null station and true
                                        // as its last flag, and is followed by a backup thread
                                        // labelled "Store Closed".
                                        SmokeUtils.getClosingReport(null, u, db, totalTime,
                                                SmokeUtils.getDayForReporting(), ddc.getClosingInformation(),
                                                true, true);
                                        // backup the database after everything is done
                                        BackupModule.backupDatabaseInSeparateThread("Store Closed");
                                    }
                                    if (callbackMainFunctions != null) {
                                        // The callback ends the session with false before the
                                        // main-station work starts.
                                        callbackMainFunctions.endSession(false);
                                    }

                                    // Both task references stay null on substations, so the wait
                                    // loop below has nothing to wait for there.
                                    TaskBuildAnalyticSellingAdvanced taskBuildAnalyticSellingAdvanced = null;
                                    TaskBuildAnalyticOrderAllCompaniesAdvanced taskBuildAnalyticOrderAllCompaniesAdvanced = null;

                                    if (mainStation) {
                                        // Log Credit Card batch numbers
                                        CreditCardBatchVerification ccbv = CreditCardBatchVerification.create(SmokeUtils.getDayForReporting(), db);
                                        // Card batch numbers for the reporting day are logged
                                        // before any download starts.
                                        ccbv.log();
                                        // Download credit card batches
                                        boolean getAll = SMoKEProperties.getBooleanValueTrueIfMissing(
                                                "PROPERTY_ALL_BATCHES_STILL_NEED_DOWNLOADED_ONCE");
                                        // Starts the download when the property reads true, the
                                        // opposite test to cashDrawerOpenForDay, so one of the two
                                        // flows starts it for either setting.
                                        if (getAll) {
                                            TaskDownloadBatches taskDownloadBatches = new TaskDownloadBatches();
                                            Thread threadThreadDownloadBatches = new Thread(taskDownloadBatches);
                                            threadThreadDownloadBatches.start();
                                        }
                                        // build the advanced analytic selling data
                                        taskBuildAnalyticSellingAdvanced = new TaskBuildAnalyticSellingAdvanced();
                                        Thread threadTaskBuildAnalyticSellingAdvanced = new Thread(taskBuildAnalyticSellingAdvanced);
                                        // The selling task is kept in a variable so the wait loop
                                        // can poll it.
                                        threadTaskBuildAnalyticSellingAdvanced.start();
                                        
                                        if (SMoKEMetaData.useAdvancedAnalyticOrdering()) {
                                            // also run the all companies advanced analytic ordering
                                            taskBuildAnalyticOrderAllCompaniesAdvanced = new
                                                    TaskBuildAnalyticOrderAllCompaniesAdvanced();
                                            Thread threadTaskBuildAnalyticOrderAllCompaniesAdvanced = new
                                                    Thread(taskBuildAnalyticOrderAllCompaniesAdvanced);
                                            // The ordering task runs only when the metadata holder
                                            // enables advanced analytic ordering; otherwise its
                                            // reference stays null.
                                            threadTaskBuildAnalyticOrderAllCompaniesAdvanced.start();
                                        }

                                        // run the daily chores for the last 8 days
                                        DateTime today = SmokeUtils.getDayForReporting();
                                        // Chores span eight days before the reporting day through
                                        // that day; a reporting day of the 20th covers the 12th to
                                        // the 20th.
                                        DateTime eightDaysEarlier = today.minusDays(8);
                                        // Runs on this thread, so the synchronous backup after it
                                        // waits for the chores.
                                        SmokeUtils.doDailyChores(eightDaysEarlier, today);

                                        // Backup everything up after all the rebuilds
                                        BackupModule.backupDatabase("Store Closed - Nightly Reports Completed");

                                        // ensure all accounts have a phone provider set
                                        // backup database if something changed
                                        boolean backupAgain = SMSModule.cellProvidersEnsureAllAccountsAreCompleteNoDialog(db);
                                        // A second backup runs only when the phone-provider pass
                                        // reports that something changed.
                                        if (backupAgain) {
                                            BackupModule.backupDatabase("Store Closed - Customers Phone Providers Updated");
                                        }

                                    }

                                    // The all-clear banner is logged before the wait for
                                    // background tasks.
                                    ToroLogo.print();
                                    LOGGER.info("******************************************************");
                                    LOGGER.info("******************************************************");
                                    LOGGER.info("**       IT IS NOW OKAY TO CLOSE THE WINDOW!        **");
                                    LOGGER.info("******************************************************");
                                    LOGGER.info("******************************************************");

                                    // wait for tasks if they were started
                                    boolean tasksCompleted = false;
                                    // Polls until each started task reports complete; a task never
                                    // started counts as done.
                                    while(!tasksCompleted) {
                                        // Null checks come first so a task that was never created
                                        // is skipped.
                                        if ((taskBuildAnalyticSellingAdvanced == null ||
                                                taskBuildAnalyticSellingAdvanced.isComplete()) &&
                                                (taskBuildAnalyticOrderAllCompaniesAdvanced == null ||
                                                taskBuildAnalyticOrderAllCompaniesAdvanced.isComplete())) {
                                            tasksCompleted = true;
                                        }
                                        try {
                                            // The sleep follows the completion test, so even with
                                            // nothing to wait for the loop sleeps once for 10 s;
                                            // an interrupt is printed and polling carries on.
                                            Thread.sleep(10000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A completed close always ends the JVM here with status 0, so
                                    // nothing after this call runs.
                                    System.exit(0);
                                }
                            }
                        } else {
                            Utils.showMessageInformation(getActiveWindow(),
                                    "All employees must be clocked out before closing the drawer.<br><br>" +
                                            clockedIn + " employees are still clocked in.");
                        }
                    }
                }
            } catch (ExceptionSmokeBasic e) {
                Utils.showMessageError(e);
            }
        }
    }
    
    /**
     * Returns a KeyValuePair of (proceed, totals). With no account the pair is (true, null); null
     * totals from the processor give (false, null). Local credit is the day's credit sales for the
     * account's payment type minus wholesale payments of that type, so 900 retail and 150
     * wholesale give 750, which is compared with the processor's sales figure. On a mismatch the
     * retail account proceeds silently, while the card-not-present account asks first.
     */
    private static KeyValuePair checkBatch(DatabaseAccessLocal db, HBUser u, CreditCardAccount cca) {
        boolean proceed = true;
        CCPCreditCardAccountTotals ccpCreditCardAccountTotals = null;
        // Only a real account starts from false; it is set back to true by each branch that
        // accepts the figures.
        if (cca != null) {
            proceed = false;
            HashSet<String> batchKeys = new HashSet<String>();
            // Batch totals are fetched for the account id with an empty key set and a null third
            // argument.
            TaskGettingBatchTotals t = new TaskGettingBatchTotals(cca.getId(), batchKeys, null);
            DialogProgressBar pbd = new DialogProgressBar(u, t);
            pbd.setLocationRelativeTo(getActiveWindow());
            pbd.setVisible(true);
            // Read after the progress dialog closes; a null here leaves proceed false.
            ccpCreditCardAccountTotals = t.getCCPCreditCardAccountTotals();
            if (ccpCreditCardAccountTotals != null) {
                DateTime dateTime = SmokeUtils.getDayForReporting();
                int storeId = SmokeUtils.getStoreId();
                String paymentType = "Credit Card [Retail]";
                // The payment type label selects both the sales total and, through the metadata
                // holder's id map, the wholesale payments.
                if (cca.isCardNotPresentAccount()) {
                    paymentType = "Credit Card [CNP]";
                }
                LOGGER.info("Checking " + cca.getName() +
                        " and matching to TORO " + paymentType);

                // Credit sales for the reporting day and store, with null as the third argument.
                double retailCredit = db.getCreditSalesForDay(dateTime, storeId, null, paymentType);
                // Wholesale payments span from the reporting day's start to its end of day.
                double wholesaleCredit = db.wholesaleAccountGetPaymentsTotal(null, dateTime,
                        Utils.getEndOfDayForDate(dateTime),
                        SMoKEMetaData.getPaymentTypeIDs().get(paymentType));
                // Wholesale payments are subtracted by adding their negation.
                double closingCreditLocal = retailCredit + (-1.0 * wholesaleCredit);
                double closingCreditCCP = ccpCreditCardAccountTotals.getSales();
                
                LOGGER.info("CREDIT SALES: " + closingCreditLocal);
                LOGGER.info("CCP CREDIT : " + closingCreditCCP);

                // The comparison is exact, so any difference, however small, counts as a mismatch.
                if (closingCreditCCP != closingCreditLocal) {
                    // for card not present accounts, make them confirm they want to close the drawer
                    String s =  "This is for your RETAIL account!";
                    if (cca.isCardNotPresentAccount()) {
                        s = "This is for your CARD NOT PRESENT account!";
                        // Card-not-present mismatches need a YES to continue; NO or closing leaves
                        // proceed false and stops the close.
                        int fb = JOptionPane.showConfirmDialog(getActiveWindow(),
                                "<html>" + s + "<br><br>Credit Sales in " +
                                SMoKEMetaData.getSystemName() + " do not match the Credit Card Processor " +
                                        "Batch Report.<br><br>Advised to check the Batch Comparison Tool " +
                                        "in the Dashboard prior to closing the drawer and batch for the day." +
                                        "<br><br>Do you want to continue?</html>",
                                "Continue?", JOptionPane.YES_NO_OPTION);
                        if (fb == JOptionPane.YES_OPTION) {
                            proceed = true;
                        }
                    } else {
                        // Retail mismatches only set up the unused message string and let the
                        // close continue.
                        proceed = true;
                    }
                } else {
                    proceed = true;
                }
            }
        }
        // The boolean key is autoboxed, so callers always get a non-null key.
        return new KeyValuePair(proceed, ccpCreditCardAccountTotals);
    }

    /**
     * Opens the dialog for inserting a drawer transaction.
     */
    public static void addDrawerTransaction(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogInsertDrawerTransaction.class);
        }
        if (null != u) {
            DialogInsertDrawerTransaction dialog = new DialogInsertDrawerTransaction(u);
            dialog.setLocationRelativeTo(getActiveWindow());
            dialog.setVisible(true);
        }
    }
    
    /**
     * Activates single-user mode for a chosen number of minutes. Returns the end time, or null
     * when no user or no number is given.
     */
    public static DateTime setSingleUserMode() {
        DateTime ignoreUntil = null;
        // getUser runs under access id 142 with only its second flag set to true.
        HBUser u = SystemAccess.getUser(142, 
            false, true, false, false);
        if (null != u) {
            // The duration prompt passes null, 0, null and 30 to DialogIntegerInput alongside the
            // question.
            DialogIntegerInput d = new DialogIntegerInput(u, 
                "How long would you like to delay password check?", null, 0, null, 30);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
            Integer i = d.getInputtedInteger();
            if (i != null) {
                // The end is now plus the entered minutes; 30 entered at 14:10 ends at 14:40.
                ignoreUntil = new DateTime().plusMinutes(i);
                // Set before the warning is shown, so the mode is already active while the user
                // reads it.
                SystemAccess.setSingleUserMode(u, ignoreUntil);
                String message = "<html>SINGLE USER MODE ACTIVATED!<br><br>"
                        + "This means that anyone who uses the computer will not<br>"
                        + "have to put in a password. This is risky because anyone<br>"
                        + "can do things on the system and it will show that YOU<br>"
                        + "did it. Be cautious with this feature.<br><br>TORO does "
                        + "not recommend using this. Anyone can accessing the "
                        + "computer will be able to do<br>anything that " + u.getName()
                        + " can do without using a password.<br><br>To reset it back to "
                        + "normal where passwords are required<br>just restart "
                        + SMoKEMetaData.getSystemName() + ".<br>Otherwise this will turn off automatically at"
                        + "<br>" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(
                        ignoreUntil.getMillis());
                // The warning names the user whose rights anyone at the terminal now has, and the
                // end time.
                Utils.showMessageWarning(getActiveWindow(), message);
                
                // let admin users know single user mode has been activated
                String subject = "SINGLE USER MODE ACTIVATED";
                String message2 = "";
                message2 = SmokeUtils.getStore().getName();
                message2 += "\n\n";
                message2 += "Single User Mode Activated!\r\n";
                message2 += "Restart " + SMoKEMetaData.getSystemName() + " to go back to normal.\r\n\r\n";
                message2 += "Otherwise, Single User Mode expires on ";
                message2 += Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(
                        ignoreUntil.getMillis());
                message2 += "\r\n";
                message2 += "Activated by: " + u.toString();
                // Admin users are told by text sent from email, with false as the first argument.
                SmokeUtils.sendTextMessageFromEmailToAdminUsers(false, subject, message2);
            }      
        }
        return ignoreUntil;
    }
    
    /**
     * Opens sales statistics by employee with null as its second argument.
     */
    public static void viewSalesStatistics(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogSalesStatisticsByEmployee.class);
        }
        if (null != u) {
            DialogSalesStatisticsByEmployee d = new DialogSalesStatisticsByEmployee(u, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Exports a CSV of sales per employee and per item for a set of brands over a chosen interval.
     * Brands come from a multi-brand picker or from all brands of one chosen company. The default
     * interval is the current calendar month, from the 1st at 00:00 to the last day at 23:59, and
     * both ends can be changed. Each brand's per-employee sales are merged into one EmployeeSales
     * per user, written as two sections under ./data/reports and opened with the system's default
     * program.
     */
    public static void exportReportForBrandAndCompany(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                140);
        }
        if (null != u) {
            String brandString = "Brand";
            String companyString = "Company";
            String[] buttons = { brandString, companyString, "Cancel" };
            // Company is the default button; closing the dialog returns -1, which the rc >= 0
            // tests treat as cancel.
            int rc = JOptionPane.showOptionDialog(SmokeUtils.getActiveWindow(),
                "Do you want to export sales for a company or brand?", "Message",
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                buttons, buttons[1]);
            
            LinkedList<Brand> brands = null;
            String fileName = "";
            // Cancel matches neither label, so brands stays null and nothing is exported.
            if (rc >= 0 && buttons[rc].equals(brandString)) {
                DialogBrandSelect d = new DialogBrandSelect(u, null, null, true);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
                LinkedList<Brand> brandsAR = d.getSelectedBrands();
                // An empty pick also leaves brands null.
                if (brandsAR != null && brandsAR.size() > 0) {
                    brands = new LinkedList<Brand>();
                    brands.addAll(brandsAR);
                    for (Brand brand : brandsAR) {
                        // Each brand name is followed by a dash, so brands A and B give "A-B-"
                        // before cleaning and the timestamp.
                        fileName += brand.getName() + "-";
                    }
                }
            } else if (rc >= 0 && buttons[rc].equals(companyString)) {
                // The company dialog is opened in its selecting mode, true as the last flag, so it
                // reports the chosen company.
                DialogCompanyManagement d = new DialogCompanyManagement(u, null, true);
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
                Company c = d.getCompany();
                if (c != null) {
                    fileName = c.getName();
                    brands = new LinkedList<Brand>();
                    // A null id set leaves the list empty, and the size test below then skips the
                    // export.
                    HashSet<Integer> brandIds = SMoKEMetaData.getBrandsForCompany(c.getId());
                    if (brandIds != null) {
                        for (Integer brandId : brandIds) {
                            brands.add(SMoKEMetaData.getBrands().get(brandId));
                        }
                    }
                }
            }
            
            // Reached only with at least one brand.
            if (brands != null && brands.size() > 0) {
                DateTime now = new DateTime();
                // Midnight on the 1st of the current month.
                DateTime start = new DateTime(now.getYear(), now.getMonthOfYear(), 1, 0, 0);
                // Takes the month's maximum day, so February in a leap year gives the 29th.
                DateTime lastDayOfMonth = now.dayOfMonth().withMaximumValue();
                // 23:59 on that last day, so the final minute's seconds fall outside the default
                // range.
                DateTime end = new DateTime(lastDayOfMonth.getYear(), lastDayOfMonth.getMonthOfYear(),
                        lastDayOfMonth.getDayOfMonth(), 23, 59);
                DialogSelectDateTime d2 = new DialogSelectDateTime(u, start, true, false);
                d2.setLocationRelativeTo(getActiveWindow());
                d2.setVisible(true);
                // A cancelled start picker gives null and ends the export; the end picker is shown
                // only after a start is chosen.
                start = d2.getDateTime();
                if (start != null) {
                    DialogSelectDateTime d3 = new DialogSelectDateTime(u, end, true, false);
                    d3.setLocationRelativeTo(getActiveWindow());
                    d3.setVisible(true);
                    // A cancelled end picker also ends the export without writing a file.
                    end = d3.getDateTime();
                    if (end != null) {
                        // get Sales Data using report for each brand
                        DatabaseAccessLocal db = SmokeUtils.getDB();
                        // Caches items by id so each is fetched from the database at most once
                        // across both sections.
                        HashMap<Integer, HBItem> items = new HashMap<Integer, HBItem>();
                        
                        // <userId, EmployeeSales> , userId is id of the employee
                        HashMap<Integer, EmployeeSales> allSales = new HashMap<Integer, EmployeeSales>();
                              
                        // string buffers
                        StringBuffer sbByUser = new StringBuffer();
                        // The per-item section is built alongside the per-user one and appended
                        // after it in the file.
                        StringBuffer sbByItem = new StringBuffer();
                       
                        sbByUser.append("Sales By Employee For Brand\n");
                        for (Brand b : brands) {
                            sbByUser.append("Brand: " + b.getName() + "\n");
                            // Per-brand sales keyed by employee id for the chosen interval.
                            HashMap<Integer, EmployeeSales> salesByBrand =
                                db.getSalesForEmployeesForBrand(b.getId(), start, end);
                            // <userId, EmployeeSales> , userId is id of the employee
                            for (Map.Entry<Integer, EmployeeSales> e : salesByBrand.entrySet()) {
                                // The first sales seen for a user are stored as returned; later
                                // brands are folded in with addSales, so an employee who sold two
                                // brands ends with one entry.
                                EmployeeSales es = allSales.get(e.getKey());
                                if (es == null) {
                                    allSales.put(e.getKey(), e.getValue());
                                } else {
                                    // Puts the same object back; the map already held it.
                                    es.addSales(e.getValue());
                                    allSales.put(e.getKey(), es);
                                }
                            }
                        }
                        
                        sbByUser.append("\n\n");
                        
                        // create final Items sales totals
                        HashMap<Integer, Integer> salesByItemQuantity = new HashMap<Integer, Integer>();
                        HashMap<Integer, Double> salesByItemDollars = new HashMap<Integer, Double>();
                        
                        // Header of the item section, whose rows are filled after the user loop.
                        sbByItem.append("Item Name,Avg $/Item,Quantity,Total $\n");
                        
                        // Iterate through overall user data
                        for (EmployeeSales es : allSales.values()) {
                            // Per-user totals reset for each employee.
                            double userTotalDollars = 0;
                            int userTotalQuantity = 0;
                            
                            // sales by user output
                            sbByUser.append(SMoKEMetaData.getUserName(es.getUserId()) + "\n");
                            sbByUser.append("Item Name,Retail,Quantity,Total\n");
                            
                            // look at the sales per item and the dollars for the item
                            HashMap<Integer, Integer> salesByItemForEmployee = es.getItemSalesQuantity();
                            // Iterates the user's quantities; dollars are looked up by the same
                            // item id.
                            for (Map.Entry<Integer, Integer> entry : salesByItemForEmployee.entrySet()) {                               
                                int itemId = entry.getKey();
                                int quantity = entry.getValue();
                                Double dollars = es.getItemSalesDollars().get(itemId);
                                // A quantity with no dollar entry counts as zero dollars.
                                if (dollars == null) {
                                    dollars = 0.0;
                                }
                                
                                // get name of item and store it for later
                                // get from db only if needed
                                HBItem c = items.get(itemId);
                                // Items not yet cached are fetched and stored under the id the
                                // item reports.
                                if (c == null) {
                                    c = db.itemGetFromId(itemId);
                                    items.put(c.getId(), c);
                                }
                                LOGGER.trace("Calculating " + c.getName() + " [id=" + itemId + "]");
                                               
                                // add quantity to running total of sales for this item
                                // this allows us to determine
                                // a) # of sales for item
                                // b) avg price per item for report
                                // c) total sales for item
                                // for all sales reps
                                Integer totalForItem = salesByItemQuantity.get(itemId);
                                if (totalForItem == null) {
                                    totalForItem = 0;
                                }
                                // Quantities are summed across all employees, so 2 from one and 3
                                // from another give 5 for the item.
                                totalForItem += quantity;                               
                                salesByItemQuantity.put(itemId, totalForItem);
                                
                                Double totalDollarsForItem = salesByItemDollars.get(itemId);
                                if (totalDollarsForItem == null) {
                                    totalDollarsForItem = 0.0;
                                }
                                totalDollarsForItem += dollars;
                                // Dollars are summed the same way, giving the item section its
                                // totals.
                                salesByItemDollars.put(itemId, totalDollarsForItem);
                                                                
                                // add dollars into the user totals
                                userTotalDollars += dollars;
                                // The user's row average is dollars over quantity, rounded by
                                // Utils.round; 45 dollars over 3 units shows 15.
                                userTotalQuantity += quantity;
                                
                                // output user data
                                sbByUser.append(c.getName() + "," + Utils.round(dollars / quantity) + "," +
                                    quantity + "," + dollars + "\n");
                            }
                            // Totals row per user, with an empty average column.
                            sbByUser.append("Totals,," + userTotalQuantity + "," + userTotalDollars + "\n");
                            sbByUser.append("\n");
                            sbByUser.append("\n");
                        }
                        
                        sbByUser.append("\n");
                        sbByUser.append("\n");

                        double itemTotalSales = 0;
                        int itemTotalQuantity = 0;
                        
                        // Second section, one row per item across all employees.
                        for (Map.Entry<Integer, Integer> entry : salesByItemQuantity.entrySet()) {
                            int itemId = entry.getKey();
                            HBItem c = items.get(itemId);
                            if (c == null) {
                                c = db.itemGetFromId(itemId);
                                items.put(c.getId(), c);
                            }
                            int totalQuantity = entry.getValue();
                            // Every id in the quantity map also has a dollar entry, since both
                            // maps are written together above, so this unboxing has a value.
                            double totalDollars = salesByItemDollars.get(itemId);
                            
                            // Average per item is the total dollars over the total quantity.
                            sbByItem.append(c.getName() + "," +Utils.round(totalDollars / totalQuantity) + "," +
                                entry.getValue() + "," + totalDollars + "\n");
                            itemTotalSales += totalDollars;
                            itemTotalQuantity += totalQuantity;
                        }
                        // Grand totals close the file with no trailing newline.
                        sbByItem.append("Totals,," + itemTotalQuantity + "," + itemTotalSales);
                        
                        // Name is the cleaned brand or company text plus a timestamp, saved as
                        // .csv.
                        File f = new File("./data/reports/reportSalesByUser_" +
                                Utils.cleanStringOfInvalidFilenameSymbols(fileName) +
                                Constants.TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME.format(
                                new DateTime().getMillis()) + ".csv");
                        // Creates ./data/reports when missing so the write does not fail for want
                        // of a folder.
                        f.getParentFile().mkdirs();
                        Utils.writeString(f, sbByUser.toString() + sbByItem.toString());
                        // Opened at once with the system's default program for .csv.
                        Utils.openAFileWithSystemDefaultProgram(f);
                    }
                }
            }
        }
    }
    
    /**
     * Opens the due-today lists with a null list, where checkForConsumableInventory passes the
     * lists it already loaded.
     */
    public static void doConsumableInventory(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogConsumablesDueToday
                .class);
        }
        if (null != u) {
            DialogConsumablesDueToday d = new DialogConsumablesDueToday(u, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Reports an issue against the window active at the call: its simple class name and, when it
     * is one of the program's own dialogs, that dialog's access function id, otherwise -1. Any
     * window that is not a JDialog, such as a frame, shows an error code instead of the report.
     */
    public static void issueReportNew(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogIssueReportNew.class);
        }
        if (null != u) {
            // The active window holder holds none after a deactivation until the next activation:
            // the report then opens on its own, without a screen name.
            Component c = getActiveWindow();
            // Stays -1 unless the window is one of the program's own dialogs.
            int accessFunctionId = -1;
            // Null-safe, since getActiveWindow may yield nothing.
            String simpleName = c == null ? null : c.getClass().getSimpleName();
            
            // instanceof is false for null, so a missing window keeps id -1.
            if (c instanceof SMoKEDialog) {
                SMoKEDialog sd = (SMoKEDialog) c;
                Class<? extends SMoKEDialog> sdClass = sd.getClass();

                // The id is looked up by the dialog's own class.
                accessFunctionId = SystemAccess.getAccessFunctionId(sdClass);
            }
            
            if (c == null || c instanceof JDialog) {
                JDialog jd = (JDialog) c;
                try {
                    // Construction or display errors are printed and shown rather than thrown.
                    DialogIssueReportNew d = new DialogIssueReportNew(jd, false, u,
                            accessFunctionId, simpleName);
                    d.setLocationRelativeTo(getActiveWindow());
                    d.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showMessageError(e);
                }
            } else {
                // Reached for windows that are neither null nor a JDialog.
                Utils.showMessageError("ERROR. Contact Support. ERR-15910");
            }
        }
    }
    
    /**
     * Spending points is blocked while a transaction is open. The user comes from getUser keyed on
     * the cigar selection dialog's access id, with the message, to-do and issue check on; only
     * clocked-in users may spend points.
     */
    public static void userPurchaseAnItemWithPoints(CallbackMainFunctions callback) {
        // Without a callback the open-transaction check is skipped.
        if (callback != null && callback.isTransactionInProcess()) {
            JOptionPane.showMessageDialog(getActiveWindow(),
                "<html>You must finish the open transaction prior to attempting to use your points, or cancel it." +
                "<br><br>Using points for a purchase can not be done through a regular transaction.");
        } else {
            boolean useActiveUserIfAlreadySet = false;
            boolean suppressClockedInNotification = false;
            boolean checkMessagesToDoListAndIssueReports = true;
            boolean forceToCheckMessagesToDoListAndIssueReports = false;

            // Always asks for a user, since there is no user parameter and reuse of an active user
            // is off.
            HBUser u = SystemAccess.getUser(
                    SystemAccess.getAccessFunctionId(DialogEmployeeRequiredCigarsSelectCigar.class),
                    useActiveUserIfAlreadySet, suppressClockedInNotification,
                    checkMessagesToDoListAndIssueReports,
                    forceToCheckMessagesToDoListAndIssueReports);
            if (null != u) {
                // Clock-in status is read by user id from the local database.
                if (SmokeUtils.getDB().isEmployeeClockedIn(u.getId())) {
                    DialogEmployeeRequiredCigarsSelectCigar d = 
                            new DialogEmployeeRequiredCigarsSelectCigar(u);
                    d.setLocationRelativeTo(getActiveWindow());
                    d.setVisible(true);
                } else {
                    JOptionPane.showMessageDialog(getActiveWindow(),
                        "<html>Must be clocked in to use points." +
                        "<br><br>Just complete a regular transaction and get your discount.</html>");
                }
            }
        }
    }

    /**
     * Opens the refund dialog for the resolved user.
     */
    public static void processRefund(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogRefund.class);
        }
        if (null != u) {
            DialogRefund d = new DialogRefund(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Opens the damaged item editor for a new entry, under access id 75.
     */
    public static void reportDamagedItem(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                75);
        }
        if (null != u) {
            DialogDamagedItemEditor d = new DialogDamagedItemEditor(u, null);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
            // The confirmation appears only when the editor reports a damaged item.
            HBDamagedItem di = d.getDamagedItem();
            if (di != null) {
                JOptionPane.showMessageDialog(getActiveWindow(), "Damaged Item Reported.");
            }
        }
    }
    
     /**
      * Same lookup class and dialog as manageCommissions.
      */
     public static void viewCommissionItems(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogCommissionManagement
                .class);
        }
        if (null != u) {
            DialogCommissionManagement d = new DialogCommissionManagement(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true); 
        }
    }
    
    /**
     * Reprints the last transaction's receipt through the shared utilities.
     */
    public static void reprintLastReceipt() {
        try {
            SmokeUtils.reprintReceiptLastTransactionX();
        } catch (ExceptionPrinterMissing e) {
            // A missing printer is handled by the exception's own handle method; other exceptions
            // pass through.
            e.handle();
        }
    }
    
    /**
     * Starts the system update through ThreadHeartbeat for the resolved user, unless a transaction
     * is open.
     */
    public static void updateSolvitorBAE(HBUser u, CallbackUpdateTitle callback) {
        // checkForForcedUpdate calls this with a null callback, so the transaction check is
        // skipped there.
        if (callback != null && callback.isTransactionInProcess()) {
            Utils.showMessageError("You must finish the open transaction prior to updating "
                + SMoKEMetaData.getSystemName() + ".");
        } else {
            if (u == null) {
                u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);
            }
            if (null != u) {
                // Uses the active window as the update's parent.
                ThreadHeartbeat.updateSolvitorBAESystem(u, getActiveWindow());
            }
        }
    }
    
    /**
     * With no card-present account, offers to set one up from email before showing the contact
     * information; answering no, or already having an account, goes straight to the dialog.
     */
    public static void showCreditCardInformation(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogCreditCardContactInformation.class);
        }
        if (null != u) {
            CreditCardAccount ccaPresent = Processor.getCardPresentAccount();
            // The question is asked only when the account is missing, since && stops after a
            // non-null account.
            if (ccaPresent == null &&
                Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "?",
                    "Do you want to setup a Paya Retail account?<br><br>" +
                            "If USAePay or Card Not Present account, then click NO.")) {
                // The setup is parsed for the resolved user; the contact dialog opens afterwards
                // either way.
                CreditCardAccount.parseFromEmail(u);
            }
    
            DialogCreditCardContactInformation d = new DialogCreditCardContactInformation(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Same as viewStoreNotes.
     */
    public static void showStoreNotes(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                DialogStoreNotes.class);
        }
        if (null != u) {
            DialogStoreNotes d = new DialogStoreNotes(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
    /**
     * Writes stall_notifications_until and texts the periodic_sales_report subscribers. A given
     * dtStall restarts reports as of that time; null stalls them 12 hours from now, so a call at
     * 08:00 writes 20:00 with "stalled until". The text lists the employee id, the current time
     * and the stall time. Needs a user under access id 8, otherwise nothing changes.
     */
    public static void configNotifications(DateTime dtStall) {
        HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(8);
        if (null != u) {
            DateTime dt = new DateTime();
            String time = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(
                dt.getMillis());
            String message = "Periodic reports restarted as of ";
            // Null is the only case that changes both the time and the wording.
            if (dtStall == null) {
                // no date given, stall for 12 hours
                dtStall = new DateTime();
                dtStall = dtStall.plusHours(12);
                message = "Periodic reports stalled until ";
            }
            // Stored as a formatted date-time string in the properties store.
            SMoKEProperties.setValue("stall_notifications_until",
                Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(
                dtStall.getMillis()));
            // The first line is the employee id, not the name.
            SmokeUtils.sendMessageToUsersAsText("periodic_sales_report",
                "Message From POS", u.getEmpId() + "\n" + time + "\n"
                + message + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(
                        dtStall.getMillis()));
        }
    }
    
    /**
     * Walks the user through name, brand and product type, inserts the item with starter SKUs,
     * then opens item details. Returns the details dialog's last saved item, or null on any
     * refusal or cancel; if the details dialog reports none, null comes back even though the item
     * was already inserted. ExceptionUser from any step is shown as a message.
     */
    public static HBItem createNewItem(Component c, DatabaseAccessLocal db, HBUser u,
            Brand b) {
        HBItem hbi = null;
        try {
            if (u == null) {
                // Uses getUser under access id 94 when no user is given.
                u = SystemAccess.getUser(94);
            }
            if (u != null) {
                String itemName = JOptionPane.showInputDialog(c,
                    "What is the name of the new item?");
                // Blank or cancelled names are refused before any brand question.
                if (itemName == null || itemName.trim().length() == 0) {
                    JOptionPane.showMessageDialog(c, "Must provide a name for the item.");
                } else {
                    int useSelectedBrand = JOptionPane.NO_OPTION;
                    // System brands are never offered; for them, or with no brand, the picker
                    // opens.
                    if (b != null && !b.isSystemBrand()) {
                        useSelectedBrand = JOptionPane.showConfirmDialog(c,
                            "<html>Do you want to use the selected brand?<br><br>Selected brand: "
                            + b.getName(), "Use Selected Brand?",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    }
                    // Closing the confirm box returns CLOSED_OPTION rather than NO, so the offered
                    // brand is kept.
                    if (useSelectedBrand == JOptionPane.NO_OPTION) {
                        DialogBrandSelect d = new DialogBrandSelect(u, null, null, false);
                        d.setLocationRelativeTo(c);
                        d.setVisible(true);
                        b = d.getSelectedBrand();
                    }
                    // A picker cancelled without a choice ends with the must-select-a-brand
                    // message.
                    if (b != null) {
                        DialogProductTypeSelectorMultiple d2 =
                            new DialogProductTypeSelectorMultiple(u);
                        d2.setLocationRelativeTo(c);
                        d2.setVisible(true);
                        ProductType pt = d2.getProductType();
                        if (pt != null) {
                            // The name is trimmed only now, having passed the trimmed blank check
                            // above.
                            itemName = itemName.trim();
                            HBItem item = new HBItem();
                            item.setBrandId(b.getId());
                            item.setProductType(db, pt.getId());
                            item.setName(itemName);
                            // The short receipt name is derived from the full name.
                            String receiptName = SmokeUtils.createReceiptName(itemName);
                            item.setNameShort(receiptName);
                            // The insert comes first so the item has an id for the starter SKUs
                            // and the details dialog.
                            item.updateOrInsert(db);
                            // automatically create the starter skus
                            item.createStarterItemSkus(db);
                            // get the user to configure and check
                            DialogItemDetails d3 = new DialogItemDetails(u, true,
                                    item.getId(), true);
                            d3.setLocationRelativeTo(c);
                            d3.setVisible(true);
                            // The result is whatever the details dialog last saved, which may
                            // differ from the inserted item.
                            item = d3.getLastSavedItem();
                            if (item != null) {
                                hbi = item;
                            }
                        } else {
                            JOptionPane.showMessageDialog(c, "Must select a product type.");
                        }
                    } else {
                        JOptionPane.showMessageDialog(c, "Must select a brand.");
                    }
                }
            } else {
                JOptionPane.showMessageDialog(c, "Access Denied.");
            }
        } catch (ExceptionUser ex) {
            JOptionPane.showMessageDialog(c, ex.getMessage());
        }
        return hbi;
    }
    
    /**
     * Developers get the full session list, with reloads only when they saved; admin users get the
     * editor on the default session, or on a new store session when there is no default, and
     * reloads always follow. Others are refused. Returns true only on the developer path with
     * success.
     */
    public static boolean setupMessageSessions(Component c, HBUser user) {
        boolean success = false;
        // The developer test comes first, so a developer who is also an admin gets the full list.
        if (SystemAccess.userIsDev(user)) {
            DialogSetupMessageSessions d = new DialogSetupMessageSessions(user);
            d.setLocationRelativeTo(c);
            d.setVisible(true);
            // Sessions and message types are reloaded only when this is true.
            success = d.getSuccess();
            if (success) {
                Email.reloadSessions();
                SMoKEMetaData.reloadMessageTypes();
            }
        } else if (SystemAccess.userIsAdminUser(user)) {
            // The session map is read before the editor so the default session can be passed in.
            HashMap<Integer, MessageSession> sessions = Email.getMessageSessions();
            Integer defaultSession = Email.getDefaultSession(true);
            // A store without email starts its first session, its default one.
            DialogSetupMessageSessionEditor d =
                    new DialogSetupMessageSessionEditor(user,
                            defaultSession == null ? MessageSession.createStoreSession() : sessions.get(defaultSession));
            d.setLocationRelativeTo(c);
            d.setVisible(true);
            // Admin edits always trigger a reload, whether or not anything was saved.
            Email.reloadSessions();
            SMoKEMetaData.reloadMessageTypes();
        } else {
            Utils.showMessageError(c, "Only Admin Users can access these functions.");
        }
        return success;
    }

    /**
     * Clears the table, loads the discounted line items for the interval and filters with no
     * product type, looks up their accounts in one batch and adds a row per item.
     */
    public static void loadDiscountsToTable(HBTable table, HBInterval interval,
            Integer userIdFilter, Double discountAmountFilter, ArrayList<String> discountsToInclude) {
        DatabaseAccessLocal db = SmokeUtils.getDB();
        // Cleared first, so an empty result leaves an empty table.
        table.clear();
        LinkedHashSet<TransactionLineItemBasicWithDiscount> transactionLineItems =
            db.getTransactionItemsForIntervalAndProductTypeAndDiscountAmountAndTransactionId(
                    interval, null, discountAmountFilter, userIdFilter, discountsToInclude);
        // One id per line item, so a transaction with several discounted lines is listed several
        // times.
        ArrayList<Integer> transactionIds = new ArrayList<Integer>();
        for (TransactionLineItemBasicWithDiscount t : transactionLineItems) {
            transactionIds.add(t.getTransactionId());
        }
        // A single lookup for all transactions instead of one per row.
        HashMap<Integer, HBAccount> transToAccountMap = buildAccountMapForTransactionIds(
            db, transactionIds);
        // Items with no matching account get a null account.
        for (TransactionLineItemBasicWithDiscount t : transactionLineItems) {
            t.setAccount(transToAccountMap.get(t.getTransactionId()));
            table.addRow(t);
        }
    }
    
    /**
     * Two queries: transaction id to account id, then account id to account, joined into
     * transaction id to account. Null or empty input returns an empty map without touching the
     * database.
     */
    public static HashMap<Integer, HBAccount> buildAccountMapForTransactionIds(
            DatabaseAccessLocal db, ArrayList<Integer> transactionIds) {
        // keys in this Hashmap are transactionIds and the value is the HBAccount
        // associated with that transactionId
        HashMap<Integer, HBAccount> map = new HashMap<Integer, HBAccount>();
        // Guards the database calls against a null or empty id list.
        if (transactionIds!= null && transactionIds.size() > 0) {
            // key is transactionId, accountId
            HashMap<Integer, Integer> transToAccountIdMap =
                db.getAccountIdsForTransactions(transactionIds);
            HashMap<Integer, HBAccount> accountIdToAccountMap =
                db.getAccounts(transToAccountIdMap.values());
            for (Map.Entry<Integer, Integer> e : transToAccountIdMap.entrySet()) {
                // look up the account for the transaction's account id
                Integer transactionId = e.getKey();
                Integer accountId = e.getValue();
                // Several transactions of one account get the same account object from this map.
                HBAccount hba = accountIdToAccountMap.get(accountId);
                // Sets toString index 1 on each account before storing it; for a shared account
                // the same setting is simply repeated.
                hba.setToStringIndex(1);
                map.put(transactionId, hba);
            }
        }
        return map;
    }
    
    /**
     * Opens the barcode viewer for the given user, null included, with no lookup.
     */
    public static void barcodeTool(HBUser user) {
        DialogBarcodeViewer d  = new DialogBarcodeViewer(user);
        d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
        d.setVisible(true);
    }
    
    /**
     * Opens the markup viewer, then follows any adjustment with a pricing check.
     */
    public static void viewMarkupsTool(HBUser user) {
        DialogMarkupViewer d  = new DialogMarkupViewer(user);
        d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
        d.setVisible(true);
        // Only after an adjustment are the instructions shown and the pricing dialog opened.
        if (d.isAdjusted()) {
            Utils.showMessageInformation("1 or more Markups were adjusted." +
                    "<br><br>We now will open a window showing you all items and their new pricing" +
                    " as a result of these changes." +
                    "<br><br>Click SEARCH, highlight them all and APPLY PRICE UPDATES TO SELECTED ROWS.");
            // Search-and-highlight is on and no button is passed.
            checkItemPricing(user, true);
        }
    }

    /**
     * Opens store registration when the SMS module check passes; otherwise shows the status dialog
     * and returns false.
     */
    public static boolean smsCampaignRegistry(HBUser user) {
        boolean success = false;
        // The module check alone decides which dialog appears.
        if (SMSReady.checkModule()) {
            DialogSMSRegisterStore d = new DialogSMSRegisterStore(user, SmokeUtils.getStore());
            d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
            d.setVisible(true);
            try {
                // An SMS exception from isSuccessful is printed and leaves success false.
                success = d.isSuccessful();
            } catch (ToroExceptionSMSBasic e) {
                e.printStackTrace();
            }
        } else {
            DialogSMSModuleStatus d = new DialogSMSModuleStatus(user);
            d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
            d.setVisible(true);
        }
        return success;
    }

    /**
     * Runs only when the SMS module is present, sending is not yet enabled and registration is
     * forced. Setup is offered when the store has no valid registration; when the owner is not
     * available or setup does not succeed, admins are notified.
     */
    public static void checkSMSCampaignRegistry() {
        if (SMSReady.checkModule() && !SMSReady.checkModuleMessageSending() &&
            SMSModule.forceRegistration()) {
            Store s = SmokeUtils.getStore();
            // Fetched with false as its flag; null means the store has no registration at all.
            SmsRegisteredStore srs = s.getSMSRegisteredStore(false);
            boolean loadRegistry = false;
            // No registration always leads to the offer.
            if (srs == null) {
                loadRegistry = true;
            } else {
                try {
                    // Invalid or not linked to a number both count as needing registration.
                    loadRegistry = !srs.isValid() || !srs.isNumberLinked();
                    if (loadRegistry) {
                        // don't load the registry if the campaign is ready and the number is only back ordered
                        loadRegistry = !srs.campaignIsReadyButNumberIsBackOrdered();
                    }
                } catch (ExceptionSaveProblem e) {
                    // A save problem while checking also counts as needing registration.
                    loadRegistry = true;
                }
            }
            // Otherwise the registration is logged as completed.
            if (loadRegistry) {
                // offer to set it up; if not done, notify the admins
                boolean success = false;
                // The forced date drives the rewards wording in both the prompt and the notice.
                DateTime forcedDate = SMSModule.getForcedDate();
                String rewardsMessage = "This will be required for the Rewards Program to be used " +
                        "after " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(
                        forcedDate.getMillis()) + ".";
                // Past the forced date the wording changes to say the rewards program is inactive.
                if (forcedDate.isBefore(System.currentTimeMillis())) {
                    rewardsMessage = "This is now required for the Rewards Program to be used " +
                            "since " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(
                            forcedDate.getMillis()) + ". Rewards Program is INACTIVE.";
                }
                // Declining leaves success false, so admins are notified.
                if (Utils.getUserResponseYesTrueOrNoFalse(getActiveWindow(), "Setup SMS",
                        "SMS Module is now available for messaging your customer marketing " +
                        "campaigns and also their coupons." +
                        "<br><br>" + rewardsMessage +
                        "<br><br>Do you want to set it up now?")) {
                    // The owner must be confirmed nearby before the owner login is asked for.
                    if (isOwnerAround()) {
                        try {
                            // A null owner login shows the not-setup warning; registration then
                            // runs under the owner.
                            HBUser owner = SystemAccess.haveOwnerLogin();
                            if (owner != null) {
                                success = smsCampaignRegistry(owner);
                            } else {
                                Utils.showMessageWarning(getActiveWindow(), "SMS Module is not setup!");
                            }
                        } catch (ExceptionSmokeBasic e) {
                            // Any ExceptionSmokeBasic from the owner login is reported as a wrong
                            // owner password.
                            Utils.showMessageError("This is not the password for the owner.");
                        }
                    }
                }
                // Every path that did not register reaches the notice, which limits itself to one
                // every few days.
                if (!success) {
                    // let admins know, at most every 2 days
                    notifyOfLackOfSMSRegistration();
                }
            } else {
                // Reached when a valid, linked registration exists or the number is only
                // backordered.
                LOGGER.info("SMS Registry is completed.");
            }
        }
    }

    /**
     * Texts admins and general managers, adds an expedite text before a holiday cutoff, emails the
     * same people plus one extra account, then stamps the notice date. Skipped on developer
     * stations and when the last notice was 2 days ago or less.
     */
    private static void notifyOfLackOfSMSRegistration() {
        DateTime lastNotification = SMoKEProperties.getDateTimeValue("PROPERTY_TCR_LAST_NOTIFICATION_DATE");
        // getDaysBetween must exceed 2, so a notice 3 days ago allows another and one 2 days ago
        // does not; a missing stamp always allows it.
        if (!SystemAccess.isThisStationDev() && (lastNotification == null ||
            // if it has been more than 2 days since we notified then notify again
            Utils.getDaysBetween(lastNotification, DateTime.now()) > 2)) {
            try {
                String storeName = SmokeUtils.getStore().getName();
                LinkedHashMap<Integer, HBUser> adminUsers = SystemAccess.getAdminUsers();
                LinkedHashMap<Integer, HBUser> generalManagerUsers = SystemAccess.getUsersGeneralManager();
                ArrayList<HBAccount> accounts = new ArrayList<HBAccount>();
                LinkedHashMap<Integer, HBUser> users = new LinkedHashMap<Integer, HBUser>();
                // An extra account from SystemAccess is the first email recipient.
                accounts.add(SystemAccess.getKostaAccount());
                for (HBUser u : adminUsers.values()) {
                    accounts.add(u.getAccount());
                    // Users are keyed by id, so someone who is both admin and manager is texted
                    // once, while the accounts list holds their account twice.
                    users.put(u.getId(), u);
                }
                for (HBUser u : generalManagerUsers.values()) {
                    accounts.add(u.getAccount());
                    users.put(u.getId(), u);
                }
                // The same forced-date wording as the registration prompt.
                DateTime forcedDate = SMSModule.getForcedDate();
                String rewardsMessage = "This will be required for the Rewards Program to be used " +
                        "after " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(
                        forcedDate.getMillis()) + ".";
                if (DateTime.now().isAfter(forcedDate)) {
                    rewardsMessage = "This is now required for the Rewards Program to be used " +
                            "since " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(
                            forcedDate.getMillis()) + ". Rewards Program is INACTIVE.";

                }
                String messageSMS = "SMS Module is now available again! " + storeName +
                        " is not registered for SMS Campaigns. Please reboot your " +
                        "system and follow the directions ASAP. " + rewardsMessage;
                // The main notice goes to every collected user.
                SmokeUtils.sendTextMessageToUsers(users, "SMS Module Now Available!", messageSMS);
                // check to see if we need to do messaging about the holiday
                String holiday = SMSModule.getHoliday();
                // Read even when there is no holiday; it is used only when both holiday and cutoff
                // text apply.
                DateTime holidayCutoff = SMSModule.getHolidayCutoff();
                String h = null;
                // Without a holiday, h stays null and both expedite sends are skipped.
                if (holiday != null) {
                    h = "IF YOU DO THIS NOW, WE CAN EXPEDITE YOUR SUBMISSION TO ENSURE YOU CAN SEND TEXT " +
                            "MESSAGES BY " + holiday.toUpperCase() + ". WE CAN ONLY EXPEDITE UNTIL " +
                            Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(
                                    holidayCutoff.getMillis()) + ". AFTER THAT, BACK TO NORMAL SUBMISSIONS.";
                }
                // The expedite text goes out only before the cutoff.
                if (h != null && holidayCutoff.isAfter(DateTime.now())) {
                    SmokeUtils.sendTextMessageToUsers(users, "SMS Module Now Available!", h);
                }

                // The email subject is fixed; the body is assembled line by line below.
                String title = "TORO - URGENT - NOT SPAM - SMS is ready for you!";
                HTMLEmail e = new HTMLEmail();
                e.addLine("Hi there!");
                e.addBlankLine();
                e.addBlankLine();
                e.addLine("The sign up process should only take about 3 minutes.");
                e.addBlankLine();
                e.addBlankLine();
                // Same test as the expedite text; otherwise the email gives the usual waiting time
                // instead.
                if (h != null && holidayCutoff.isAfter(DateTime.now())) {
                    e.addLine(h);
                } else {
                    e.addLine("Once submitted, SMS will be available in approximately 7 business days.");
                }
                e.addBlankLine();
                e.addBlankLine();
                e.addLine("The SMS Module is now available again. Your store is not registered for " +
                        "SMS Campaigns. Please reboot " + SMoKEMetaData.getSystemFullName() +
                        " and follow the directions ASAP.");
                e.addBlankLine();
                e.addBlankLine();
                e.addLine("Store: " + SmokeUtils.getStore().getTag());
                e.addBlankLine();
                e.addBlankLine();
                e.addLine("Message in your thread on WhatsApp with any questions. " +
                        "Not to this email. Replies to emails will not be handled as quickly.");
                e.addBlankLine();
                e.addBlankLine();
                e.addLine("Thank you, Alex @ TORO");
                // The email goes to the accounts list, not the users map.
                SmokeUtils.sendEmailToAccounts(title, e.getEmailContent(), accounts);
                // Stamped only after the email, so any exception above leaves the old date and the
                // next call tries again.
                SMoKEProperties.setValue("PROPERTY_TCR_LAST_NOTIFICATION_DATE",
                        DateTime.now());
            } catch (Exception ex) {
                // Any failure is texted to support with the exception's message.
                SmokeUtils.sendTextMessageToSupport("ERROR", ex.getMessage());
            }

        }
    }

    /**
     * Returns true only on YES; NO or closing returns false. The owner's name from SystemAccess
     * fills the prompt text and title.
     */
    public static boolean isOwnerAround() {
        boolean ownerIsAround = false;
        HBUser owner = SystemAccess.getOwner();
        int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(),
                    "<html>There is a new license agreement for your store." +
                            "<br><br>Is " + owner.getName() + " nearby and available?",
                    owner.getName() + " Available?", JOptionPane.YES_NO_OPTION);
        if (fb == JOptionPane.YES_OPTION) {
            ownerIsAround = true;
        } else {
            ownerIsAround = false;
        }
        return ownerIsAround;
    }

    /**
     * Opens the support-call web page through Utils.launchWebsite over the active window.
     */
    public static void scheduleSupportCall() {
        Utils.launchWebsite(getActiveWindow(), "https://www.support.example/supportcall");
    }

    /**
     * Opens the viewer for a transaction id; a null id shows an error before any user lookup.
     */
    public static void viewTransaction(Component c, HBUser u, Integer transactionId) {
        if (transactionId != null) {
            if (u == null) {
                u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(
                        DialogTransactionViewer.class);
            }
            if (u != null) {
                // A null parent is replaced by the active window.
                if (c == null) {
                    c = SmokeUtils.getActiveWindow();
                }
                // The lookup result goes to the viewer as returned, with no not-found message
                // here.
                Transaction trans = SmokeUtils.getTransactionById(transactionId);
                DialogTransactionViewer d = new DialogTransactionViewer(u, trans);
                d.setLocationRelativeTo(c);
                d.setVisible(true);
            }
        } else {
            // Reached only for a null id.
            Utils.showMessageError("Invalid Transaction Id");
        }
    }

    // call by barcode
    public static void viewBarcodeHistory(HBUser user, Long barcode) {
        // Three overloads open the same history tool seeded by barcode, item or SKU; a null key
        // shows an error instead. None resolves a missing user.
        if (barcode != null) {
            DialogItemSkuBarcodeHistoryTool d  = new DialogItemSkuBarcodeHistoryTool(user, barcode);
            d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
            d.setVisible(true);
        } else {
            Utils.showMessageError("No history for this barcode!");

        }
    }

    // call by HBItem
    public static void viewBarcodeHistory(HBUser user, HBItem item) {
        // Seeded with the item and null for the barcode and SKU slots.
        if (item != null) {
            DialogItemSkuBarcodeHistoryTool d  = new DialogItemSkuBarcodeHistoryTool(user, null,
                    item, null);
            d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
            d.setVisible(true);
        } else {
            Utils.showMessageError("No history for this Item!");

        }
    }

    // call by ItemSku
    public static void viewBarcodeHistory(HBUser user, ItemSku itemSku) {
        // Seeded with the SKU and null for the barcode and item slots.
        if (itemSku != null) {
            DialogItemSkuBarcodeHistoryTool d  = new DialogItemSkuBarcodeHistoryTool(user, null,
                    null, itemSku);
            d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
            d.setVisible(true);
        } else {
            Utils.showMessageError("No history for this Item Sku!");

        }
    }

    /**
     * Same as accountFinderView: browsing mode with sensitive content shown.
     */
    public static void loadAccountInformation(HBUser u) {
        accountFinder(u, false, false);
    }

    /**
     * Browsing mode: the finder is not used to select, and sensitive content stays visible.
     */
    public static void accountFinderView(HBUser u) {
        accountFinder(u, false, false);
    }

    /**
     * Browsing mode starting at the given account.
     */
    public static void accountFinderView(HBUser u, HBAccount account) {
        accountFinder(u, account, null, false, false);
    }

    /**
     * Selecting mode; returns the chosen account, or null.
     */
    public static HBAccount accountFinderSelect(HBUser user) {
        return accountFinder(user, true, false);
    }

    /**
     * Selecting mode starting at the given account.
     */
    public static HBAccount accountFinderSelect(HBUser user, HBAccount account) {
        return accountFinder(user, account, null, true, false);
    }

    public static HBAccount accountFinderSelectHideSensitive(HBUser user) {
        return null;
    }

    /**
     * Passes null account and callback to the full overload.
     */
    public static HBAccount accountFinder(HBUser user, boolean useToSelect, boolean hideSensitive) {
        return accountFinder(user, null, null, useToSelect, hideSensitive);
    }

    /**
     * Every account finder entry point ends here. Without rewards, the no-rewards message is shown
     * and null returned before any user prompt. Otherwise the finder opens with the optional
     * account and callback, and the dialog's account is returned.
     */
    public static HBAccount accountFinder(HBUser user, HBAccount account,
            CallbackAddItemToTransaction callback, boolean useToSelect, boolean hideSensitive) {
        HBAccount accountSelected = null;
        // Checked first, so stores without rewards never get a user prompt.
        if (SmokeUtils.allowRewards()) {
            if (user == null) {
                user = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogAccountFinderSMS.class);
            }
            if (null != user) {
                DialogAccountFinderSMS d = new DialogAccountFinderSMS(user, account, callback, useToSelect);
                // Sensitive content is hidden before the dialog appears.
                if (hideSensitive) {
                    d.setHideSensitiveContent();
                }
                d.setLocationRelativeTo(getActiveWindow());
                d.setVisible(true);
                // Read after the dialog closes; null when nothing was chosen or reported.
                accountSelected = d.getAccount();
            }
        } else {
            // Reached only when rewards are not allowed.
            SmokeUtils.showNoRewardsMessage();
        }
        return accountSelected;
    }

    /**
     * The user lookup is keyed on DialogSalesTaxReportingV3Simple while the dialog shown is
     * DialogSalesByPaymentType.
     */
    public static void viewSalesByPaymentType(HBUser u) {
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSalesTaxReportingV3Simple.class);
        }
        if (null != u) {
            DialogSalesByPaymentType d = new DialogSalesByPaymentType(u);
            d.setLocationRelativeTo(getActiveWindow());
            d.setVisible(true);
        }
    }
    
}
