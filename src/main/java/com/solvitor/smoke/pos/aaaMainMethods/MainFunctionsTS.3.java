package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionCannotIncreaseQuantity;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptAccountTransaction;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptItem;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.WishListItem;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.Punchcard;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountHold;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogReceipt;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import javax.swing.JOptionPane;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class MainFunctionsTS implements CallbackAddItemToTransaction, CallbackMainFunctions, CallbackJTableTransactionItemAllowEdits, CallbackThreadSMSButtonUpdater, CallbackThreadSMSStats {

    private static final Logger LOGGER = LogManager.getLogger();
    public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");
    private HBAccount account = null;
    private TaxExemptTransactionDetails taxExemptTransactionDetails = null;
    private Integer traceId = null;
    private Tab tempTab = null;
    private static MainTouchScreen MAIN_FRAME = null;

    private boolean processAccountPaymentTransaction(TransactionNumbers tn, HBUser u) {
        boolean clearTransaction = false;
        if (null == account) {
            JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>Account transaction cannot be saved due to no account being setup.<br><br>"
                    + "This should not happen.<br><br>Please contact support with Error #194711</html>");
            traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION, u.getId(), "Failed to save transaction to Account.", tn.getTotal(), "Account is null.");
            LOGGER.error("Could not save due to account being null.");
        } else {
            //check to see if all payments are of payment type PAYMENT_ACCOUNT_HOLD.
            boolean allAccountPayment = checkTransactionPaymentsToSeeIfItemsAreToBePlacedOnTheAccount();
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
                // Only non-negative item ids are carried onto the account. Ids -1, -99 and -2 are
                // coupons and gift cards and are left out. A -2 gift card is also deleted from the
                // on-tab table, so it cannot be redeemed later.
                for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
                    Integer row = e.getKey();
                    TransactionItem item = e.getValue();
                    if (item.getItemId() == -1 || item.getItemId() == -99 || item.getItemId() == -2) { //it's a coupon.do not import these to account items. Delete GC from table.
                        showItemsDropped = true;
                        LOGGER.trace("Ignored Line Item #" + row + " - [itemId=" + item.getItemId() + "] " + item.getItemName());
                        if (item.getItemId() == -2) { //if it's a gc. destroy the gc
                            LOGGER.trace("Item is a GC. Destroying GC since it can't be put on an account.");
                            db.deleteGiftCardFromOnTabTable(item.getItemName());
                        }
                    } else {
                        items.add(item);
                    }
                }
                // The drop notice is shown once after the loop, however many lines were skipped.
                // The receipt and the SMS count use only the kept items. The total in the SMS
                // still comes from the transaction numbers, so it includes any dropped lines.
                if (showItemsDropped) {
                    JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>Gift Cards, Virtual Gift Cards and Coupons can not be placed onto an account.<br><br>They will be removed and not applied.</html>");
                }

                //create accounts receipt for customers
                ReceiptAccountTransaction r = new ReceiptAccountTransaction(dateTime, u, discounts, tax, 0, total, account, true);
                int transactionLineNumber = 1;
                for (TransactionItem item : items) {
                    //if hookah. update HookahStatus
                    if (SMoKEMetaData.isHookah(item.getItemId())) {
                        LOGGER.trace("Is a hookah item. Updating hookah status.");
                        HookahStatus hs = item.getHookahStatus();
                        // A hookah line going to an account has its coal count set through the
                        // hookah status held on the item. This happens before the item is
                        // re-parented and inserted.
                        db.hookahStatusSetCoalCount(hs, -1);
                    }
                    //account item! Set ID to null (new item)
                    item.setId(null);
                    item.setParentId(accountId, DateTime.now());
                    SmokeUtils.onlineStoreItemSync(null, item.getItemId(), 6, "Account: " + account.toString() + " [" + account.getPhoneNumber() + "]");
                    // The line number is logged twice per item. It is logged once before the
                    // insert and once after, and is incremented only by the second log. A line
                    // that fails during insert therefore leaves a "saving" entry with no matching
                    // "saved" entry.
                    traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION_LINE_ITEM, u.getId(), transactionLineNumber, item, tn.getTotal(), item.getNotes());
                    LOGGER.trace("[itemId=" + item.getItemId() + "] " + item.getItemName());
                    r.addItem(new ReceiptItem(item));
                    LOGGER.trace("Inserting Transaction Line Item...");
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
                    db.closeTabToAccount(tempTab.getId(), accountId, tempTab.getTabName() + " | CLOSED TO ACCOUNT");
                }
                //TEXT MESSAGE CUSTOMER.
                String s = "Thank you " + account.getFirstName() + "! " + items.size() + " items (" + Constants.CURRENCY.format(total) + ") were just placed on your account. Thank you, " + SmokeUtils.getStore().getName();
                SmokeUtils.sendSMSviaSMSModuleUsingAccount(account, s, null);
                HBUser userForAccount = db.getUserForAccount(account);
                // The itemised list follows the thank-you message only when the account's user is
                // an admin. The list is split into SMS-sized parts and sent in order, one message
                // per part.
                if (userForAccount != null && userForAccount.isAdminUser()) {
                    String itemsString = "Here are the items:\r\n";
                    for (TransactionItem ti : items) {
                        itemsString += ti.getQuantity() + " -> "
                                + ti.getItemName() + "\r\n";
                    }
                    for (String message : Utils.splitTextForSMS(itemsString)) {
                        SmokeUtils.sendSMSviaSMSModuleUsingAccount(account, message, null);
                    }
                }
                // The caller clears the transaction only on this path. Every failure branch above
                // returns false, so the items stay in the table.
                clearTransaction = true;

            }
        }
        return clearTransaction;
    }

    /**
     * This returns true only when every payment row is a PaymentAccountHold, and it stops at the
     * first row that is not. With no payment rows it also returns true.
     */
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
        GiftCard giftCertificate = db.giftCardsGetById(giftCertificateId, true);
        LOGGER.trace("Set Transaction ID to GC - " + transactionId);
        giftCertificate.setTransactionId(transactionId);
        // If the card belongs to an account, that account is written onto the whole transaction.
        if (giftCertificate.getAccountId() != null) {
            LOGGER.trace("Updating Transaction with account ID from GC");
            db.transactionUpdateWithAccountId(transactionId, giftCertificate.getAccountId());
        }
        LOGGER.trace(DateTime.now() + " - Gift Certificate - " + giftCertificate.getInitialValue() + " - " + giftCertificate.getGiftCardId());
        LOGGER.trace("Inserting actual GC");
        giftCertificate.setId(null);
        giftCertificate.updateOrInsert(db);
        //delete tab version.
        db.deleteGiftCardFromOnTabTable(giftCertificateId);
        return giftCertificate;
    }

    private void checkPunchcards(TransactionItem item, HBAccount account) {
        if (account != null) {
            // The per-unit cost is the line total divided by quantity, then rounded. For example,
            // a total of 10.00 over a quantity of 3 gives 3.33. A quantity of 0 makes this a
            // floating-point division by zero rather than an exception.
            double costPerItem = Utils.round((item.getTotal() / item.getQuantity()));
            ArrayList<Punchcard> punchcards = db.punchcardsLoad(new DateTime(), new DateTime(), true);
            //check to see if the item purchased on a punched card
            for (Punchcard pc : punchcards) {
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

    private void checkWishLists(TransactionItem item, HBAccount account) {
        int quantity = item.getQuantity();
        // The quantity still available to remove is shared across all wish-list entries. Each
        // accepted prompt takes at most that entry's needed count. For example, with quantity 5
        // and needs of 3 and 4, the prompts offer 3 and then 2. Declining a prompt leaves the
        // quantity for later entries.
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

    /**
     * The check stops at the first offending selected row and shows one message for it. Account
     * items, gift cards (-2) and virtual gift cards (-1) cannot be edited. Every quantity and SKU
     * change passes through this check first.
     */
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

    protected void decreaseQuantity() {
        if (selectionDoesNotContainAccountUnpaidItems()) {
            for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsSelected().entrySet()) {
                Integer row = e.getKey();
                TransactionItem item = e.getValue();
                // The step is applied to the SKU quantity, not the line quantity. Reaching 0 goes
                // through the delete confirmation in the method called below.
                int quantity = item.getItemSkuQuantity() - 1;
                changeQuantityToSpecificAmount(item, row, quantity);
            }
        }
    }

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
            // Totals are recalculated before the trace entry so the logged total reflects the new
            // SKU. They are recalculated again after discounts, because applyDiscounts can change
            // the lines.
            TransactionNumbers tn = updateTotal(false);
            traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_QUANTITY_CHANGED, u.getId(), MAIN_FRAME.tableTransactionItems.getSelectedRow() + 1, transactionItem, tn.getTotal(), "Item Sku Changed");
            applyDiscounts();
            updateTotal(false);
            MAIN_FRAME.txtSearchBox.requestFocusInWindow();
        }
    }

    @Override
    public void changeQuantityToSpecificAmount() {
        if (selectionDoesNotContainAccountUnpaidItems()) {
            // The dialog bounds input to 0 through 1000. A null result means it was cancelled, and
            // nothing changes. Entering 0 deletes each selected line after confirmation.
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

    /**
     * Account items are never changed here, and nothing happens without an authorised user. An
     * amount of 0 or less means delete. The last remaining line cannot be deleted, and the
     * transaction must be cancelled instead.
     */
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
                            JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>Cannot remove the last item.<br><br>"
                                    + "Click cancel transaction to end this transaction.</html>");
                            traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_ATTEMPTED_TO_END_ILLEGALLY, u.getId(), "Transaction attemped to end illegally.", getTransactionTotalFromTextBox_USE_ONLY_AFTER_UPDATE_TOTALS_IS_CALLED(), "Teach employee how to cancel a transaction properly!");
                        } else {
                            // The removal is logged while the row still exists, then the row is
                            // removed. The hold balance and the trace total are updated after the
                            // table changes, so they reflect the new contents.
                            logRemovalOfItem(u, row);
                            Utils.removeRowAndSelectNewRow(MAIN_FRAME.tableTransactionItems, row);
                            updateItemsOnHoldBalanceLabel();
                            updateTraceTotal(u.getId(), "Item Removed");
                        }
                    }
                } else {
                    try {
                        //update item's amounts.
                        item.setItemSkuQuantity(amount);
                        TransactionNumbers tn = updateTotal(false);
                        traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_QUANTITY_CHANGED, u.getId(), row + 1, item, tn.getTotal(), "Quantity changed");
                        //update line item.
                        updateLineItem(row, item);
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
}
