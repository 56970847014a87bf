/*
 * Lists the accounts flagged to send a text when the customer arrives, and lets the user add, edit
 * or remove that flag. Each change is saved with updateOrInsert on the shared local database
 * handle db, and the table is then changed to match: rows are appended, updated or deleted in
 * place, except the multiple-account add, which rebuilds the whole list with load. The table
 * callbacks show Edit and Remove only while rows are selected, and a double-click goes to the same
 * edit path as the Edit button. The constructor must create tableAccounts before it calls load.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.modules.smsModule.gui.AccountQueryToolSearchAccountsParams;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogSetupNotificationsAccountArrival extends SMoKEDialogWithEscape implements CallbackHBTable {
   private static final long serialVersionUID = 6677016178847164984L;
   private final HBPanel contentPanel = new HBPanel(new Object());
   private HBTable tableAccounts;
   private HBButton btnEdit;
   private HBButton btnRemove = new HBButton("<html><center>Remove<br>Notification</html>");
   DatabaseAccessLocal db = SmokeUtils.getDB();

   public DialogSetupNotificationsAccountArrival(HBUser user) {
      super(user);
      this.setTitle("Account Notifications");
      this.setBounds(100, 100, 933, 849);
      this.setContentPane(this.contentPanel);
      // A null layout means every component below is placed by its own setBounds pixel values.
      this.contentPanel.setLayout(null);
      HBButton btnCancel = new HBButton("Close");
      btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
      btnCancel.setBounds(753, 676, 144, 119);
      this.contentPanel.add(btnCancel);
      btnCancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent arg0) {
            DialogSetupNotificationsAccountArrival.this.close();
         }
      });
      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setBounds(25, 25, 718, 770);
      this.contentPanel.add(scrollPane);
      // The MDI_ACCOUNT_ARRIVAL_NOTIFICATION key picks the column set for this table, and this
      // dialog is passed in as the CallbackHBTable.
      HBTableMetaData data = HBAccount.getMetaData(this.user, this, HBAccount.MDI_ACCOUNT_ARRIVAL_NOTIFICATION);
      this.tableAccounts = new HBTable(data);
      scrollPane.setViewportView(this.tableAccounts);
      this.btnEdit = new HBButton("<html><center>Edit<br>Notification</html>");
      this.btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 20));
      this.btnEdit.setBounds(753, 130, 144, 94);
      this.contentPanel.add(this.btnEdit);
      this.btnEdit.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DialogSetupNotificationsAccountArrival.this.arrivalNotificationEdit();
         }
      });
      this.btnEdit.setActionCommand("OK");
      HBButton btnNew = new HBButton("Add<br>Notification");
      btnNew.setFont(new Font("Tahoma", Font.PLAIN, 20));
      btnNew.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent arg0) {
            DialogSetupNotificationsAccountArrival.this.arrivalNotificationAdd();
         }
      });
      btnNew.setActionCommand("OK");
      btnNew.setBounds(753, 25, 144, 94);
      this.contentPanel.add(btnNew);
      this.btnRemove.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent arg0) {
            DialogSetupNotificationsAccountArrival.this.arrivalNotificationRemove();
         }
      });
      this.btnRemove.setFont(new Font("Tahoma", Font.PLAIN, 20));
      this.btnRemove.setActionCommand("OK");
      this.btnRemove.setBounds(753, 235, 144, 94);
      this.contentPanel.add(this.btnRemove);
      // Runs last, after tableAccounts exists, because load clears and fills that table.
      this.load();
   }

   protected void arrivalNotificationRemove() {
      // Works on every selected row, not just the first. An empty selection gets a message instead
      // of the prompt.
      LinkedList<HBObject> accounts = this.tableAccounts.getSelectedObjects();
      if (accounts.size() > 0) {
         // The count in the prompt is the selection size, e.g. three selected rows give "the
         // selected 3 accounts".
         int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove notifications for the selected " + accounts.size() + " accounts?", "Remove?", JOptionPane.YES_NO_OPTION);
         // Closing the dialog or choosing No changes nothing.
         if (fb == JOptionPane.YES_OPTION) {
            // Each account is saved on its own. Only the arrival flag is cleared, so any stored
            // arrival notes stay on the account.
            for (HBObject hbo : accounts) {
               HBAccount account = (HBAccount)hbo;
               account.setNotifyOnArrival(false);
               account.updateOrInsert(this.db);
            }

            // Rows leave the table only after all accounts are saved, and only on a Yes answer.
            this.tableAccounts.removeSelectedRows();
         }
      } else {
         JOptionPane.showMessageDialog(this, "Must select at least one account.");
      }

   }

   /**
    * Kept across calls and passed back into the accounts query tool, which returns the params that
    * hold the chosen accounts.
    */
   AccountQueryToolSearchAccountsParams params = new AccountQueryToolSearchAccountsParams();

   protected void arrivalNotificationAdd() {
      String[] buttons = new String[]{"Single Account", "Multiple Accounts"};
      // The result is the index of the chosen button: 0 is single, 1 is multiple. Closing the
      // dialog gives neither, so nothing happens.
      int rc = JOptionPane.showOptionDialog(SmokeUtils.getActiveWindow(), "Who do you want to add notifications for?", "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, buttons, buttons[1]);
      HBAccount account;
      String message;
      if (rc == 0) {
         // A null result means no account was picked, and nothing is saved.
         account = MiscFunctions.accountFinderSelect(this.user);
         if (account != null) {
            // Cancelling the prompt returns null and leaves the existing notes unchanged.
            message = JOptionPane.showInputDialog("Do you want to add an optional message to be appended to your text message when this customer arrives?");
            if (message != null) {
               account.setNotifyOnArrivalNotes(message);
            }

            account.setNotifyOnArrival(true);
            account.updateOrInsert(this.db);
            // The row is appended directly; the list is not reloaded in this path.
            this.tableAccounts.addRow(account);
         }
      } else if (rc == 1) {
         this.params = MiscFunctions.accountsQueryTool(this.user, this.params);
         // A null list skips the whole bulk add.
         LinkedList<SMSAccount> accounts = this.params.getSmsAccounts();
         int alreadyReceivingNotifications = 0;
         if (accounts != null) {
            // One prompt covers all the chosen accounts, and the same message is written to each
            // of them.
            message = JOptionPane.showInputDialog("Do you want to add an optional message to be appended to your text message when they arrive?");
            Utils.setWaitCursor(this);

            for (SMSAccount smsAccount : accounts) {
               // Each full account is fetched again by the SMSAccount id. Ids that return null are
               // skipped.
               account = this.db.accountGetById(smsAccount.getId());
               if (account != null) {
                  // Counted before the flag is set. For example, five chosen accounts with two
                  // already flagged ends in the message "2 Accounts were already receiving
                  // notifications".
                  if (account.notifyOnArrival()) {
                     ++alreadyReceivingNotifications;
                  }

                  if (message != null) {
                     account.setNotifyOnArrivalNotes(message);
                  }

                  account.setNotifyOnArrival(true);
                  account.updateOrInsert(this.db);
                  this.tableAccounts.addRow(account);
               }
            }

            // load clears the table and refills it from the database, so the rows appended in the
            // loop are replaced and accounts that were already listed show only once.
            this.load();
            // The cursor is restored before the summary dialog, so the wait cursor does not stay
            // on while that dialog is open.
            Utils.setDefaultCursor(this);
            if (alreadyReceivingNotifications > 0) {
               JOptionPane.showMessageDialog(this, "<html>" + alreadyReceivingNotifications + " Accounts were already receiving notifications.<br>The optional message was added to them if you provided one.");
            }
         }
      }

   }

   protected void arrivalNotificationEdit() {
      // Only the first selected row is edited, even when several are selected.
      int row = this.tableAccounts.getSelectedRow();
      if (row < 0) {
         JOptionPane.showMessageDialog(this, "Must select a row.");
      } else {
         HBAccount account = (HBAccount)this.tableAccounts.getObject(row);
         DialogArrivalNotificationEdit d = new DialogArrivalNotificationEdit(this.user, account);
         d.setLocationRelativeTo(this);
         d.setVisible(true);
         // The account is read back once setVisible returns. A null result leaves the row
         // unchanged.
         account = d.getAccount();
         if (account != null) {
            this.tableAccounts.updateRow(row, account);
            // Selects the edited row again after the update.
            this.tableAccounts.setRowSelectionInterval(row, row);
         }
      }

   }

   private void load() {
      this.tableAccounts.clear();
      // Rows are added in the map's iteration order, as returned by getAccountsWithNotifications.
      LinkedHashMap<Long, HBAccount> accounts = this.db.getAccountsWithNotifications();

      for (HBAccount account : accounts.values()) {
         this.tableAccounts.addRow(account);
      }

   }

   /**
    * Edit and Remove are hidden whenever no row is selected.
    */
   public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
      boolean rowsSelected = table.getSelectedRowCount() > 0;
      this.btnEdit.setVisible(rowsSelected);
      this.btnRemove.setVisible(rowsSelected);
   }

   public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
   }

   /**
    * Edits the table's current selected row; the selectedObject argument is not used.
    */
   public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
      this.arrivalNotificationEdit();
   }

   public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
   }
}
