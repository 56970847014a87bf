/*
 * Swing dialog for maintaining access function groups and the access functions in each group. The
 * group table on the left drives the function table on the right: a selection in the group table
 * comes back through the table callback and reloads the functions for that group. The New and Edit
 * buttons, and double-clicks on either table, open input dialogs and write the changes through the
 * global database support object. Dragging rows in either table renumbers and saves the display
 * order of every row in that table. `dbSupport` must be set before `buildGUI`, because `buildGUI`
 * ends by calling `refresh`, which reads from the database.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access.setup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.AccessFunctionGroup;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Both tables report selections, clicks and drag-and-drop back to this class. The callback methods
 * tell the two tables apart by comparing their metadata index with `MDI_BASIC` or the functions
 * index.
 */
public class DialogAccessGroupAndFunctionEditor extends SMoKEDialogWithEscape implements CallbackHBTable {

  private static final long serialVersionUID = 1063562865948179301L;
  private HBPanel contentPane;
  private HBButton btnClose;
  private HBTable tableGroups;
  private HBTable tableFunctions;
  private HBLabel lblGroupDescription = new HBLabel("Group Description:");
  private HBLabel lblAccessFunctions = new HBLabel("Access Functions");
  private HBButton btnEditGroup = new HBButton("<html><center>Edit<br>Group</html>");
  private HBButton btnEditFunction = new HBButton("<html><center>Edit<br>Function</html>");

  //
  //  Database Support
  //
  private DatabaseAccessGlobal dbSupport = null;

  public DialogAccessGroupAndFunctionEditor(HBUser user, String username, String password) {
    super(user);

    // This must come before `buildGUI()`, because `buildGUI` calls `refresh()`, which uses
    // `dbSupport`; without it `refresh` would fail on a null field.
    dbSupport = SmokeUtils.getDatabaseGlobal();

    buildGUI();

    refresh();
  }

  private void buildGUI() {
    setTitle("Access Level Profiles & Defaults A");
    setBounds(10, 10, 1900, 1000);
    contentPane = new HBPanel(new Object());
    setContentPane(contentPane);
    // With a null layout, every component is placed only by the absolute `setBounds` call made for
    // it.
    contentPane.setLayout(null);

    btnClose = new HBButton("Close");
    btnClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    btnClose.setBounds(1670, 816, 202, 133);
    contentPane.add(btnClose);

    JScrollPane spAccessFunctions = new JScrollPane();
    spAccessFunctions.setBounds(425, 49, 1447, 756);
    contentPane.add(spAccessFunctions);

    // Passing `this` as the callback routes this table's events to the overrides below.
    // Drag-and-drop is enabled so that reordering reaches
    // `doSomethingWhenDragAndDropIsCompletedOnTable`.
    HBTableMetaData dataFunctions = AccessFunction.getMetaData(user, this, AccessFunction.VECTOR_ACCESS_FUNCTIONS_NAME_SYSTEM_NAME_DESCRIPTION, null);
    dataFunctions.setDragAndDropEnabled(true);
    tableFunctions = new HBTable(dataFunctions);

    JMenuItem menuToggle = new JMenuItem("Toggle Access - NOT IMPLEMENTED YET");
    menuToggle.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LOGGER.info(((JMenuItem) e.getSource()).getX() + " " + ((JMenuItem) e.getSource()).getY());
      }
    });
    tableFunctions.appendMenuItem(menuToggle);

    spAccessFunctions.setViewportView(tableFunctions);

    JScrollPane spAccessFunctionGroups = new JScrollPane();
    spAccessFunctionGroups.setBounds(20, 22, 381, 530);
    contentPane.add(spAccessFunctionGroups);

    // `MDI_BASIC` is the index that the callbacks test to recognise the group table.
    HBTableMetaData dataFunctionGroups = AccessFunctionGroup.getMetaData(user, this, AccessFunctionGroup.MDI_BASIC);
    dataFunctionGroups.setDragAndDropEnabled(true);
    tableGroups = new HBTable(dataFunctionGroups);
    spAccessFunctionGroups.setViewportView(tableGroups);

    lblAccessFunctions.setFontSize(20);
    lblAccessFunctions.setVerticalAlignment(SwingConstants.TOP);
    lblAccessFunctions.setBounds(425, 22, 473, 25);
    contentPane.add(lblAccessFunctions);

    lblGroupDescription.setVerticalAlignment(SwingConstants.TOP);
    lblGroupDescription.setFontSize(20);
    lblGroupDescription.setBounds(20, 563, 381, 289);
    contentPane.add(lblGroupDescription);

    btnEditGroup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editGroup();
      }
    });
    btnEditGroup.setBounds(223, 884, 192, 65);
    contentPane.add(btnEditGroup);

    btnEditFunction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editFunction();
      }
    });
    btnEditFunction.setBounds(1059, 816, 202, 133);
    contentPane.add(btnEditFunction);

    HBButton btnNewFunction = new HBButton("<html><center>New<br>Function</html>");
    btnNewFunction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        functionNew();
      }
    });
    btnNewFunction.setBounds(425, 816, 202, 133);
    contentPane.add(btnNewFunction);

    HBButton btnNewGroup = new HBButton("<html><center>New<br>Group</html>");
    btnNewGroup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        groupNew();
      }
    });
    btnNewGroup.setBounds(20, 884, 193, 65);
    contentPane.add(btnNewGroup);

    // Both tables must already exist at this point, because `refresh` clears them first.
    refresh();
  }

  /**
   * Creates a function in the selected group and does nothing when no group is selected. A
   * placeholder row is saved first, then handed to the edit dialog, and removed again if the
   * dialog is cancelled.
   */
  protected void functionNew() {
    HBObject hbo = tableGroups.getSelectedObject();

    if (hbo != null) {

      AccessFunctionGroup afg = (AccessFunctionGroup) hbo;
      int accessFunctionGroupId = afg.getId();

      AccessFunction af = new AccessFunction(accessFunctionGroupId);
      // The function row is inserted before the edit dialog opens, so the dialog works on a record
      // that already exists; its generated id is read back on the same connection.
      dbSupport.accessFunctionInsert(af);
      af.setId(dbSupport.getIntegerResult("select last_insert_id()"));

      DialogAccessFunctionEdit d = new DialogAccessFunctionEdit(user, af);
      d.setLocationRelativeTo(this);
      d.setVisible(true);

      AccessFunction afNew = d.getAccessFunction();

      if (afNew != null) {

        // The new row goes to the top of the visible list only if it stayed in the displayed
        // group. For example, if group 3 is shown and the user moves the function to group 5, then
        // 5 does not equal 3, and `loadFunctions` rebuilds group 3's list without it.
        if (accessFunctionGroupId == afNew.getAccessFunctionGroupId()) {
          tableFunctions.insertRow(0, afNew);
        } else {
          loadFunctions();
        }

      } else {
        // null return means cancelled
        dbSupport.executeUpdateOrDelete("delete from accessfunctions where id = ?", af.getId());
      }
    }
  }

  /**
   * Opens the edit dialog for the selected function. A null result from the dialog leaves the
   * table untouched.
   */
  protected void editFunction() {
    HBObject hbo = tableFunctions.getSelectedObject();

    if (hbo != null) {

      AccessFunction af = (AccessFunction) hbo;

      DialogAccessFunctionEdit d = new DialogAccessFunctionEdit(user, af);
      d.setLocationRelativeTo(this);
      d.setVisible(true);

      AccessFunction afUpdated = d.getAccessFunction();

      if (afUpdated != null) {

        // Only a change of group id forces a full reload; any other edit just replaces the
        // selected row.
        if (af.getAccessFunctionGroupId() == afUpdated.getAccessFunctionGroupId()) {
          //
          //  Still assigned to the same group
          //
          tableFunctions.updateSelectedRow(afUpdated);
        } else {
          //
          //  Assigned to a different group - have to rebuild the functions list
          //
          loadFunctions();
        }
      }
    } else {
      JOptionPane.showMessageDialog(this, "Must select an Access Function.");
    }
  }

  /**
   * Both prompts are shown before any check, so the description is asked for even when the name is
   * blank or the first dialog was dismissed.
   */
  protected void groupNew() {
    DialogTextInput d = new DialogTextInput(user, "Access Group Name", "Group Name?", "");
    d.setLocationRelativeTo(this);
    d.setVisible(true);
    String groupName = d.getText();

    DialogTextInput d2 = new DialogTextInput(user, "Access Group Description", "Group Description?", "");
    d2.setLocationRelativeTo(this);
    d2.setVisible(true);
    String groupDescription = d2.getText();

    try {

      // Trimming and mapping blank text to null makes whitespace-only input count the same as a
      // missing value, so both fail the checks below.
      if (groupName != null) {
        groupName = groupName.trim();
        if (groupName.length() == 0) {
          groupName = null;
        }
      }

      if (groupDescription != null) {
        groupDescription = groupDescription.trim();
        if (groupDescription.length() == 0) {
          groupDescription = null;
        }
      }

      if (groupName == null) {
        throw new ExceptionSaveProblem("Must provide a name.");
      }

      if (groupDescription == null) {
        throw new ExceptionSaveProblem("Must provide a description.");
      }

      // The id is null, and the display order is the current row count; with four groups already
      // listed, the new group gets order 4. The row is added to the table only after
      // `updateOrInsert` returns.
      AccessFunctionGroup afg = new AccessFunctionGroup(null, groupName, groupDescription, tableGroups.getRowCount());
      afg.updateOrInsert(dbSupport);

      tableGroups.addRow(afg);

    } catch (ExceptionSaveProblem e) {

      // Validation failures are reported here and nothing is saved or added.
      JOptionPane.showMessageDialog(this, e.getMessage());

    }
  }

  /**
   * Edits the selected group's name and description in place. A cancelled or blank answer keeps
   * the old value, and the group is saved and its row refreshed even when nothing changed.
   */
  protected void editGroup() {
    HBObject hbo = tableGroups.getSelectedObject();

    if (hbo != null) {

      AccessFunctionGroup afg = (AccessFunctionGroup) hbo;

      DialogTextInput d = new DialogTextInput(user, "Access Group Name", "Group Name?", afg.getGroupName());
      d.setLocationRelativeTo(this);
      d.setVisible(true);
      String newGroupName = d.getText();
      if (newGroupName != null) {
        newGroupName = newGroupName.trim();
        if (newGroupName.length() > 0) {
          afg.setGroupName(newGroupName);
        }
      }

      DialogTextInput d2 = new DialogTextInput(user, "Access Group Description", "Group Description?", afg.getGroupDescription());
      d2.setLocationRelativeTo(this);
      d2.setVisible(true);
      String newGroupDesc = d2.getText();
      if (newGroupDesc != null) {
        newGroupDesc = newGroupDesc.trim();
        if (newGroupDesc.length() > 0) {
          afg.setGroupDescription(newGroupDesc);
        }
      }

      afg.updateOrInsert(dbSupport);
      tableGroups.updateSelectedRow(afg);
    } else {
      JOptionPane.showMessageDialog(this, "Must select a Group.");
    }
  }

  /**
   * Rebuilds the group list from the database. The function table is cleared too, so it stays
   * empty until a group is selected.
   */
  private void refresh() {
    tableFunctions.clear();
    tableGroups.clear();

    LinkedHashMap<Integer, AccessFunctionGroup> groups = null;
    // Developer users also see system groups; other users get only the ordinary groups.
    if (SystemAccess.userIsDev(user)) {
      groups = dbSupport.accessFunctionGroupGetAllIncludeSystem();
    } else {
      groups = dbSupport.accessFunctionGroupGetAll();
    }

    // Rows are added in the `LinkedHashMap`'s iteration order, which is the order the database
    // method put them in.
    for (AccessFunctionGroup group : groups.values()) {
      tableGroups.addRow(group);
    }

    //
    //  Load the first group
    //
    Utils.selectFirstRow(tableGroups);
  }

  /**
   * Clears the function table, then fills it and both labels from the group currently selected.
   * With no selection, the table stays empty and the labels fall back to their plain captions.
   */
  private void loadFunctions() {
    tableFunctions.clear();

    HBObject hbo = tableGroups.getSelectedObject();
    if (hbo != null) {
      AccessFunctionGroup afg = (AccessFunctionGroup) hbo;

      lblGroupDescription.setText("<html>Group Description:<br>" + afg.getGroupDescription() + "</html>");
      lblAccessFunctions.setText("<html>" + afg.getGroupName() + " Access Functions</html>");

      LinkedHashMap<Integer, AccessFunction> functions = dbSupport.accessFunctionsGet(afg.getId());
      // The fetched map is also stored on the group object, so the group holds the same functions
      // that are shown in the table.
      afg.setAccessFunctions(functions);

      for (AccessFunction af : functions.values()) {
        tableFunctions.addRow(af);
      }

    } else {

      lblGroupDescription.setText("<html>Group Description:</html>");
      lblAccessFunctions.setText("<html>Access Functions</html>");

    }
  }

  /**
   * Renumbers every row of the dropped-on table from 1 in its new visual order and saves each one.
   * For example, groups shown as C, A, B get orders 1, 2 and 3. This takes one database write per
   * row.
   */
  @Override
  public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
    if (table.getMetaDataIndex() == AccessFunctionGroup.MDI_BASIC) {
      LOGGER.info("SAVING NEW ORDER FOR FUNCTION GROUPS");

      int i = 1;
      for (HBObject hbo : table.getObjects()) {
        AccessFunctionGroup afg = (AccessFunctionGroup) hbo;
        afg.setDisplayOrder(i++);
        afg.updateOrInsert(dbSupport);
      }

    } else if (table.getMetaDataIndex() == AccessFunction.VECTOR_ACCESS_FUNCTIONS_NAME_SYSTEM_NAME_DESCRIPTION) {
      LOGGER.info("SAVING NEW ORDER FOR FUNCTIONS");

      int i = 1;
      for (HBObject hbo : table.getObjects()) {
        AccessFunction af = (AccessFunction) hbo;
        af.setDisplayOrder(i++);
        dbSupport.accessFunctionUpdate(af);
      }
    }
  }

  @Override
  public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
    // Only group selection has an effect: it reloads the function table for the newly selected
    // group.
    if (table.getMetaDataIndex() == AccessFunctionGroup.MDI_BASIC) {
      loadFunctions();

    } else if (table.getMetaDataIndex() == AccessFunction.VECTOR_ACCESS_FUNCTIONS_NAME_SYSTEM_NAME_DESCRIPTION) {

    }
  }

  @Override
  public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    // Double-clicks go through `doClick()` on the matching Edit button, so they follow exactly the
    // same path as pressing the button.
    if (table.getMetaDataIndex() == AccessFunction.VECTOR_ACCESS_FUNCTIONS_NAME_SYSTEM_NAME_DESCRIPTION) {
      btnEditFunction.doClick();
    } else if (table.getMetaDataIndex() == AccessFunctionGroup.MDI_BASIC) {
      btnEditGroup.doClick();
    }
  }

  @Override
  public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbObject) {
    // Single clicks currently trigger no action on either table.
    if (table.getMetaDataIndex() == AccessFunction.VECTOR_ACCESS_FUNCTIONS_NAME_SYSTEM_NAME_DESCRIPTION) {

    }
  }
}
