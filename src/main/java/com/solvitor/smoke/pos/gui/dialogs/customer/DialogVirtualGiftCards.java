/*
 * Shows accounts with a virtual gift card balance, the total of the rows shown, and actions for a
 * selected account. The accounts are loaded once through a progress-bar task and cached in
 * accounts. The two check boxes only rebuild the table from that cache, while Refresh and the
 * constructor set the cache to null, which forces a fresh load. Rows are ordered by balance
 * through Utils.sortByValue and then filtered by the check boxes. The notify buttons open one
 * email dialog per account, either for the selected row or for each shown row with a negative
 * balance.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailTransactions;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadVirtualGiftCards;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogVirtualGiftCards extends SMoKEDialogWithEscape implements CallbackHBTable {
   private static final long serialVersionUID = -4848164223054266806L;
   private DatabaseAccessLocal db = SmokeUtils.getDB();
   private HBCheckBox cbOnlyShowNegative = new HBCheckBox("Only show negative accounts");
   private HBCheckBox cbIgnoreZeroBalance = new HBCheckBox("Ignore zero balance");
   /**
    * Keyed by account id. A null value means "not loaded yet" and makes loadAccounts run the load
    * task. The empty initial map is replaced straight away, because the constructor calls reload.
    */
   private LinkedHashMap<Integer, HBAccount> accounts = new LinkedHashMap<Integer, HBAccount>();
   private HBPanel contentPane = new HBPanel(new Object());
   private HBTable table;
   /**
    * Replaced by updateTable with the sum of the balances of the rows shown.
    */
   private HBLabel lblBalance = new HBLabel(true, true, "Balance: $0.00");

   /**
    * Create the dialog.
    * @param user
    */
   public DialogVirtualGiftCards(HBUser user) {
      super(user);
      // The GUI must exist before reload, because updateTable uses the table, both check boxes and
      // the label.
      this.buildGUI();
      this.reload();
   }

   private void buildGUI() {
      this.setTitle("View Virtual Gift Cards");
      this.setBounds(100, 100, 1348, 594);
      this.setContentPane(this.contentPane);
      this.contentPane.setLayout(null);
      // Only rows that the current filters show are considered, and each one is checked again for
      // a negative balance in notifyAccounts.
      HBButton btnOk = new HBButton("Notify All<br>Negative<br>Accounts");
      btnOk.setFont(HBLNFSettings.FONT_24);
      btnOk.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            DialogVirtualGiftCards.this.notifyAccounts();
         }
      });
      btnOk.setBounds(1130, 356, 175, 95);
      this.contentPane.add(btnOk);

      HBButton btnCancel = new HBButton("Close");
      btnCancel.setFont(HBLNFSettings.FONT_24);
      btnCancel.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            DialogVirtualGiftCards.this.exit();
         }
      });
      btnCancel.setBounds(1130, 462, 175, 66);
      this.contentPane.add(btnCancel);

      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setBounds(24, 53, 1095, 398);
      this.contentPane.add(scrollPane);
      // The MDI_ACCOUNT_VIRTUAL_GIFT_CARD_BALANCE key picks the columns. The same metadata is used
      // again on every rebuild in loadAccounts.
      this.table = new HBTable(HBAccount.getMetaData(this.user, this, HBAccount.MDI_ACCOUNT_VIRTUAL_GIFT_CARD_BALANCE));
      this.table.setFillsViewportHeight(true);
      scrollPane.setViewportView(this.table);

      HBButton btnViewAccount = new HBButton("View Account");
      btnViewAccount.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent arg0) {
            DialogVirtualGiftCards.this.viewAccount();
         }
      });
      btnViewAccount.setFont(new Font("Tahoma", Font.PLAIN, 24));
      btnViewAccount.setBounds(1130, 53, 175, 66);
      this.contentPane.add(btnViewAccount);

      HBButton btnViewTransactionsFor = new HBButton("View<br>Transactions<br>for Account");
      btnViewTransactionsFor.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            DialogVirtualGiftCards.this.viewTransactionsForAccount();
         }
      });
      btnViewTransactionsFor.setFont(new Font("Tahoma", Font.PLAIN, 24));
      btnViewTransactionsFor.setBounds(1130, 130, 175, 95);
      this.contentPane.add(btnViewTransactionsFor);
      this.cbOnlyShowNegative.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            DialogVirtualGiftCards.this.updateTable();
         }
      });
      this.cbOnlyShowNegative.setBounds(24, 23, 215, 23);
      this.contentPane.add(this.cbOnlyShowNegative);

      HBButton btnRefresh = new HBButton("Refresh");
      btnRefresh.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            DialogVirtualGiftCards.this.reload();
         }
      });
      btnRefresh.setFont(new Font("Tahoma", Font.PLAIN, 24));
      btnRefresh.setBounds(24, 462, 225, 66);
      this.contentPane.add(btnRefresh);

      HBButton btnnotifyselectedaccounts = new HBButton("Notify<br>Selected<br>Accounts");
      btnnotifyselectedaccounts.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            DialogVirtualGiftCards.this.notifySelectedAccount();
         }
      });
      btnnotifyselectedaccounts.setFont(new Font("Tahoma", Font.PLAIN, 24));
      btnnotifyselectedaccounts.setBounds(1130, 250, 175, 95);
      this.contentPane.add(btnnotifyselectedaccounts);
      // Checked by default, so accounts with a zero balance start hidden.
      this.cbIgnoreZeroBalance.setSelected(true);
      this.cbIgnoreZeroBalance.setBounds(284, 23, 215, 23);
      this.contentPane.add(this.cbIgnoreZeroBalance);
      this.lblBalance.setHorizontalAlignment(SwingConstants.RIGHT);
      this.lblBalance.setBounds(661, 11, 458, 36);
      this.contentPane.add(this.lblBalance);
      this.cbIgnoreZeroBalance.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            DialogVirtualGiftCards.this.updateTable();
         }
      });
      // Makes the vertical scroll bar 50 pixels wide. The Integer.MAX_VALUE height leaves the
      // height to the layout.
      scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
   }

   protected void notifySelectedAccount() {
      // Only the first selected row is used. With no selection, getSelectedRow returns -1.
      int row = this.table.getSelectedRow();
      if (row > -1) {
         HBAccount account = (HBAccount)this.table.getObject(row);
         this.notify(account);
      } else {
         JOptionPane.showMessageDialog(this, "Must select a row.");
      }
   }

   protected void viewTransactionsForAccount() {
      int row = this.table.getSelectedRow();
      if (row > -1) {
         HBAccount account = (HBAccount)this.table.getObject(row);
         // The transactions window is the 90 days ending at the moment the button is pressed.
         DateTime end = new DateTime();
         DateTime start = end.minusDays(90);
         DialogTransactions d = new DialogTransactions(this.user, start, end, account, null);
         d.setLocationRelativeTo(this);
         d.setVisible(true);
      } else {
         JOptionPane.showMessageDialog(this, "Must select a row.");
      }
   }

   protected void viewAccount() {
      int row = this.table.getSelectedRow();
      if (row > -1) {
         HBAccount account = (HBAccount)this.table.getObject(row);
         // The account is fetched again by id with full details, instead of using the table's row
         // object as is.
         account = this.db.getAccountWithDetails(account.getId());
         DialogAccountInformation d = new DialogAccountInformation(this.user, account);
         d.setLocationRelativeTo(this);
         d.setVisible(true);
      } else {
         JOptionPane.showMessageDialog(this, "Must select a row.");
      }

   }

   private void reload() {
      // Setting the cache to null is what makes the next loadAccounts run the load task again.
      this.accounts = null;
      this.updateTable();
   }

   private void loadAccounts() {
      // The table is rebuilt on every call, including check-box toggles that reuse the cache.
      this.table.rebuild(HBAccount.getMetaData(this.user, this, HBAccount.MDI_ACCOUNT_VIRTUAL_GIFT_CARD_BALANCE));
      if (this.accounts == null) {
         TaskLoadVirtualGiftCards t = new TaskLoadVirtualGiftCards();
         DialogProgressBar d = new DialogProgressBar(this.user, t);
         d.setLocationRelativeTo(this);
         d.setVisible(true);
         // Read after the progress dialog returns. A null result leaves accounts null, and
         // updateTable then logs that no accounts were found.
         this.accounts = t.getAccounts();
      }
   }

   private void updateTable() {
      this.loadAccounts();
      this.table.clear();
      double t = 0;
      if (null != this.accounts) {
         // Maps id to balance so the accounts can be ordered by balance. The rows are then looked
         // up by id in the cached map.
         HashMap<Integer, Double> accountsWithBalances = new HashMap<Integer, Double>();
         for (HBAccount account : this.accounts.values()) {
            double balance = account.getVirtualGiftCardBalance(false);
            accountsWithBalances.put(account.getId(), balance);
         }
         // The rows follow the iteration order of the map that sortByValue returns.
         accountsWithBalances = (HashMap<Integer, Double>)Utils.sortByValue(accountsWithBalances);
         for (Map.Entry<Integer, Double> e : accountsWithBalances.entrySet()) {
            HBAccount account = this.accounts.get(e.getKey());
            double balance = account.getVirtualGiftCardBalance(false);
            if (balance != 0) {
               LOGGER.trace(account.getId() + "\t" + account.getFirstName() + "\t" + account.getLastName() + "\t" + account.getPhoneNumber() + "\t"
                     + balance);
            }
            // With "only negative" checked, a row shows only when its balance is below zero.
            // Unchecked, any non-zero balance shows.
            boolean add = false;
            if (this.cbOnlyShowNegative.isSelected()) {
               if (balance < 0) {
                  add = true;
               }
            } else {
               if (balance != 0) {
                  add = true;
               }
            }
            // A zero balance is added back whenever "ignore zero" is unchecked. With both boxes
            // checked, balances of -5, 0 and 5 show only -5. With only "negative" checked, -5 and
            // 0 show. With neither box checked, all three show.
            if (balance == 0 && !this.cbIgnoreZeroBalance.isSelected()) {
               add = true;
            }
            if (add) {
               this.table.addRow(account);
               // The total covers only the rows shown. In the example above with -5 and 0 shown,
               // the label reads the formatted value of -5.
               t += balance;
            }
         }
      } else {
         LOGGER.info("No accounts located.");
      }
      // The amount is formatted with the shared Constants.CURRENCY format, and it reads zero when
      // no accounts were loaded.
      this.lblBalance.setText(true, true, "Balance: " + Constants.CURRENCY.format(t));
   }

   /**
    * Opens one modal email dialog per visible row with a negative balance, one after another.
    */
   private void notifyAccounts() {
      // Goes over the table's rows, not the cached map, so accounts hidden by the check boxes are
      // never notified.
      for (int row = 0; row < this.table.getRowCount(); row++) {
         HBAccount account = (HBAccount)this.table.getObject(row);
         if (account.getVirtualGiftCardBalance(false) < 0) {
            this.notify(account);
         }
      }
   }

   private void notify(HBAccount account) {
      // The same email dialog serves both the single-account and the all-negative notify paths.
      DialogEmailTransactions d = new DialogEmailTransactions(this.user, account);
      d.setLocationRelativeTo(this);
      d.setVisible(true);
   }

   private void exit() {
      // Closes the dialog without any further step, so the cached accounts are dropped with it.
      this.dispose();
   }

   @Override
   public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
   }

   @Override
   public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
   }

   @Override
   public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
   }

   @Override
   public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
   }
}
