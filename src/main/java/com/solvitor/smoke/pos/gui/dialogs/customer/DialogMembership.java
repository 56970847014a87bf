/*
 * A Swing dialog that lists customer accounts holding the membership levels picked in a small
 * filter table, and lets staff open related dialogs or act on the selected member rows. The
 * constructor's order matters: buildGUI creates both tables, setupGUI fills the level table and
 * selects every row, addListeners wires the check boxes and sets listenersActive, and only then
 * does updateList do the first load. Each change to a filter, or each charge, rebuilds the member
 * table's columns and refills it through a progress-bar task. The listenersActive flag makes the
 * table-selection callback ignore events raised while the dialog is still being assembled.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.ecwid.mailchimp.MailChimpException;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.mailchimp.MailChimp;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadMembers;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogMembership extends SMoKEDialogWithEscape implements CallbackHBTable
{
   private static final long serialVersionUID = 8790199370094161658L;
   private HBPanel contentPane = new HBPanel(new Object());
   private HBTable tableMembers;
   private HBTable tableMemberships;
   private HBButton btnViewAccount = new HBButton("View<br>Account");
   private HBButton btnViewMembershipTransactions = new HBButton("View<br>Membership<br>Transactions");
   private HBButton btnChargeMembership = new HBButton("Charge<br>Membership<br>To Account");
   private HBButton btnAddMembershipPaidRecord = new HBButton("Add<br>Membership<br>Paid Record");
   private HBButton btnSubscribeToMemberEmailList = new HBButton("Subscribe<br>To Member<br>Email List");
   private HBCheckBox cbOnlyShowThoseNotUpToDate = new HBCheckBox("Only show those not up to date");
   private HBCheckBox cbShowIfLast12MonthsAreCurrent = new HBCheckBox("Show if last 12 months are current");
   private HBLabel lblMembers = new HBLabel();

   /**
    * Builds the layout, applies the initial state and hooks up listeners before the first load, so
    * updateList finds both tables already created and the level table already fully selected.
    */
   public DialogMembership(HBUser user)
   {
      super(user);
      buildGUI();
      setupGUI();
      addListeners();

      updateList();
   }

   /**
    * Stays false until addListeners finishes, so selection events fired by setupGUI's selectAll
    * cannot start reloads or toggle buttons early.
    */
   boolean listenersActive = false;

   private void addListeners()
   {
      cbOnlyShowThoseNotUpToDate.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            updateList();
         }
      });
      cbShowIfLast12MonthsAreCurrent.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            updateList();
         }
      });

      listenersActive = true;
   }

   private void setupGUI()
   {
      // Only annual and monthly membership levels are offered as filters; selecting all of them
      // makes the first load cover every level.
      for (AccountLevel accountLevel : AccountLevels.getMembershipsAnnualAndMonthly())
         tableMemberships.addRow(accountLevel);

      tableMemberships.selectAll();

      // Charging, adding paid records and subscribing are visible only to dev users, while the two
      // view buttons are visible to everyone.
      boolean devUser = SystemAccess.userIsDev(user);
      btnChargeMembership.setVisible(devUser);
      btnAddMembershipPaidRecord.setVisible(devUser);
      btnSubscribeToMemberEmailList.setVisible(devUser);

      // All five action buttons start disabled and are enabled by the selection callback once a
      // member row is selected.
      btnChargeMembership.setEnabled(false);
      btnAddMembershipPaidRecord.setEnabled(false);
      btnSubscribeToMemberEmailList.setEnabled(false);
      btnViewAccount.setEnabled(false);
      btnViewMembershipTransactions.setEnabled(false);
   }

   private void buildGUI()
   {
      setTitle("View Membership Status");
      setBounds(10, 10, 1185, 1000);

      setContentPane(contentPane);
      // With a null layout, every component is placed by the absolute pixel bounds given below.
      contentPane.setLayout(null);

      HBButton okButton = new HBButton("Close");
      okButton.setBounds(950, 870, 191, 65);
      contentPane.add(okButton);
      okButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            close();
         }
      });
      okButton.setActionCommand("OK");
      // Making Close the default button lets Enter close the dialog.
      getRootPane().setDefaultButton(okButton);

      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setBounds(28, 165, 912, 770);
      contentPane.add(scrollPane);
      // The member table reports its events to this dialog; it starts with the standard membership
      // columns, which updateList may later swap.
      tableMembers = new HBTable(HBAccount.getMetaData(user, this, HBAccount.MDI_ACCOUNT_MEMBERSHIP));
      scrollPane.setViewportView(tableMembers);

      btnChargeMembership.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            chargeMembership();
         }
      });

      btnChargeMembership.setBounds(950, 350, 191, 98);
      contentPane.add(btnChargeMembership);
      // Widens the vertical scroll bar to 50 pixels while leaving its height to the scroll pane.
      scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));

      btnSubscribeToMemberEmailList.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            subscribe();
         }
      });

      btnSubscribeToMemberEmailList.setBounds(950, 714, 191, 98);
      contentPane.add(btnSubscribeToMemberEmailList);

      cbOnlyShowThoseNotUpToDate.setBounds(294, 21, 316, 23);
      contentPane.add(cbOnlyShowThoseNotUpToDate);

      btnViewAccount.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            viewAccount();
         }
      });

      btnViewAccount.setBounds(950, 165, 191, 65);
      contentPane.add(btnViewAccount);

      btnAddMembershipPaidRecord.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            addMembershipPaidRecord();
         }
      });

      btnAddMembershipPaidRecord.setBounds(950, 459, 191, 98);
      contentPane.add(btnAddMembershipPaidRecord);

      JScrollPane scrollPane_1 = new JScrollPane();
      scrollPane_1.setBounds(28, 21, 260, 111);
      contentPane.add(scrollPane_1);
      // The level filter table reports to the same callback, which tells the two tables apart by
      // the MDI_BASIC metadata index.
      tableMemberships = new HBTable(AccountLevel.getMetaData(user, this, AccountLevel.MDI_BASIC));
      scrollPane_1.setViewportView(tableMemberships);
      btnViewMembershipTransactions.setBounds(950, 241, 191, 98);

      contentPane.add(btnViewMembershipTransactions);
      cbShowIfLast12MonthsAreCurrent.setBounds(294, 51, 316, 23);

      contentPane.add(cbShowIfLast12MonthsAreCurrent);
      lblMembers.setBounds(28, 140, 260, 23);

      contentPane.add(lblMembers);

      btnViewMembershipTransactions.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            viewMembershipTransactions();
         }
      });
   }

   /**
    * Returns the account in the selected member row, or null after showing an error when no row is
    * selected; every caller skips its action on null.
    */
   private HBAccount getSelectedAccount(boolean showError)
   {
      HBAccount account = null;
      HBObject selectedObject = tableMembers.getSelectedObject();
      if (selectedObject == null)
         Utils.showMessageError("Must select a row.");
      else
         account = ((HBAccount) selectedObject);
      return account;
   }

   protected void viewMembershipTransactions()
   {
      HBAccount account = getSelectedAccount(true);

      if (account != null)
      {
         DialogMembershipViewTransactions dialog = new DialogMembershipViewTransactions(user, account);
         dialog.setLocationRelativeTo(this);
         dialog.setVisible(true);
      }
   }

   protected void addMembershipPaidRecord()
   {
      HBAccount account = getSelectedAccount(true);

      if (account != null)
      {
         DialogMembershipAddPaidRecord dialog = new DialogMembershipAddPaidRecord(user, account);
         dialog.setLocationRelativeTo(this);
         dialog.setVisible(true);
      }
   }

   protected void viewAccount()
   {
      HBAccount account = getSelectedAccount(true);

      if (account != null)
      {
         DialogAccountInformation dialog = new DialogAccountInformation(user, account);
         dialog.setLocationRelativeTo(this);
         dialog.setVisible(true);
      }
   }

   protected void subscribe()
   {
      // Works on every selected row, not just the first; a failure on one account is only logged,
      // and the loop goes on to the next.
      int[] rowsToProcess = tableMembers.getSelectedRows();

      for (int row : rowsToProcess)
      {
         HBAccount a = (HBAccount) tableMembers.getObject(row);
         try
         {
            MailChimp.subscribeToMemberList(a);
            LOGGER.info(a.toString() + " subscribed to Member Mailchimp List.");
         }
         catch (IOException | MailChimpException | ExceptionSaveProblem e)
         {
            LOGGER.error("FAILED TO SUBSCRIBE TO MEMBER MAILCHIMP LIST - " + a.toString());
         }
      }
   }

   protected void updateList()
   {
      // The last-12-months check box switches the member table to a different column set; the
      // table is rebuilt before loading so the task fills it with the chosen columns.
      int metadataIndex = HBAccount.MDI_ACCOUNT_MEMBERSHIP;

      if (cbShowIfLast12MonthsAreCurrent.isSelected())
         metadataIndex = HBAccount.MDI_ACCOUNT_MEMBERSHIP_LAST_12_MONTHS_CURRENT;

      tableMembers.rebuild(HBAccount.getMetaData(user, this, metadataIndex));

      // The task receives the ids of the selected levels and the not-up-to-date flag, and writes
      // its results into tableMembers.
      TaskLoadMembers task = new TaskLoadMembers(tableMembers, tableMemberships.getIdsFromObjectsSelected(), cbOnlyShowThoseNotUpToDate.isSelected());
      DialogProgressBar dialog = new DialogProgressBar(user, task);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);

      // The count shown is whatever rows tableMembers holds once the progress dialog's setVisible
      // call returns.
      lblMembers.setText(tableMembers.getRowCount() + " Members");
      LOGGER.info(lblMembers.getText());
   }

   protected void chargeMembership()
   {
      // Late in the month the suggested period moves forward: on the 28th of March, adding 15 days
      // gives mid-April, so April is offered; on the 27th of December, the year offered also
      // becomes the next one.
      DateTime dt = new DateTime();
      if (dt.getDayOfMonth() > 25)
         dt = dt.plusDays(15);

      // A value of -1 marks input that is missing or invalid, and it blocks every later step.
      int year = -1;
      int month = -1;

      // Cancelling returns null, which Integer.parseInt rejects with NumberFormatException, so a
      // cancel shows the same error message as bad input.
      String yearString = JOptionPane.showInputDialog(this, "What is the year for this membership payment?", dt.getYear());
      try
      {
         year = Integer.parseInt(yearString);
         // Years before 2015 are rejected and reset to -1, so the month prompt never appears.
         if (year < 2015)
         {
            Utils.showMessageError("Must input a valid year of 2015 or greater.");
            year = -1;
         }
      }
      catch (NumberFormatException ex)
      {
         Utils.showMessageError("Must input a valid year of 2015 or greater.");
      }

      if (year >= 2015)
      {
         String monthString = JOptionPane.showInputDialog(this, "What is the month for this membership payment?", dt.getMonthOfYear());
         try
         {
            month = Integer.parseInt(monthString);
            // Months outside 1 to 12 are reset to -1, so no account is charged.
            if (month < 1 || month > 12)
            {
               Utils.showMessageError("Must input a valid month between 1 and 12.");
               month = -1;
            }
         }
         catch (NumberFormatException ex)
         {
            Utils.showMessageError("Must input a valid month between 1 and 12.");
         }

         if (month >= 1 && month <= 12)
         {
            int[] rowsToProcess = tableMembers.getSelectedRows();

            for (int row : rowsToProcess)
            {
               // Column 0 of each selected member row holds that account's membership level, and
               // each account is charged that level's own cost for the chosen month and year.
               AccountLevel accountLevel = (AccountLevel) tableMembers.getObjectAt(row, 0);
               HBAccount account = (HBAccount) tableMembers.getObject(row);

               AccountLevel.payMembershipToAccount(user, null, account, accountLevel, month, year, accountLevel.getCost());

               LOGGER.info(accountLevel);
               LOGGER.info(account);
            }
         }
      }

      // Reloads after every attempt, including a cancelled or invalid one, so the list reflects
      // any payments just recorded.
      updateList();
   }

   @Override
   public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
   {
      // Events arriving before addListeners has run are dropped.
      if (listenersActive)
      {
         // A selection change in the level table reloads the members for the new set of levels; a
         // selection in the member table enables the action buttons only while a row is selected.
         if (table.getMetaDataIndex() == AccountLevel.MDI_BASIC)
            updateList();
         else
         {
            boolean enabled = selectedObject != null;
            btnChargeMembership.setEnabled(enabled);
            btnAddMembershipPaidRecord.setEnabled(enabled);
            btnSubscribeToMemberEmailList.setEnabled(enabled);
            btnViewAccount.setEnabled(enabled);
            btnViewMembershipTransactions.setEnabled(enabled);
         }
      }
   }

   /**
    * Single clicks need no handling, because every action on a member row goes through the
    * buttons.
    */
   @Override
   public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
   {
   }

   /**
    * Double clicks do nothing; opening an account happens only through the View Account button.
    */
   @Override
   public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
   {
   }

   /**
    * Neither table here relies on drag and drop, so completing one triggers nothing.
    */
   @Override
   public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
   {
   }
}
