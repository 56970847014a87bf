/*
 * Shows a customer sales breakout dialog that reuses per-group statistics rows a caller has
 * already computed and handed over in a table, rather than querying by the dates it displays. The
 * constructor stores that table and builds the absolutely positioned components. It then fills the
 * read-only date and account-level controls and draws the comparison table once through the date
 * callback. Each refresh looks up group rows in the source table by a hash of group type and name,
 * wraps them for a staying, takeout or combined view, and appends one block of rows per view. The
 * three customer-status radio buttons and both check boxes each trigger that same refresh.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.reporting.StatsByCustomerGroup;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Dialog whose comparison table is derived entirely from rows found in the caller's stats table.
 * The account-level list and the optional stay/takeout split decide how many rows each block gets.
 */
public class DialogReportCustomersBreakoutTypes extends SMoKEDialogWithEscape
    implements CallbackRefreshAfterDateChange, CallbackHBTable {
  private static final long    serialVersionUID       = 3373001310935121999L;
  /**
   * Receives a shared listener in setupGUI, but no buttons are added to this group here.
   */
  private HBButtonGroupForRadioButton buttonGroup     = new HBButtonGroupForRadioButton();
  /**
   * Holds the three mutually exclusive customer-status radio buttons; its selected id chooses the
   * branch taken in datesWereChanged.
   */
  private HBButtonGroupForRadioButton buttonCustomerStatus
      = new HBButtonGroupForRadioButton();
  /**
   * Fetched once per dialog; only getAccountIdsForAllAccountLevelsInTable reads it.
   */
  private DatabaseAccessLocal       db                = SmokeUtils.getDB();
  private final HBPanel        contentPanel           = new HBPanel(new Object());
  /**
   * Start-date field; setupGUI fills it in and then disables it, so it only displays the reporting
   * range.
   */
  private PanelDateComponent   panelDateComponentStart
      = new PanelDateComponent("Start", (DateTime)null, true,
          true, false);
  /**
   * End-date field; differs from the start field only in its label and last constructor flag.
   */
  private PanelDateComponent   panelDateComponentEnd
      = new PanelDateComponent("End", (DateTime)null, true,
          true, true);
  private HBPanel              panel;
  /**
   * Lists the account levels passed to the constructor; both the per-level breakout and the id
   * lookup iterate its rows.
   */
  private HBTable                 tableAccountLevelFilter;
  /**
   * Caller-owned source of the precomputed group statistics; rows are read from it by hash id and
   * never added to it here.
   */
  private HBTable                       tableStats;
  /**
   * The table the user actually reads; it is rebuilt and refilled on every refresh.
   */
  private HBTable                        tableStatsComparison;
  /**
   * Selected by default in setupGUI.
   */
  private HBRadioButton                    rbStatusDLvsNODL      = new HBRadioButton(
      "Account Level vs No Account Level");
  private HBRadioButton                          rdStatusLOYALvsANON
      = new HBRadioButton("Loyalty vs Anonymous");
  private HBRadioButton                            rdStatusDLvsLOYALvsANON
      = new HBRadioButton(
          "Account Level vs Loyalty vs Anonymous");
  /**
   * When checked, each refresh adds a staying block and a takeout block ahead of the combined
   * block.
   */
  private HBCheckBox                         cbSTAYvsTAKEOUT    = new HBCheckBox(
      "Breakout Sales by Takeout vs Staying");
  /**
   * When checked, each block lists one indented row per account level.
   */
  private HBCheckBox                            cbBreakoutDiscoutLevels
      = new HBCheckBox(
          "Breakout Sales by Account Levels");

  /**
   * Field initializers such as groupNameAccounts = "Account" run right after super(user), so the
   * assignments below overwrite them. The order matters: buildGUI must create tableStatsComparison
   * and tableAccountLevelFilter before setupGUI uses them, and refresh needs both.
   */
  public DialogReportCustomersBreakoutTypes(HBUser user, DateTime start, DateTime end,
    LinkedList<AccountLevel> accountLevels, HBTable tableStats,
    String groupNameAccounts) {
    super(user);
    this.tableStats                             = tableStats;
    this.groupNameAccounts                      = groupNameAccounts;
    buildGUI();
    setupGUI(start, end, accountLevels);
    refresh();
  }
  /**
   * Wires the date and button callbacks, fills the level filter and fixes the default choices. The
   * controls are then locked so the view matches the caller's data.
   */
  private void setupGUI(DateTime start, DateTime end, LinkedList<AccountLevel> accountLevels) {
    DateTime now                                = new DateTime();
    panelDateComponentStart.setCallback(this);
    panelDateComponentEnd.setCallback(this);
    // Null dates fall back to a one-month window ending now, e.g. now minus one month through now.
    if (start == null)
      start                                                   = now.minusMonths(1);
    if (end == null)
      end                                                       = now;
    panelDateComponentStart.setDate(start);
    panelDateComponentEnd.setDate(end);
    ActionListener al                           = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        rdClicked();
      }
    };
    // The listener attaches only to buttons already in buttonGroup when this runs.
    buttonGroup.addActionListenerToAll(al);
    buttonCustomerStatus.add(rbStatusDLvsNODL);
    buttonCustomerStatus.add(rdStatusLOYALvsANON);
    buttonCustomerStatus.add(rdStatusDLvsLOYALvsANON);
    // Makes "Account Level vs No Account Level" the initial selection so datesWereChanged always
    // finds a matching branch on the first refresh.
    buttonCustomerStatus.setSelectedButtonId(rbStatusDLvsNODL.getId());
    ActionListener al2                          = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        rdSalesClicked();
      }
    };
    buttonCustomerStatus.addActionListenerToAll(al2);
    // Gives the source table and the comparison table distinct keys, 0 and 1.
    tableStats.setUniqueKeyForTable(0);
    tableStatsComparison.setUniqueKeyForTable(1);
    
    // Rows keep the order of the caller's list, and the per-level breakout later follows that
    // order.
    for (AccountLevel m : accountLevels) {
      tableAccountLevelFilter.addRow(m);
    }
    // The filter table and date fields are disabled because the statistics come ready-made from
    // the caller; changing them would not alter the figures.
    tableAccountLevelFilter.setEnabled(false);
    panelDateComponentStart.setEnabled(false);
    panelDateComponentEnd.setEnabled(false);
    // Both options start checked, so the first refresh shows staying, takeout and combined blocks
    // with per-level rows.
    cbBreakoutDiscoutLevels.setSelected(true);
    cbSTAYvsTAKEOUT.setSelected(true);
  }
  /**
   * Reuses the date callback with a sentinel id of -1 and a null date; datesWereChanged reads
   * neither argument.
   */
  private void refresh() {
    datesWereChanged(-1, null);
  }
  /**
   * Collects, for every level row in the filter table, the account ids the database links to it.
   * Duplicates are kept if an account belongs to more than one level. The accountLevels list it
   * builds is never returned.
   */
  private LinkedList<Integer> getAccountIdsForAllAccountLevelsInTable() {
    ArrayList<AccountLevel>       accountLevels           = new ArrayList<AccountLevel>();
    LinkedList<Integer> accountIds            = new LinkedList<Integer>();
    for (HBObject hbo : tableAccountLevelFilter.getObjects()) {
      AccountLevel al                                   = (AccountLevel)hbo;
      accountLevels.add(al);
      accountIds.addAll(db.getAccountIdsAssociatedWithAccountLevel(al.getId()));
    }
    return accountIds;
  }
  /**
   * Name used to build the hash of the "has account" row. It is overwritten by the constructor
   * argument, so it must match the name under which the caller stored that row.
   */
  private String                      groupNameAccounts = "Account";
  
  /**
   * Redraws the comparison table from tableStats each time it is called, regardless of id or
   * newDateTime. The wait cursor is shown during the work and reset at the end.
   */
  @Override
  public void datesWereChanged(int id, DateTime newDateTime) {
    Utils.setWaitCursor(this);
    // The check-box state and radio selection are read once at the start, so the whole redraw uses
    // one consistent set of options.
    boolean breakoutByStayVsTakeout               = cbSTAYvsTAKEOUT.isSelected();
    Integer customerStatus                      = buttonCustomerStatus.getSelectedButtonId();
    // Rebuilding with the single-stat column metadata replaces the basic layout set in buildGUI
    // before any rows are appended below.
    tableStatsComparison.rebuild(StatsByCustomerGroup.getMetaData(user, this,
        StatsByCustomerGroup.MDI_SINGLE_STAT));
    // The selected id is compared with each radio button's id; if none matches, no rows are added
    // after the rebuild.
    if (customerStatus == rbStatusDLvsNODL.getId()) {
      // Source rows are found by hashing group type plus display name, so these names must match
      // exactly those used when tableStats was filled. The total row is hashed with a null type.
      int statAccout                                        = StatsByCustomerGroup.buildHashcode(
          StatsByCustomerGroup.GROUP_TYPE_HAS_ACCOUNT,
          groupNameAccounts);
      HBObject hboStatAccount                   = tableStats.getObjectWithId(
          statAccout);
      StatsByCustomerGroup scgAccount                 = (StatsByCustomerGroup)hboStatAccount;
      int statNoAccount                                     = StatsByCustomerGroup
          .buildHashcode(
              StatsByCustomerGroup
          .GROUP_TYPE_NO_ACCOUNT,
              "No Account");
      HBObject hboStatNoAccount                 = tableStats.getObjectWithId(
          statNoAccount);
      StatsByCustomerGroup scgNoAccount               = (StatsByCustomerGroup)hboStatNoAccount;
      int statTotal                                         = StatsByCustomerGroup
          .buildHashcode(
              null,
              "Total");
      HBObject hboStatTotal                     = tableStats.getObjectWithId(
          statTotal);
      StatsByCustomerGroup scgTotal                   = (StatsByCustomerGroup)hboStatTotal;
      // With the split on, the order is staying block, then takeout block, then the combined block
      // below, which is always added.
      if (breakoutByStayVsTakeout) {
        breakoutByStayVsTakeout(StatsByCustomerGroup.SHOW_STAYING,
            new StatsByCustomerGroup(scgAccount,
              StatsByCustomerGroup.SHOW_STAYING),
            new StatsByCustomerGroup(scgNoAccount,
              StatsByCustomerGroup.SHOW_STAYING),
            new StatsByCustomerGroup(scgTotal,
              StatsByCustomerGroup.SHOW_STAYING));
        breakoutByStayVsTakeout(StatsByCustomerGroup.SHOW_TAKEOUT,
            new StatsByCustomerGroup(scgAccount,
                StatsByCustomerGroup.SHOW_TAKEOUT),
              new StatsByCustomerGroup(scgNoAccount,
                StatsByCustomerGroup.SHOW_TAKEOUT),
              new StatsByCustomerGroup(scgTotal,
                StatsByCustomerGroup.SHOW_TAKEOUT));
      }
      // Mode -1 produces the combined block that is not restricted to staying or takeout.
      breakoutByStayVsTakeout(-1, new StatsByCustomerGroup(scgAccount, -1),
          new StatsByCustomerGroup(scgNoAccount, -1),
          new StatsByCustomerGroup(scgTotal, -1));
    }
    else if (customerStatus == rdStatusLOYALvsANON.getId()) {
      // Performs the same lookups and row-building as the first branch.
      int statAccout                                        = StatsByCustomerGroup.buildHashcode(
          StatsByCustomerGroup.GROUP_TYPE_HAS_ACCOUNT,
          groupNameAccounts);
      HBObject hboStatAccount                   = tableStats.getObjectWithId(
          statAccout);
      StatsByCustomerGroup scgAccount                 = (StatsByCustomerGroup)hboStatAccount;
      int statNoAccount                                     = StatsByCustomerGroup
          .buildHashcode(
              StatsByCustomerGroup
          .GROUP_TYPE_NO_ACCOUNT,
              "No Account");
      HBObject hboStatNoAccount                 = tableStats.getObjectWithId(
          statNoAccount);
      StatsByCustomerGroup scgNoAccount               = (StatsByCustomerGroup)hboStatNoAccount;
      int statTotal                                         = StatsByCustomerGroup
          .buildHashcode(
              null,
              "Total");
      HBObject hboStatTotal                     = tableStats.getObjectWithId(
          statTotal);
      StatsByCustomerGroup scgTotal                   = (StatsByCustomerGroup)hboStatTotal;
      if (breakoutByStayVsTakeout) {
        breakoutByStayVsTakeout(StatsByCustomerGroup.SHOW_STAYING,
            new StatsByCustomerGroup(scgAccount,
              StatsByCustomerGroup.SHOW_STAYING),
            new StatsByCustomerGroup(scgNoAccount,
              StatsByCustomerGroup.SHOW_STAYING),
            new StatsByCustomerGroup(scgTotal,
              StatsByCustomerGroup.SHOW_STAYING));
        breakoutByStayVsTakeout(StatsByCustomerGroup.SHOW_TAKEOUT,
            new StatsByCustomerGroup(scgAccount,
                StatsByCustomerGroup.SHOW_TAKEOUT),
              new StatsByCustomerGroup(scgNoAccount,
                StatsByCustomerGroup.SHOW_TAKEOUT),
              new StatsByCustomerGroup(scgTotal,
                StatsByCustomerGroup.SHOW_TAKEOUT));
      }
      breakoutByStayVsTakeout(-1, new StatsByCustomerGroup(scgAccount, -1),
          new StatsByCustomerGroup(scgNoAccount, -1),
          new StatsByCustomerGroup(scgTotal, -1));
    }
    else if (customerStatus == rdStatusDLvsLOYALvsANON.getId()) {
      // Performs the same lookups and row-building as the first branch.
      int statAccout                                        = StatsByCustomerGroup.buildHashcode(
          StatsByCustomerGroup.GROUP_TYPE_HAS_ACCOUNT,
          groupNameAccounts);
      HBObject hboStatAccount                   = tableStats.getObjectWithId(
          statAccout);
      StatsByCustomerGroup scgAccount                 = (StatsByCustomerGroup)hboStatAccount;
      int statNoAccount                                     = StatsByCustomerGroup
          .buildHashcode(
              StatsByCustomerGroup
          .GROUP_TYPE_NO_ACCOUNT,
              "No Account");
      HBObject hboStatNoAccount                 = tableStats.getObjectWithId(
          statNoAccount);
      StatsByCustomerGroup scgNoAccount               = (StatsByCustomerGroup)hboStatNoAccount;
      int statTotal                                         = StatsByCustomerGroup
          .buildHashcode(
              null,
              "Total");
      HBObject hboStatTotal                     = tableStats.getObjectWithId(
          statTotal);
      StatsByCustomerGroup scgTotal                   = (StatsByCustomerGroup)hboStatTotal;
      if (breakoutByStayVsTakeout) {
        breakoutByStayVsTakeout(StatsByCustomerGroup.SHOW_STAYING,
            new StatsByCustomerGroup(scgAccount,
              StatsByCustomerGroup.SHOW_STAYING),
            new StatsByCustomerGroup(scgNoAccount,
              StatsByCustomerGroup.SHOW_STAYING),
            new StatsByCustomerGroup(scgTotal,
              StatsByCustomerGroup.SHOW_STAYING));
        breakoutByStayVsTakeout(StatsByCustomerGroup.SHOW_TAKEOUT,
            new StatsByCustomerGroup(scgAccount,
              StatsByCustomerGroup.SHOW_TAKEOUT),
            new StatsByCustomerGroup(scgNoAccount,
              StatsByCustomerGroup.SHOW_TAKEOUT),
            new StatsByCustomerGroup(scgTotal,
              StatsByCustomerGroup.SHOW_TAKEOUT));
      }
      breakoutByStayVsTakeout(-1, new StatsByCustomerGroup(scgAccount, -1),
          new StatsByCustomerGroup(scgNoAccount, -1),
          new StatsByCustomerGroup(scgTotal, -1));
    }
    Utils.setDefaultCursor(this);
  }
  /**
   * Appends one block for the given mode. The order is a header row, the "Account Level Total" row
   * if the source has one, and the indented per-level rows when enabled. Then come a "No Account
   * Level Total" row built from the account and no-account rows, and finally the total. With two
   * levels and both options on, each block has six rows, and three blocks give eighteen.
   */
  private void breakoutByStayVsTakeout(int stayVsTakeout, StatsByCustomerGroup scgAccount,
    StatsByCustomerGroup scgNoAccount, StatsByCustomerGroup scgTotal) {
    // Header row built from the mode alone, marking where this block starts.
    StatsByCustomerGroup scg                          = new StatsByCustomerGroup(stayVsTakeout);
    tableStatsComparison.addRow(scg);
    
    // The block's total row is built first because the rows added below copy its total.
    StatsByCustomerGroup scgTotalNew              = new StatsByCustomerGroup(scgTotal,
        stayVsTakeout);
    scgTotalNew.getTotal();
    
    int statDLTotal                                   = StatsByCustomerGroup.buildHashcode(
        StatsByCustomerGroup.GROUP_TYPE_HAS_ACCOUNT_AND_ACCOUNT_LEVEL,
        "Account Level Total");
    HBObject hboStatDLTotal                   = tableStats.getObjectWithId(
        statDLTotal);
    // The level-total row is optional: if the caller's table has no row with this hash, the block
    // simply omits it.
    if (hboStatDLTotal != null) {
      StatsByCustomerGroup specificAccounts           = (StatsByCustomerGroup)hboStatDLTotal;
      StatsByCustomerGroup specificAccountsNew        = new StatsByCustomerGroup(
          specificAccounts, stayVsTakeout);
      // Copies the block total into this row.
      specificAccountsNew.setTotal(scgTotalNew.getTotal());
      tableStatsComparison.addRow(specificAccountsNew);
    }
    
    ArrayList<StatsByCustomerGroup> stats                             = new ArrayList<StatsByCustomerGroup>();
    // The loop follows the filter table's row order and looks up each level by its name under the
    // account-and-level group type.
    if (cbBreakoutDiscoutLevels.isSelected()) {
      for (HBObject hbo : tableAccountLevelFilter.getObjects()) {
        AccountLevel al                                   = (AccountLevel)hbo;
        
        int statAL                                              = 1;
        statAL                                      = StatsByCustomerGroup.buildHashcode(
            StatsByCustomerGroup.GROUP_TYPE_HAS_ACCOUNT_AND_ACCOUNT_LEVEL,
            al.getName());
        HBObject hboStatAL                        = tableStats.getObjectWithId(
            statAL);
        StatsByCustomerGroup accountWithAccountLevels   = (StatsByCustomerGroup)hboStatAL;
        StatsByCustomerGroup accountWithAccountLevelsNew
            = new StatsByCustomerGroup(
                accountWithAccountLevels, stayVsTakeout);
        // Two leading spaces indent each level row beneath the totals in the comparison table.
        accountWithAccountLevelsNew.prependName("  ");
        tableStatsComparison.addRow(accountWithAccountLevelsNew);
        stats.add(accountWithAccountLevelsNew);
      }
    }
    
    // Combines the account and no-account rows passed in into a new aggregate under the no-account
    // group type. It is then wrapped for this block's mode like the others.
    ArrayList<StatsByCustomerGroup> statsNoAccountLevel = new ArrayList<StatsByCustomerGroup>();
    statsNoAccountLevel.add(scgAccount);
    statsNoAccountLevel.add(scgNoAccount);
    StatsByCustomerGroup scgNoAccountLevelTotal     = new StatsByCustomerGroup(
        StatsByCustomerGroup.GROUP_TYPE_NO_ACCOUNT, "No Account Level Total",
        statsNoAccountLevel);
    StatsByCustomerGroup scgNoAccountLevelTotalNew  = new StatsByCustomerGroup(
        scgNoAccountLevelTotal, stayVsTakeout);
    // Copies the block total into this row as well.
    scgNoAccountLevelTotalNew.setTotal(scgTotalNew.getTotal());
    tableStatsComparison.addRow(scgNoAccountLevelTotalNew);
    // The total row is added last so that it closes the block.
    scgTotalNew.setTotal(scgTotalNew.getTotal());
    tableStatsComparison.addRow(scgTotalNew);
  }
  
  /**
   * Lays out every component with a null layout and fixed pixel bounds inside a 1479 by 1000
   * window. Moving a component means editing its setBounds values.
   */
  private void buildGUI() {
    setTitle("Customer Report - Detailed Breakout");
    setBounds(1, 1, 1479, 1000);
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    contentPanel.setLayout(null);
    {
      HBButton okButton                             = new HBButton(
          "Close");
      okButton.setFont(new Font("Dialog", Font.PLAIN, 28));
      okButton.setBounds(1331, 849, 117, 85);
      contentPanel.add(okButton);
      okButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent arg0) {
          close();
        }
      });
      okButton.setActionCommand("OK");
    }
    // Titled panel grouping the two date fields and the account-level filter table.
    panel = new HBPanel("Retrieval Specs", true);
    panel.setBounds(21, 11, 629, 104);
    contentPanel.add(panel);
    panel.setLayout(null);
    JScrollPane scrollPane_2                    = new JScrollPane();
    scrollPane_2.setBounds(472, 25, 147, 68);
    panel.add(scrollPane_2);
    // The level table uses basic metadata and passes this dialog as the callback.
    tableAccountLevelFilter = new HBTable(
        AccountLevel.getMetaData(user, this, AccountLevel.MDI_BASIC));
    scrollPane_2.setViewportView(tableAccountLevelFilter);
    
    final int fontSize                            = 35;
    
    JScrollPane spTableStatsComparison          = new JScrollPane();
    spTableStatsComparison.setBounds(25, 126, 1296, 808);
    contentPanel.add(spTableStatsComparison);
    // Created with basic metadata; datesWereChanged swaps this for the single-stat layout on each
    // refresh.
    tableStatsComparison    = new HBTable(StatsByCustomerGroup
        .getMetaData(user, this, StatsByCustomerGroup.MDI_BASIC));
    spTableStatsComparison.setViewportView(tableStatsComparison);
    
    // The three status radio buttons are stacked at 19-pixel steps in one column.
    rbStatusDLvsNODL.setBounds(680, 31, 297, 23);
    contentPanel.add(rbStatusDLvsNODL);
    
    rdStatusLOYALvsANON.setBounds(680, 50, 297, 23);
    contentPanel.add(rdStatusLOYALvsANON);
    
    rdStatusDLvsLOYALvsANON.setBounds(680, 69, 297, 23);
    contentPanel.add(rdStatusDLvsLOYALvsANON);
    
    // Toggling the split redraws immediately.
    cbSTAYvsTAKEOUT.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refresh();
      }
    });
    cbSTAYvsTAKEOUT.setBounds(1125, 29, 286, 23);
    contentPanel.add(cbSTAYvsTAKEOUT);
    
    cbBreakoutDiscoutLevels.setBounds(1125, 50, 286, 23);
    contentPanel.add(cbBreakoutDiscoutLevels);
    // Toggling the per-level rows redraws immediately.
    cbBreakoutDiscoutLevels.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refresh();
      }
    });
    // The date fields sit side by side inside the "Retrieval Specs" panel, to the left of the
    // level table.
    panelDateComponentStart.setBounds(10, 15, 221, 55);
    panel.add(panelDateComponentStart);
    panelDateComponentEnd.setBounds(241, 15, 221, 55);
    panel.add(panelDateComponentEnd);
  }
  /**
   * The table selection, click and drag callbacks are required by CallbackHBTable but do nothing
   * here, so table interaction never changes the report.
   */
  @Override
  public void doSomethingWhenTableIsSelected(HBTable table,
    ListSelectionEvent event,
    HBObject selectedObject, HBObject selectedCellObject) {
  }
  @Override
  public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,
    HBObject selectedObject) {

  }
  @Override
  public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

  }
  @Override
  public void doSomethingWhenTableIsSingleClicked(HBTable table,
    MouseEvent mouseEvent, HBObject selectedObject) {
  }
  /**
   * Called from the listener attached to buttonGroup.
   */
  protected void rdClicked() {
    refresh();
  }
  /**
   * Called when any customer-status radio button fires; redraws all blocks for the new selection.
   */
  protected void rdSalesClicked() {
    refresh();
  }
}
