/*
 * Wraps a Store as a billing account that can be shown in an HBTable, linked to a CRM record,
 * charged fees and emailed a balance statement. Invoices and payments are fetched lazily by
 * load(), which merges them into one list, gives each entry a running total in date order and then
 * keeps the list newest first. The invoices field doubles as the loaded flag, so reload() clears
 * it to force a refetch. Table balances come straight from the Store and are cached separately
 * until reloadBalances(). sendBalance() reads the merged list to build a statement from the most
 * recent payment onward, and the fee methods ask buildInvoiceLateFee() for a fee invoice and then
 * reload.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.hellasbae.crm.data.CRMLeadStore;
import com.solvitor.hellasbae.crm.gui.DialogCRMLeadStoreEditor;
import com.solvitor.hellasbae.crm.gui.DialogCRMLeadStoreViewer;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBCurrency;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class HBStore extends HBObjectDB {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Metadata indexes are derived from the class hash; adding 1 keeps the two values distinct,
     * and getV and getMetaData compare against them to pick the full or name-only column layout.
     */
    public static final int MDI_BASIC = HBStore.class.hashCode();
    public static final int MDI_BASIC_NAME_ONLY = HBStore.class.hashCode() + 1;


    /**
     * Every persistence call, the name and the due balances are delegated to this wrapped Store,
     * which the constructor requires to be non-null.
     */
    private Store store = null;
    /**
     * The four totals are sums that only load() writes; they are reset to zero at the start of
     * each load so a reload never adds onto old figures.
     */
    private double totalInvoices = 0;
    private double totalCosts = 0;
    private double totalProfits = 0;
    private double totalPayments = 0;
    /**
     * Null means not loaded yet: load() checks only this field, so payments and
     * invoicesAndPayments are refreshed together with it.
     */
    private LinkedList<HBInvoice> invoices = null;
    private LinkedList<HBPayment> payments = null;
    /**
     * Starts empty so getLastPayment() returns null before any load, then load() replaces it with
     * the merged list sorted newest first.
     */
    private LinkedList<HBInvoiceAndPaymentWithRunningTotal> invoicesAndPayments = new LinkedList<>();

    public HBStore(Store store) {
        // The database id is taken from the store, so new HBStore(null) fails right here with a
        // NullPointerException.
        super(store.getId());
        this.store = store;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        // The order of elements must match the columns added in getMetaData for the same index:
        // MDI_BASIC gives state, this, total due, past due, and any other index gives only this.
        Vector<Object> v = new Vector<>();

        if (metaDataIndex == MDI_BASIC) {
            v.addElement(store.getState());
        }

        // The object itself fills the name column, which is displayed through toString() as the
        // store name.
        v.addElement(this);

        if (metaDataIndex == MDI_BASIC) {
            v.addElement(new HBCurrency(getTotalDue(), false));
            v.addElement(new HBCurrency(getPastDue(), false));
        }

        return v;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        // Columns are added in the same order as getV fills its vector, so the two methods must be
        // changed together.
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn tState = new HBTableColumn("<html><center>&nbsp;<br>State</html>", String.class, null, 0, 25);
        HBTableColumn t0 = new HBTableColumn("<html><center>Store Name</html>", HBStore.class, null, 2, 200);
        HBTableColumn t1 = new HBTableColumn("<html><center>Total<br>Balance</html>", HBCurrency.class, null, 4, 80);
        HBTableColumn t2 = new HBTableColumn("<html><center>Balance<br>Due</html>", HBCurrency.class, null, 4, 80);

        if (metaDataIndex == HBStore.MDI_BASIC) {
            data.addColumn(tState);
        }

        data.addColumn(t0);

        if (metaDataIndex == HBStore.MDI_BASIC) {
            // COLORING FOR CURRENCY COLUMNS
            data.addColumn(t1);
            // The two currency columns take their background color from the cell object, and these
            // settings are only applied in the full layout.
            t1.setBackgroundColorForColumnFromObject();
            data.addColumn(t2);
            t2.setBackgroundColorForColumnFromObject();
        }

        // Marks the store-name column as the one holding the row object, which the table uses when
        // a menu item needs the selected item.
        t0.setAsObjectColumn();

        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JMenuItem menuStoreViewCRM = new JMenuItem("View Store in CRM");
        // The listener captures the user passed to getMetaData, so the CRM dialogs always run as
        // the user who built the table.
        menuStoreViewCRM.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object i = HBTable.getObjectForHBTableToReturnWhenMenuItemIsEmbeddedInTableMetaData(e);
                // Only an Integer value is treated as a store id; any other object, or none, makes
                // the menu item do nothing.
                if (i != null && i instanceof Integer) {
                    loadCRM(user, (Integer) i);
                }
            }

        });
        data.addMenuItem(menuStoreViewCRM);

        return data;
    }

    /**
     * A null store id does nothing, and a null user shows an error. Otherwise an existing CRM link
     * is reused; if there is none, the user may pick one from a viewer dialog. Whatever link
     * results is stamped with the store id, saved and opened in the editor.
     */
    public static void loadCRM(HBUser u, Integer storeId) {
        if (storeId != null) {
            if (u != null) {
                LOGGER.info("User: " + u.toString() + " | Store Id: " + storeId);
                DatabaseAccessGlobal dbSM = SmokeUtils.getDatabaseGlobal();
                // A non-null result means the store is already linked, so the selection step below
                // is skipped and the existing record goes straight to saving and editing.
                CRMLeadStore crmLeadStoreLinked = dbSM.crmLeadStoreGetByStoreId(storeId);

                /*
				HAVE USER SPECIFY WHICH CRM STORE TO LINK. PREVENT LINKING STORES
					TO CRM ACCOUNTS THAT ARE ALREADY LINKED ELSEWHERE.
                 */
                if (crmLeadStoreLinked == null) {
                    if (Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "?", "Do you want to link this store to a CRM Account?")) {
                        DialogCRMLeadStoreViewer d = new DialogCRMLeadStoreViewer(u, null, true);
                        d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
                        d.setVisible(true);

                        // The selection is read after setVisible returns; a null selection means
                        // the user picked nothing, so no link is made and no editor opens.
                        CRMLeadStore crmLeadStoreSelected = d.getLeadStore();
                        if (crmLeadStoreSelected != null) {
                            // A CRM record that already carries a store id is refused, so one CRM
                            // record is never tied to two stores; the error names the store it
                            // belongs to.
                            if (crmLeadStoreSelected.getStoreId() != null) {
                                Store s = dbSM.storeGetById(crmLeadStoreSelected.getStoreId());
                                Utils.showMessageError(
                                        "This CRM Store is already linked to another store.<br><br>"
                                        + "Store: " + s.getName() + " [" + s.getId() + "]<br>"
                                        + "Active=" + s.isActive() + "<br><br>"
                                        + "A CRM Store can't be linked to multiple stores.");
                            } else {
                                crmLeadStoreLinked = crmLeadStoreSelected;
                            }
                        }
                    }
                }

                if (crmLeadStoreLinked != null) {
                    // Setting the store id is repeated even for an existing link, so the record is
                    // written again with the same id before the editor opens.
                    crmLeadStoreLinked.setStoreId(storeId);
                    crmLeadStoreLinked.updateOrInsert(dbSM);
                    DialogCRMLeadStoreEditor d = new DialogCRMLeadStoreEditor(u, crmLeadStoreLinked);
                    d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
                    d.setVisible(true);
                }
            } else {
                Utils.showMessageError("Couldn't find a user.");
            }
        }
    }

    /**
     * Cached balance figures: null means not fetched, so each value is read from the Store once
     * and then reused until reloadBalances() clears it.
     */
    private Double totalDue = null;
    private Double balanceDue = null;

    public double getTotalDue() {
        if (totalDue == null) {
            totalDue = store.getTotalDue();
        }

        return totalDue.doubleValue();
    }

    public double getPastDue() {
        if (balanceDue == null) {
            balanceDue = store.getPastDue();
        }

        return balanceDue.doubleValue();
    }

    /**
     * Clears only the two cached balances; the invoice and payment lists stay loaded.
     */
    public void reloadBalances() {
        totalDue = null;
        balanceDue = null;
    }

    public void reload() {
        // Nulling invoices is what makes load() run again; the balances are cleared too, so both
        // kinds of figures are refetched after a fee is added.
        invoices = null;
        reloadBalances();
        load();
    }

    /**
     * Each getter below calls load() first, so the first call of any of them fetches and sums
     * everything, and later calls return the cached values.
     */
    public double getTotalInvoices() {
        load();
        return totalInvoices;
    }

    public double getTotalCosts() {
        load();
        return totalCosts;
    }

    public double getTotalProfits() {
        load();
        return this.totalProfits;
    }

    public double getTotalPayments() {
        load();
        return totalPayments;
    }

    public LinkedList<HBInvoice> getInvoices() {
        load();
        return invoices;
    }

    public LinkedList<HBPayment> getPayments() {
        load();
        return payments;
    }

    public LinkedList<HBInvoiceAndPaymentWithRunningTotal> getInvoicesAndPayments() {
        load();
        // Returns the list load() built, newest entry first, with each entry's running total
        // already set.
        return this.invoicesAndPayments;
    }

    public LinkedList<HBPurchaseOrder> getOrders(boolean loadOnlyThoseWithoutInvoice) {
        // Not cached: each call queries the database again for this store's purchase orders.
        return SmokeUtils.getDatabaseGlobal().hbPurchaseOrderGetForStore(store.getId(), loadOnlyThoseWithoutInvoice);
    }

    private HBInvoiceAndPaymentWithRunningTotal getLastPayment() {
        // Returns the first payment in the list, which load() sorts latest first.
        LOGGER.info("GETTING LAST PAYMENT");
        // Only gives a meaningful answer after load() has run; before that the list is the empty
        // initial one and null is returned.
        for (HBInvoiceAndPaymentWithRunningTotal iprt : this.invoicesAndPayments) {
            LOGGER.info("  " + iprt.getDebugString());
            if (iprt.getPayment() != null) {
                LOGGER.info("    LOCATED: " + iprt.getDebugString());
                return iprt;
            }
        }

        return null;
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    @Override
    public String toString() {
        return this.store.getName();
    }

    public Store getStore() {
        return store;
    }

    public String getName() {
        return this.store.getName();
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        return this.store.getPreparedStatement(db, updateOrInsert);
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        return this.store.getQueryBuilder();
    }

    public LinkedHashMap<Integer, HBUserGlobal> getAdminUsers() {
        return this.store.getAdminUsers();
    }

    public LinkedHashMap<Integer, HBUserGlobal> getUsersSendInvoices() {
        return this.store.getInvoiceUsers();
    }

    /**
     * Needs an account number, so an unsaved store with no id only shows an error. The statement
     * starts at the most recent payment, lists every later invoice or payment and sends the result
     * to the invoice recipients, or to the admins if there are none. Returns the address set used,
     * or null when nothing was sent.
     */
    public LinkedHashSet<String> sendBalance() {
        // BUILD EMAIL MESSAGE CONTENT THAT SHOWS BALANCE OF ACCOUNT.
        LinkedHashSet<String> toEmails = null;
        if (this.getAccountNumber() != null) {
            load();
            // load() must run first, since getLastPayment reads the merged list that load()
            // builds.
            HBInvoiceAndPaymentWithRunningTotal lastPayment = getLastPayment();

            HTMLEmail email = new HTMLEmail();
            DateTime now = new DateTime();
            email.addLineBold("<<<<<< NOTICE >>>>>>");
            email.addLineBold("You can now pay your bill online at:");
            email.addLink("https://www.billing-portal.example/pay");
            email.addLineBreak();
            email.addLineBreak();
            email.addLineBold(SMoKEMetaData.getSystemName() + " Account Status Statement");
            email.addLineBreak();
            email.addLineBold("Store: " + this.store.getName());
            email.addLineBold(SMoKEMetaData.getSystemName() + " Account Number: " + getAccountNumber());
            email.addLineBreak();
            email.addLineBreak();
            email.addLineBold("EFFECTIVE 11/01/22: Late fees are applied to all past due balances. If you can't");
            email.addLineBold("pay your invoice in full by the following month, then please contact me before the");
            email.addLineBold("end of the month. If you don't then I am unable to remove late fees. See the LATE");
            email.addLineBold("FEE policy at the bottom.");
            email.addLineBreak();
            email.addLineBreak();
            email.addLineBold("Statement Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(now.getMillis()));
            email.addLineBreak();
            email.addLineBreak();
            // Running sum for the Balance column; it starts at the last payment's running total,
            // or at zero when there is no payment.
            double accountBalance = 0;
            LinkedList<String> header = new LinkedList();
            LinkedList<Integer> columnWidths = new LinkedList();
            header.add("Date");
            header.add("Invoice");
            header.add("Amount");
            header.add("Balance");
            columnWidths.add(200);
            columnWidths.add(200);
            columnWidths.add(200);
            columnWidths.add(200);
            HTMLTable table = new HTMLTable(header, columnWidths);

            // DRAW LAST PAYMENT
            if (lastPayment != null) {
                // The last payment's running total already covers everything up to and including
                // it, so it seeds the balance instead of adding the payment amount alone.
                accountBalance += lastPayment.getRunningTotal();
                LinkedList<Object> row = new LinkedList();
                row.add(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(lastPayment.getDate().getMillis()));
                row.add("Last Payment: " + lastPayment.toString());
                row.add(Constants.CURRENCY.format(lastPayment.getInvoiceOrPaymentTotal()));
                row.add(Constants.CURRENCY.format(accountBalance));
                table.addRow(row);
            } else {
                email.addLine("No Payments Received.");
                email.addLine("Account Balance: " + Constants.CURRENCY.format(0.0));
            }
            email.addLineBreak();
            email.addLineBreak();

            // ADD HEADER FOR TABLE
            email.addLineBold("Account Balance:");

            // LOOP THROUGH THE TRANSACTIONS IN THIS STORE
            for (HBInvoiceAndPaymentWithRunningTotal iprt : invoicesAndPayments) {
                // With no payment on record there is nothing to stop at, so every entry is added
                // starting from a balance of zero.
                if (lastPayment == null) {
                    // SHOW EVERYTHING
                    accountBalance += iprt.getInvoiceOrPaymentTotal();
                    LinkedList<Object> row = new LinkedList();
                    row.add(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(iprt.getDate().getMillis()));
                    row.add(iprt.toString());
                    row.add(Constants.CURRENCY.format(iprt.getInvoiceOrPaymentTotal()));
                    row.add(Constants.CURRENCY.format(accountBalance));
                    table.addRow(row);
                } else if (iprt.equals(lastPayment)) {
                    break;
                } else {
                    // ADD THINGS TO BALANCE
                    accountBalance += iprt.getInvoiceOrPaymentTotal();
                    LinkedList<Object> row = new LinkedList();
                    row.add(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(iprt.getDate().getMillis()));
                    row.add(iprt.toString());
                    row.add(Constants.CURRENCY.format(iprt.getInvoiceOrPaymentTotal()));
                    row.add(Constants.CURRENCY.format(accountBalance));
                    table.addRow(row);
                }
            }
            // TOTAL ROW OF THE TABLE
            LinkedList<Object> row = new LinkedList();
            row.add("Total");
            row.add("");
            row.add("");
            row.add(Constants.CURRENCY.format(accountBalance));
            table.addRow(row);
            email.addTable(table);
            email.addLineBreak();
            email.addLineBreak();

            // SHOW TOTAL
            double startingBalance = 0;
            // With no payment, the summary lines show a zero starting balance, so the amount due
            // equals the sum of all the listed entries.
            if (lastPayment != null) {
                startingBalance = lastPayment.getRunningTotal();
            } else {
                email.addLine("Account Balance: " + Constants.CURRENCY.format(0.0));
                email.addLine("Invoice Total Since: " + Constants.CURRENCY.format(accountBalance));
                email.addLine("Amount Due: " + Constants.CURRENCY.format(startingBalance + accountBalance));
            }
            email.addLineBreak();
            email.addLineBreak();
            email.addLineBreak();

            email.addLineBold("MAKING A PAYMENT");
            email.addLink("https://www.billing-portal.example/pay");
            email.addLineBreak();
            email.addLine("Feel free to prepay months if that is easier for you. The system keeps a running total balance.");
            email.addLineBreak();
            email.addLineBold("Contact " + SMoKEMetaData.getSystemName() + " Support if you have any questions.");
            email.addLineBreak();
            email.addLineBold("Thank you, Alex");
            email.addEmailLink(SMoKEMetaData.getSystemEmail());
            email.addTelephoneLink(Constants.KOSTA_CELL_NUMBER);
            email.addLineBreak();
            email.addLineBreak();
            email.addLineBreak();
            email.addLineBreak();

            // INFO FOR LATE FEES.
            email.addLineBold("LATE FEE POLICY");
            email.addLineBreak();
            email.addLineBreak();
            email.addLineBold("IMPORTANT REMINDER ON BILLING LATE FEE UPDATES: ");
            email.addLineBreak();
            email.addLine("Click the link below to learn how to find your invoices and to setup who receives invoices.");
            email.addLink("https://www.billing-portal.example/invoices");
            email.addLineBreak();
            email.addLine("Invoices are emailed to you at the start of the month. They are also accessible by going");
            email.addLine("to the DASHBOARD, then MARKETPLACE, then VIEW INVOICES. Additionally, when reading your");
            email.addLine("messages, there is a button in the top right corner of the window that will load your");
            email.addLine("invoices. If you can't find any of these, please contact Support immediately.");
            email.addLineBreak();
            email.addLineBreak();
            email.addLine("Invoices are generated on the 1st of the month. They are due before the 1st of the next");
            email.addLine("month. If not paid in full, then there is a $10 late fee per day.");
            email.addLineBreak();
            email.addLineBreak();
            email.addLine("On day 10, your " + SMoKEMetaData.getSystemName() + " Account will be suspended and 5% of the");
            email.addLine("past balance owed will be applied to your account as a fee. The past due balance and late");
            email.addLine("fees must be paid before your account will reactivate.");
            email.addLineBreak();
            email.addLineBreak();
            email.addLineBold("As always, feel free to pay extra up front and that will go on your account as a credit. This");
            email.addLineBold("will help avoid any late fees or stop in service!");
            email.addLineBreak();
            email.addLineBreak();
            email.addLine("Suspension will prohibit the use of " + SMoKEMetaData.getSystemName() + " and the Online Store.");
            email.addLine("You will still be able to access your Paya/USAePay account and process credit cards manually.");
            email.addLineBreak();

            email.getEmailContent(false);

            // ADD EMAIL ADDRESSES FOR THIS STORE
            toEmails = new LinkedHashSet();
            // A LinkedHashSet drops repeated addresses and keeps the order the users come in.
            for (HBUserGlobal u : this.getUsersSendInvoices().values()) {
                toEmails.add(u.getEmail());
            }

            // IF NO USERS WERE FOUND, TRY SENDING TO ALL ADMINS.
            if (toEmails.size() == 0) {
                for (HBUserGlobal u : this.getAdminUsers().values()) {
                    toEmails.add(u.getEmail());
                }
            }

            // IF NO EMAIL ADDRESSES WERE FOUND, FORGET THIS.
            if (toEmails.size() == 0) {
                // Null signals that no recipient was found, so nothing is sent and the caller gets
                // null back.
                toEmails = null;
            }

            // SEND MESSAGE
            if (toEmails != null) {

                // The subject uses the same timestamp as the Statement Date line, so both show the
                // same moment.
                String subject = this.store.getName() + " - " + SMoKEMetaData.getSystemName() + " Account Status Statement - " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(now.getMillis());
                MessageExternal sm = new MessageExternal(true, toEmails, null, null, subject, email.getEmailContent(false));
                sm.setSessionToUse(-2);
                SmokeUtils.sendEmail(sm);
            }
        } else {
            Utils.showMessageError("NO ACCOUNT NUMBER FOR THIS STORE -> " + this.toString());
        }

        return toEmails;
    }

    private void load() {
        // Runs only when invoices is null, that is on the first access or after reload();
        // otherwise every getter reuses the lists and totals built last time.
        if (invoices == null) {
            totalInvoices = 0;
            totalCosts = 0;
            totalProfits = 0;
            totalPayments = 0;

            invoices = SmokeUtils.getDatabaseGlobal().invoiceGet(store.getId(), null, null);
            payments = SmokeUtils.getDatabaseGlobal().hbPaymentGet(store.getId());
            invoicesAndPayments = new LinkedList();

            for (HBInvoice invoice : invoices) {
                // Running totals start at zero and are filled in only after both lists are merged
                // and sorted.
                HBInvoiceAndPaymentWithRunningTotal i = new HBInvoiceAndPaymentWithRunningTotal(invoice, 0);
                invoicesAndPayments.add(i);
                totalInvoices += invoice.getTotal();
                totalCosts += invoice.getCost();
                totalProfits += invoice.getProfit();
            }

            for (HBPayment payment : payments) {
                HBInvoiceAndPaymentWithRunningTotal p = new HBInvoiceAndPaymentWithRunningTotal(payment, 0);
                invoicesAndPayments.add(p);
                totalPayments += payment.getTotal();
            }

            // SORT INVOICES AND PAYMENTS SO THAT THEY START WITH EARLIEST DATE
            invoicesAndPayments = Utils.sortLinkedList(invoicesAndPayments, false);

            // LOOP THROUGH INVOICES AND PAYMENTS
            double runningTotal = 0;
            for (HBInvoiceAndPaymentWithRunningTotal iprt : invoicesAndPayments) {
                runningTotal += iprt.getInvoiceOrPaymentTotal();
                runningTotal = Utils.round(runningTotal);
                iprt.setRunningTotal(runningTotal);
                LOGGER.info(iprt.getDebugString());
            }

            // SORT INVOICES AND PAYMENTS SO THAT THEY START WITH LATEST DATE
            invoicesAndPayments = Utils.sortLinkedList(invoicesAndPayments, true);

            // Called here only to log the entry it finds; the result is not stored.
            HBInvoiceAndPaymentWithRunningTotal last = getLastPayment();
            if (last != null) {
                LOGGER.info("LAST PAYMENT");
                LOGGER.info(last.getDebugString());
            } else {
                LOGGER.info("LAST PAYMENT NOT FOUND!");
            }
        }
    }

    /**
     * Returns null when the store has no id. Otherwise the first-invoice year is joined to the
     * store id padded to width 2 by string concatenation, so the year's digits come first.
     */
    public String getAccountNumber() {
        String accountNumber = null;
        if (this.id != null) {
            int year = SmokeUtils.getDatabaseGlobal().storeGetFirstInvoiceYear(this.id);
            String storeId = Utils.padLeftInt(this.id.intValue(), 2);
            accountNumber = year + storeId;
        }
        return accountNumber;
    }

    public boolean isPastDue() {
        // Uses the cached past-due value, so a stale figure is returned until reloadBalances() or
        // reload() clears it.
        return this.getPastDue() > 0;
    }

    /**
     * The fee notes quote the past-due balance cached at this moment. A null invoice from
     * buildInvoiceLateFee is turned into an exception, so every failure ends in the same error
     * dialog and reload() runs only on success.
     */
    public void addLateFee(DatabaseAccessGlobal dbG, HBUser user, DateTime dateTime, boolean sendInvoiceViaEmail) {
        try {
            String notes = "Day " + dateTime.getDayOfMonth() + " Late Fee.<br><br>";
            notes += "Make payment of " + Constants.CURRENCY.format(this.getPastDue()) + " immediately to avoid a fee tomorrow and potential suspension.<br><br>";
            notes += "Payments can be made at www.billing-portal.example/pay<br><br>";
            notes += "Invoice Late Fee is $10 per Day for Days 1-10 Late. On day 10, then 10% of Balance is applied as Late fee and Suspension will occur. Only PAST DUE balance needs to be paid to discontinue the late fees.";

            // The day of the month from dateTime names the fee, and the same date is used for
            // every date on the invoice.
            HBInvoice invoice = HBStore.buildInvoiceLateFee(dbG, user, this, dateTime, 67, notes, sendInvoiceViaEmail);
            if (invoice == null) {
                throw new ExceptionSmokeBasic("UNKNOWN REASON #5619");
            }

            reload();

        } catch (ExceptionSmokeBasic e) {
            Utils.showMessageError("FAILD TO ADD LATE FEE TO STORE!<br><br>Store: " + this.getName() + "<br><br>Error: " + e.getMessageWithOutHTML());
        }
    }

    /**
     * The fee invoice is requested first, then the payment is zeroed, its notes are marked
     * declined and it is saved. This happens before the null check, so the payment is marked
     * declined even when no fee invoice comes back.
     */
    public void addDeclinedFee(DatabaseAccessGlobal dbG, HBUser user, DateTime dateTime, HBPayment payment, boolean sendInvoiceViaEmail) {
        try {
            String notes = "Payment #" + payment.getId() + " of " + Constants.CURRENCY.format(payment.getTotal()) + " was DECLINED.";

            HBInvoice invoice = HBStore.buildInvoiceLateFee(dbG, user, this, dateTime, 119, notes, sendInvoiceViaEmail);
            // Zeroing the total removes the declined amount from the payment sums and running
            // totals once reload() runs.
            payment.setTotal(0D);
            payment.setNotes("PAYMENT DECLINED! [" + payment.getNotes() + "]");
            payment.updateOrInsert(dbG);

            if (invoice == null) {
                throw new ExceptionSmokeBasic("UNKNOWN REASON #5620");
            }

            reload();

        } catch (ExceptionSmokeBasic e) {
            Utils.showMessageError("FAILD TO ADD DECLINED FEE TO STORE!<br><br>Store: " + this.getName() + "<br><br>Error: " + e.getMessageWithOutHTML());
        }
    }

    /**
     * Builds, saves and optionally emails a one-line invoice for the given invoice item, quantity
     * 1, with every date set to the given date. It builds nothing and returns null unless
     * SystemAccess reports the user as a dev, and any ExceptionSmokeBasic from the steps passes to
     * the caller.
     */
    public static HBInvoice buildInvoiceLateFee(DatabaseAccessGlobal dbG, HBUser user, HBStore store, DateTime date, Integer invoiceItemId, String notes, boolean sendInvoiceViaEmail) throws ExceptionSmokeBasic {
        HBInvoice hbi = null;

        if (SystemAccess.userIsDev(user)) {
            hbi = new HBInvoice(store.getId(), -1);
            hbi.setDates(date, date);
            hbi.setInvoiceDate(date);
            hbi.setCreationDate(date);
            InvoiceItem ii = dbG.invoiceItemGetById(invoiceItemId);
            // Both sales-tax choices are worked out from this store and passed to the line item,
            // so the fee is taxed like the store's other invoice lines.
            boolean applySalesTaxPA = SmokeUtils.applySalesTaxPA(store);
            boolean applySalesTaxPhiladelphia = SmokeUtils.applySalesTaxPhiladelphia(store);
            HBLineItem invoiceLineItem = HBLineItem.convertInvoiceItemToInvoiceItem("hbInvoiceLineItem", store.getId(), ii, 1, applySalesTaxPhiladelphia, applySalesTaxPA);
            hbi.itemAdd(invoiceLineItem);
            hbi.setNotes(notes);
            // The invoice is saved before it is sent, so the send step works on a stored invoice.
            hbi.updateOrInsert(dbG);
            if (sendInvoiceViaEmail) {
                hbi.send();
            }
        }

        return hbi;
    }

}
