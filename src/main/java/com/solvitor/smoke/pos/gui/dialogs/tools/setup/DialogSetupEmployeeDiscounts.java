/*
 * Edits the employee points settings and three lists of specific employee discounts (by product
 * type, brand and item) in one fixed-layout dialog. The constructor always builds the layout; only
 * with a non-null user does it create the tables and combo options and then fill everything from
 * EmployeeDiscountCalculator, and that order matters because load() indexes into combos and tables
 * that setupGUI() creates. The +, * and - buttons open a per-kind discount dialog and write each
 * change to the database right away through SmokeUtils.getDB(). Save validates the numeric fields,
 * passes them to the calculator's setters, reloads the calculator and closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscount;
import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscountCalculator;
import com.solvitor.modules.payrollModule.gui.employeeDiscounts.DialogEmployeeDiscountBrand;
import com.solvitor.modules.payrollModule.gui.employeeDiscounts.DialogEmployeeDiscountItem;
import com.solvitor.modules.payrollModule.gui.employeeDiscounts.DialogEmployeeDiscountProductType;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Passes itself to EmployeeDiscount.getMetaData as the table callback, so the three tables call
 * the CallbackHBTable hooks at the end of the class.
 */
public class DialogSetupEmployeeDiscounts extends SMoKEDialogWithEscape implements CallbackHBTable
{
  private static final long serialVersionUID = 6677016178847164984L;
  private final HBPanel contentPanel = new HBPanel(new Object());
  private HBButton btnSave;

  /**
   * Created in setupGUI() rather than at declaration because the metadata needs the user; null
   * until then.
   */
  private HBTable tableDiscountProductType;
  private HBTable tableDiscountItem;
  private HBTable tableDiscountBrand;
  /**
   * Validated with validateDouble() in save(), unlike the other text fields, which are read as
   * integers.
   */
  private HBTextField txtPointsPerHour = new HBTextField("Points Per Hour", new Double(0), null, true, false, true);
  private HBTextField txtMaxAccumulation = new HBTextField("Max Accumulation", 1, (Integer) null, true, false, true);
  private HBTextField txtRequiredHours = new HBTextField("Required Hours", 0, (Integer) null, true, false, true);
  private HBTextField txtHoursInLastXDays = new HBTextField("Number of Days for Required Hours", 0, (Integer) null, true, false, true);
  private HBTextField txtUsageRestrictionOnRecentItemAllowAfterXDays = new HBTextField("Days to restrict same item being purchased with points", 0, (Integer) null, true, false, true);
  /**
   * Index 0 holds false and index 1 holds true; load() and save() both depend on that order.
   */
  private HBComboBox<HBBoolean> cboRestrictSameItemForXDays = new HBComboBox<HBBoolean>("Restrict point usage on same item for X days");
  private HBComboBox<HBBoolean> cboRequireReview = new HBComboBox<HBBoolean>("Require Employee Review");
  private HBTextField txtReviewLength = new HBTextField("Review Length Character Requirement", 0, (Integer) null, true, false, true);
  /**
   * Scroll panes exist from construction so buildGUI() can place them before setupGUI() supplies
   * the tables as their viewports.
   */
  private JScrollPane spProductType = new JScrollPane();
  private JScrollPane spBrand = new JScrollPane();
  private JScrollPane spItem = new JScrollPane();

  /**
   * With a null user only the layout is built: the tables stay null and the fields keep their
   * initial values.
   */
  public DialogSetupEmployeeDiscounts(HBUser user)
  {
    super(user);
    buildGUI();
    if (user != null)
    {
      setupGUI();
      load();
    }
  }

  /**
   * Each table gets metadata for one discount kind; addDiscount, editDiscount and removeDiscount
   * later read that index back through getMetaDataIndex() to pick the matching dialog.
   */
  private void setupGUI()
  {
    tableDiscountProductType = new HBTable(EmployeeDiscount.getMetaData(user, this, EmployeeDiscount.MDI_BASIC_SPECIFIC_PRODUCT_TYPE));
    spProductType.setViewportView(tableDiscountProductType);
    tableDiscountBrand = new HBTable(EmployeeDiscount.getMetaData(user, this, EmployeeDiscount.MDI_BASIC_SPECIFIC_BRAND));
    spBrand.setViewportView(tableDiscountBrand);
    tableDiscountItem = new HBTable(EmployeeDiscount.getMetaData(user, this, EmployeeDiscount.MDI_BASIC_SPECIFIC_ITEM));
    spItem.setViewportView(tableDiscountItem);
    // Added false first so setSelectedIndex(0/1) in load() lines up with the stored boolean.
    cboRestrictSameItemForXDays.addItem(new HBBoolean(false, "Do not allow"));
    cboRestrictSameItemForXDays.addItem(new HBBoolean(true, "Allow"));

    // Same false-then-true order as the previous combo, for the same index mapping in load().
    cboRequireReview.addItem(new HBBoolean(false, "No"));
    cboRequireReview.addItem(new HBBoolean(true, "Yes"));
  }

  private void buildGUI()
  {
    setTitle("Employee Discounts");
    // The content panel has a null layout, so every component below is positioned by absolute
    // pixel bounds inside this 1857 by 925 window.
    setBounds(1, 1, 1857, 925);
    setContentPane(contentPanel);
    contentPanel.setLayout(null);
    // This button is labelled Cancel and only closes the dialog without saving.
    HBButton okButton = new HBButton("Cancel");
    okButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
    okButton.setBounds(1488, 788, 159, 74);
    contentPanel.add(okButton);
    okButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        close();
      }
    });
    okButton.setActionCommand("OK");

    // Save does not handle the discount tables; those rows were already written to the database
    // when they were added, edited or removed.
    btnSave = new HBButton("Save");
    btnSave.setFont(new Font("Tahoma", Font.PLAIN, 20));
    btnSave.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        save();
      }
    });
    btnSave.setActionCommand("OK");
    btnSave.setBounds(1659, 788, 159, 74);
    contentPanel.add(btnSave);
    // Pressing Enter in the dialog triggers Save.
    getRootPane().setDefaultButton(btnSave);

    HBPanel pProductType = new HBPanel("Discount on Specific Product Type", true, true);
    pProductType.setLayout(null);
    pProductType.setBounds(20, 308, 894, 235);
    contentPanel.add(pProductType);

    // The 800-wide table view starts at x 12 and ends at x 812, leaving 10 pixels before the
    // button column at x 822.
    spProductType.setBounds(12, 23, 800, 193);
    pProductType.add(spProductType);

    HBButton btnAddDiscountProductType = new HBButton("+");
    btnAddDiscountProductType.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        addDiscount(tableDiscountProductType);
      }
    });
    // Buttons are 57 high with 11-pixel gaps: + at 23, * at 91, - at 159, so the last one ends at
    // 216, level with the bottom of the 193-high table (23 + 193).
    btnAddDiscountProductType.setBounds(822, 23, 57, 57);
    pProductType.add(btnAddDiscountProductType);

    HBButton btnRemoveDiscountProductType = new HBButton("-");
    btnRemoveDiscountProductType.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        removeDiscount(tableDiscountProductType);
      }
    });
    btnRemoveDiscountProductType.setBounds(822, 159, 57, 57);
    pProductType.add(btnRemoveDiscountProductType);

    HBButton btnEditDiscountProductType = new HBButton("*");
    btnEditDiscountProductType.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        editDiscount(tableDiscountProductType);
      }
    });
    btnEditDiscountProductType.setBounds(822, 91, 57, 57);
    pProductType.add(btnEditDiscountProductType);

    // Same pattern as the product type panel: 800-wide table at x 12 with a button column at x
    // 822.
    HBPanel pItem = new HBPanel("Discount on Specific Item", true, true);
    pItem.setLayout(null);
    pItem.setBounds(924, 548, 894, 229);
    contentPanel.add(pItem);
    pItem.add(spItem);
    spItem.setBounds(12, 23, 800, 193);

    HBButton btnAddDiscountItem = new HBButton("+");
    btnAddDiscountItem.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        addDiscount(tableDiscountItem);
      }
    });
    btnAddDiscountItem.setBounds(822, 23, 57, 57);
    pItem.add(btnAddDiscountItem);

    HBButton btnRemoveDiscountItem = new HBButton("-");
    btnRemoveDiscountItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        removeDiscount(tableDiscountItem);
      }
    });
    btnRemoveDiscountItem.setBounds(822, 159, 57, 57);
    pItem.add(btnRemoveDiscountItem);

    HBButton btnEditDiscountItem = new HBButton("*");
    btnEditDiscountItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        editDiscount(tableDiscountItem);
      }
    });
    btnEditDiscountItem.setBounds(822, 91, 57, 57);
    pItem.add(btnEditDiscountItem);

    // Same pattern again for brands, placed beside the product type panel at the same y of 308.
    HBPanel pBrand = new HBPanel("Discount on Specific Brand", true, true);
    pBrand.setLayout(null);
    pBrand.setBounds(924, 308, 894, 229);
    contentPanel.add(pBrand);

    spBrand.setBounds(12, 23, 800, 193);
    pBrand.add(spBrand);

    HBButton btnAddDiscountBrand = new HBButton("+");
    btnAddDiscountBrand.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        addDiscount(tableDiscountBrand);
      }
    });
    btnAddDiscountBrand.setBounds(822, 23, 57, 57);
    pBrand.add(btnAddDiscountBrand);

    HBButton btnRemoveDiscountBrand = new HBButton("-");
    btnRemoveDiscountBrand.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        removeDiscount(tableDiscountBrand);
      }
    });
    btnRemoveDiscountBrand.setBounds(822, 159, 57, 57);
    pBrand.add(btnRemoveDiscountBrand);

    HBButton btnEditDiscountBrand = new HBButton("*");
    btnEditDiscountBrand.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        editDiscount(tableDiscountBrand);
      }
    });
    btnEditDiscountBrand.setBounds(822, 91, 57, 57);
    pBrand.add(btnEditDiscountBrand);

    // The review combo and length field sit here; their values are read in load() and save() and
    // not used anywhere else in this class.
    HBPanel panel = new HBPanel("Rules for Reviews");
    panel.setLayout(null);
    panel.setBounds(850, 167, 525, 130);
    contentPanel.add(panel);
    cboRequireReview.setBounds(229, 32, 187, 34);
    panel.add(cboRequireReview);
    cboRequireReview.setFont(new Font("Tahoma", Font.PLAIN, 28));

    HBLabel lblPointsPerHour_1_1_1 = new HBLabel("Require Review");
    lblPointsPerHour_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblPointsPerHour_1_1_1.setFont(new Font("Tahoma", Font.PLAIN, 28));
    lblPointsPerHour_1_1_1.setBounds(21, 32, 198, 34);
    panel.add(lblPointsPerHour_1_1_1);

    HBLabel lblPointsPerHour_1_1_1_1 = new HBLabel("Review Length");
    lblPointsPerHour_1_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblPointsPerHour_1_1_1_1.setFont(new Font("Tahoma", Font.PLAIN, 28));
    lblPointsPerHour_1_1_1_1.setBounds(21, 77, 198, 34);
    panel.add(lblPointsPerHour_1_1_1_1);

    HBLabel lblPointsPerHour_1_1_1_1_1 = new HBLabel("Characters");
    lblPointsPerHour_1_1_1_1_1.setHorizontalAlignment(SwingConstants.LEFT);
    lblPointsPerHour_1_1_1_1_1.setFont(new Font("Tahoma", Font.PLAIN, 28));
    lblPointsPerHour_1_1_1_1_1.setBounds(302, 77, 141, 34);
    panel.add(lblPointsPerHour_1_1_1_1_1);
    txtReviewLength.setHorizontalAlignment(SwingConstants.CENTER);
    txtReviewLength.setFont(new Font("Tahoma", Font.PLAIN, 28));
    txtReviewLength.setBounds(229, 77, 63, 34);
    panel.add(txtReviewLength);

    // The sentence reads across labels and fields: worked txtRequiredHours hours in the last
    // txtHoursInLastXDays days to use points.
    HBPanel panel_1 = new HBPanel("Clocked In Hours Rules");
    panel_1.setLayout(null);
    panel_1.setBounds(850, 26, 525, 130);
    contentPanel.add(panel_1);

    HBLabel lblMustWork = new HBLabel("The employee must have worked");
    lblMustWork.setBounds(20, 33, 420, 34);
    panel_1.add(lblMustWork);
    lblMustWork.setHorizontalAlignment(SwingConstants.LEFT);
    lblMustWork.setFont(new Font("Tahoma", Font.PLAIN, 28));
    txtRequiredHours.setBounds(442, 33, 63, 34);
    panel_1.add(txtRequiredHours);
    txtRequiredHours.setHorizontalAlignment(SwingConstants.CENTER);
    txtRequiredHours.setFont(new Font("Tahoma", Font.PLAIN, 28));

    HBLabel lblHoursInLast = new HBLabel("hours in last");
    lblHoursInLast.setBounds(20, 78, 161, 34);
    panel_1.add(lblHoursInLast);
    lblHoursInLast.setHorizontalAlignment(SwingConstants.LEFT);
    lblHoursInLast.setFont(new Font("Tahoma", Font.PLAIN, 28));
    txtHoursInLastXDays.setBounds(179, 78, 63, 34);
    panel_1.add(txtHoursInLastXDays);
    txtHoursInLastXDays.setHorizontalAlignment(SwingConstants.CENTER);
    txtHoursInLastXDays.setFont(new Font("Tahoma", Font.PLAIN, 28));

    HBLabel lblDaysToUse = new HBLabel("days to use points.");
    lblDaysToUse.setBounds(252, 78, 241, 34);
    panel_1.add(lblDaysToUse);
    lblDaysToUse.setHorizontalAlignment(SwingConstants.LEFT);
    lblDaysToUse.setFont(new Font("Tahoma", Font.PLAIN, 28));

    // Sentence built from labels around txtPointsPerHour and txtMaxAccumulation, e.g. receive 2
    // points/hour and a max of 100 points.
    HBPanel panel_1_1 = new HBPanel("Points Accumulation Rules");
    panel_1_1.setLayout(null);
    panel_1_1.setBounds(20, 26, 820, 130);
    contentPanel.add(panel_1_1);

    HBLabel lblPointsPerHour_1_1_2 = new HBLabel("points.");
    lblPointsPerHour_1_1_2.setHorizontalAlignment(SwingConstants.LEFT);
    lblPointsPerHour_1_1_2.setFont(new Font("Tahoma", Font.PLAIN, 28));
    lblPointsPerHour_1_1_2.setBounds(-263, 0, 475, 34);
    panel_1_1.add(lblPointsPerHour_1_1_2);

    HBLabel lblPointsPerHour = new HBLabel("At clockout, the employee will receive ");
    lblPointsPerHour.setBounds(10, 25, 475, 34);
    panel_1_1.add(lblPointsPerHour);
    lblPointsPerHour.setFont(new Font("Tahoma", Font.PLAIN, 28));
    lblPointsPerHour.setHorizontalAlignment(SwingConstants.LEFT);
    txtPointsPerHour.setBounds(485, 25, 63, 34);
    panel_1_1.add(txtPointsPerHour);
    txtPointsPerHour.setHorizontalAlignment(SwingConstants.CENTER);
    txtPointsPerHour.setFont(new Font("Tahoma", Font.PLAIN, 28));

    HBLabel lblPointsPerHour_1 = new HBLabel("points/hour worked.");
    lblPointsPerHour_1.setBounds(558, 25, 380, 34);
    panel_1_1.add(lblPointsPerHour_1);
    lblPointsPerHour_1.setHorizontalAlignment(SwingConstants.LEFT);
    lblPointsPerHour_1.setFont(new Font("Tahoma", Font.PLAIN, 28));

    HBLabel lblMaxPointsAllowed = new HBLabel("The employee can only accumulate a max of");
    lblMaxPointsAllowed.setBounds(10, 73, 569, 34);
    panel_1_1.add(lblMaxPointsAllowed);
    lblMaxPointsAllowed.setHorizontalAlignment(SwingConstants.LEFT);
    lblMaxPointsAllowed.setFont(new Font("Tahoma", Font.PLAIN, 28));
    txtMaxAccumulation.setBounds(578, 73, 63, 34);
    panel_1_1.add(txtMaxAccumulation);
    txtMaxAccumulation.setHorizontalAlignment(SwingConstants.CENTER);
    txtMaxAccumulation.setFont(new Font("Tahoma", Font.PLAIN, 28));

    HBLabel lblPointsPerHour_1_1_1_2 = new HBLabel("points.");
    lblPointsPerHour_1_1_1_2.setFont(new Font("Tahoma", Font.PLAIN, 28));
    lblPointsPerHour_1_1_1_2.setBounds(651, 73, 198, 34);
    panel_1_1.add(lblPointsPerHour_1_1_1_2);

    // The combo text (Do not allow / Allow) starts the sentence continued by the following labels.
    HBPanel panel_2 = new HBPanel("Restricting Abuse of Points Rules");
    panel_2.setLayout(null);
    panel_2.setBounds(20, 167, 820, 130);
    contentPanel.add(panel_2);
    cboRestrictSameItemForXDays.setBounds(21, 25, 187, 34);
    panel_2.add(cboRestrictSameItemForXDays);
    cboRestrictSameItemForXDays.setFont(new Font("Tahoma", Font.PLAIN, 28));

    HBLabel lblRestrictPointUsage = new HBLabel("employee to purchase the same item");
    lblRestrictPointUsage.setBounds(213, 25, 768, 34);
    panel_2.add(lblRestrictPointUsage);
    lblRestrictPointUsage.setFont(new Font("Tahoma", Font.PLAIN, 28));

    HBLabel lblRestrictPointUsage_1 = new HBLabel("if they have purchased it in the last");
    lblRestrictPointUsage_1.setBounds(21, 62, 448, 34);
    panel_2.add(lblRestrictPointUsage_1);
    lblRestrictPointUsage_1.setFont(new Font("Tahoma", Font.PLAIN, 28));
    txtUsageRestrictionOnRecentItemAllowAfterXDays.setBounds(479, 62, 63, 34);
    panel_2.add(txtUsageRestrictionOnRecentItemAllowAfterXDays);
    txtUsageRestrictionOnRecentItemAllowAfterXDays.setHorizontalAlignment(SwingConstants.CENTER);
    txtUsageRestrictionOnRecentItemAllowAfterXDays.setFont(new Font("Tahoma", Font.PLAIN, 28));
    txtUsageRestrictionOnRecentItemAllowAfterXDays.setColumns(10);

    HBLabel lblDays = new HBLabel("days.");
    lblDays.setBounds(552, 62, 79, 34);
    panel_2.add(lblDays);
    lblDays.setFont(new Font("Tahoma", Font.PLAIN, 28));

  }

  /**
   * PRECONDITION<BR>
   * table is not null<BR>
   * <BR>
   * 
   */
  protected void editDiscount(HBTable table)
  {
    // The metadata index decides which dialog opens; if it matches none of the three kinds, ed
    // stays the selected object and is written back unchanged.
    EmployeeDiscount ed = (EmployeeDiscount) table.getSelectedObject();
    if (ed == null)
    {
      Utils.showMessageError("Must select a row.");
    }
    else
    {
      if (table.getMetaDataIndex() == EmployeeDiscount.MDI_BASIC_SPECIFIC_PRODUCT_TYPE)
      {
        DialogEmployeeDiscountProductType d = new DialogEmployeeDiscountProductType(user, ed);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        // ed is replaced by whatever the dialog returns, so a null result skips both the database
        // write and the row update below.
        ed = d.getDiscount();
      }
      else if (table.getMetaDataIndex() == EmployeeDiscount.MDI_BASIC_SPECIFIC_BRAND)
      {
        DialogEmployeeDiscountBrand d = new DialogEmployeeDiscountBrand(user, ed);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        ed = d.getDiscount();
      }
      else if (table.getMetaDataIndex() == EmployeeDiscount.MDI_BASIC_SPECIFIC_ITEM)
      {
        DialogEmployeeDiscountItem d = new DialogEmployeeDiscountItem(user, ed);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        ed = d.getDiscount();
      }
      // The database write comes before the table update, so the row shows only what was passed to
      // updateOrInsert.
      if (ed != null)
      {
        ed.updateOrInsert(SmokeUtils.getDB());
        table.updateSelectedRow(ed);
      }
    }
  }

  /**
   * Checks the selected row index instead of the selected object, and deletes the database record
   * before removing the row from the table.
   */
  protected void removeDiscount(HBTable table)
  {
    int row = table.getSelectedRow();
    if (row < 0)
    {
      JOptionPane.showMessageDialog(this, "Must select a row.");
    }
    else
    {
      // Only an explicit Yes removes anything; No or closing the prompt leaves the record and row
      // in place.
      int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this discount?", "Remove Discount?", JOptionPane.YES_NO_OPTION);
      if (fb == JOptionPane.YES_OPTION)
      {
        EmployeeDiscount ed = (EmployeeDiscount) table.getSelectedObject();
        // The record is deleted immediately; Cancel on this dialog does not bring it back.
        ed.delete(SmokeUtils.getDB());
        table.removeSelectedRow();
      }
    }

  }

  /**
   * PRECONDITION<BR>
   * table not null<BR>
   * <BR>
   * POSTCONDITION<BR>
   * New discount is added to table
   */
  protected void addDiscount(HBTable table)
  {
    // Starts as null so a metadata index matching none of the three kinds adds nothing.
    EmployeeDiscount ed = null;
    if (table.getMetaDataIndex() == EmployeeDiscount.MDI_BASIC_SPECIFIC_PRODUCT_TYPE)
    {
      // A null discount is passed, so the dialog starts empty rather than editing an existing
      // record.
      DialogEmployeeDiscountProductType d = new DialogEmployeeDiscountProductType(user, null);
      d.setLocationRelativeTo(this);
      d.setVisible(true);
      ed = d.getDiscount();
    }
    else if (table.getMetaDataIndex() == EmployeeDiscount.MDI_BASIC_SPECIFIC_BRAND)
    {
      DialogEmployeeDiscountBrand d = new DialogEmployeeDiscountBrand(user, null);
      d.setLocationRelativeTo(this);
      d.setVisible(true);
      ed = d.getDiscount();
    }
    else if (table.getMetaDataIndex() == EmployeeDiscount.MDI_BASIC_SPECIFIC_ITEM)
    {
      DialogEmployeeDiscountItem d = new DialogEmployeeDiscountItem(user, null);
      d.setLocationRelativeTo(this);
      d.setVisible(true);
      ed = d.getDiscount();
    }
    if (ed != null)
    {
      // Stored before being added to the table, so every added row already has a database record.
      ed.updateOrInsert(SmokeUtils.getDB());
      table.addRow(ed);
    }
  }

  /**
   * Runs only after setupGUI(), which creates the tables and combo items this method uses.
   */
  private void load()
  {
    load(txtPointsPerHour, EmployeeDiscountCalculator.getEmployeePointsPerHour());
    load(txtMaxAccumulation, EmployeeDiscountCalculator.getEmployeePointsMaxAccumulation());
    load(txtRequiredHours, EmployeeDiscountCalculator.getEmployeePointsRequiredHours());
    load(txtHoursInLastXDays, EmployeeDiscountCalculator.getEmployeePointsHoursInLastXDays());
    load(txtUsageRestrictionOnRecentItemAllowAfterXDays, EmployeeDiscountCalculator.getEmployeePointsUsageRestrictionOnRecentItemAllowAfterXDays());
    // BooleanUtils.toIntegerObject maps true to 1 and false to 0, so a stored true selects Allow
    // at index 1 and false selects Do not allow at index 0.
    cboRestrictSameItemForXDays.setSelectedIndex(BooleanUtils.toIntegerObject(EmployeeDiscountCalculator.isEmployeePointsAllowUsageOnRecentItem()));

    load(txtReviewLength, EmployeeDiscountCalculator.getEmployeePointsReviewLength());
    cboRequireReview.setSelectedIndex(BooleanUtils.toIntegerObject(EmployeeDiscountCalculator.isEmployeePointsRequireReview()));
    // Each table is filled from its own calculator list.
    tableDiscountProductType.addRows(true, EmployeeDiscountCalculator.getDiscountsProductType());
    tableDiscountBrand.addRows(true, EmployeeDiscountCalculator.getDiscountsBrand());
    tableDiscountItem.addRows(true, EmployeeDiscountCalculator.getDiscountsItem());
  }

  /**
   * Overload picked by the getter's static return type; both overloads simply set the field's
   * value.
   */
  private void load(final HBTextField txt, final int value)
  {
    txt.setObject(value);
  }

  private void load(final HBTextField txt, final double value)
  {
    txt.setObject(value);
  }

  /**
   * Each value is validated and then passed straight to its setter, so if a later field fails, the
   * setters called before it have already run, the error is shown and the dialog stays open.
   */
  protected void save()
  {

    try
    {
      final double pointsPerHour = txtPointsPerHour.validateDouble();
      EmployeeDiscountCalculator.setEmployeePointsPerHour(pointsPerHour);

      final int maxAccumulation = txtMaxAccumulation.validateInteger();
      EmployeeDiscountCalculator.setEmployeePointsMaxAccumulation(maxAccumulation);

      final int requiredHours = txtRequiredHours.validateInteger();
      EmployeeDiscountCalculator.setEmployeePointsRequiredHours(requiredHours);

      final int lastXDays = txtHoursInLastXDays.validateInteger();
      EmployeeDiscountCalculator.setEmployeePointsHoursInLastXDays(lastXDays);

      final int usageRestrictionOnRecentItemAllowAfterXDays = txtUsageRestrictionOnRecentItemAllowAfterXDays.validateInteger();
      EmployeeDiscountCalculator.setEmployeePointsUsageRestrictionOnRecentItemAllowAfterXDays(usageRestrictionOnRecentItemAllowAfterXDays);
      HBBoolean hbb = (HBBoolean) cboRestrictSameItemForXDays.getSelectedHBObject();
      // The selected item's boolean (false at index 0, true at index 1) is passed to the setter.
      EmployeeDiscountCalculator.setEmployeePointsAllowUsageOnRecentItem(hbb.getBoolean(true));

      final int reviewLength = txtReviewLength.validateInteger();
      EmployeeDiscountCalculator.setEmployeePointsReviewLength(reviewLength);
      HBBoolean hbbRequireReview = (HBBoolean) cboRequireReview.getSelectedHBObject();
      EmployeeDiscountCalculator.setEmployeePointsRequireReview(hbbRequireReview.getBoolean(true));
      // Called only after every setter succeeds, and close() follows only if nothing above threw.
      EmployeeDiscountCalculator.reload();
      close();
    }
    catch (Exception ex)
    {
      // Shows any validation or setter exception and keeps the dialog open for correction.
      Utils.showMessageError(ex);
    }
  }

  /**
   * Empty, so selecting a row has no side effect here; the buttons work from the table's current
   * selection.
   */
  @Override
  public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
  {
    // Not used
  }

  @Override
  public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
  {
    // Not used
  }

  /**
   * Empty, so double-clicking a row does not open the edit dialog; only the * button does.
   */
  @Override
  public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
  {
    // Not used
  }

  /**
   * Empty, so reordering rows by drag and drop writes nothing to the database.
   */
  @Override
  public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
  {
    // Nothing to do...
  }
}
