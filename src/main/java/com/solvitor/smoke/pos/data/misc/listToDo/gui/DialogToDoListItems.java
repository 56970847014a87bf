/*
 * A dialog that lists a given set of to-do list items in a table and opens the edit dialog for the
 * selected one. The items are added to the table in the map's iteration order when the dialog is
 * built. The View button stays hidden until a row in the basic-view table is selected; View and a
 * double-click both lead to editItem(). After editing, the selected row is refreshed only when the
 * edit dialog returns an item, meaning it was saved.
 */
package com.solvitor.smoke.pos.data.misc.listToDo.gui;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoListItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

public class DialogToDoListItems extends SMoKEDialogWithEscape implements CallbackHBTable {
   private static final long serialVersionUID = 4905910748055419462L;
   private HBPanel contentPanel = new HBPanel();
   private HBTable tableToDoListItems;
   /**
    * Replaced by the caller's map in the constructor; only its values are shown.
    */
   private LinkedHashMap<Integer, ToDoListItem> items = new LinkedHashMap<Integer, ToDoListItem>();
   private HBButton btnView = new HBButton("View");
   private HBButton btnClose = new HBButton("Close");

   /**
    * Create the dialog.
    */
   public DialogToDoListItems(HBUser user, LinkedHashMap<Integer, ToDoListItem> items) {
      super(user);
      this.items = items;
      buildGUI();
      setupGUI();
      loadItems();
   }

   private void setupGUI() {
      btnClose.setDefaultCapable(true);
      Utils.setDefaultButton(btnClose);
      // Hidden until doSomethingWhenTableIsSelected() sees a selection, so View is not offered
      // before a row is picked.
      btnView.setVisible(false);
   }

   /**
    * Create the dialog.
    */
   private void buildGUI() {
      setTitle("To Do List Items");
      setBounds(10, 10, 1428, 544);
      getContentPane().setLayout(new BorderLayout());
      contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      getContentPane().add(contentPanel, BorderLayout.CENTER);
      contentPanel.setLayout(null);
      {
         JScrollPane spToDoListItems = new JScrollPane();
         spToDoListItems.setBounds(10, 11, 1392, 387);
         contentPanel.add(spToDoListItems);
         {
            // The table reports selection and click events back to this dialog, which it was given
            // as the callback.
            HBTableMetaData data = ToDoListItem.getMetaData(user, this, ToDoListItem.MDI_BASIC);
            data.setDragAndDropEnabled(true);
            tableToDoListItems = new HBTable(data);
            spToDoListItems.setViewportView(tableToDoListItems);
         }
      }
      btnView.setBounds(10, 409, 691, 74);
      contentPanel.add(btnView);
      btnView.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent arg0) {
            editItem();
         }
      });
      btnView.setFont(new Font("Tahoma", Font.PLAIN, 18));

      btnClose.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent arg0) {
            close();
         }
      });
      btnClose.setFont(new Font("Tahoma", Font.PLAIN, 18));
      btnClose.setBounds(711, 409, 691, 74);
      contentPanel.add(btnClose);
   }

   /**
    * Loads all items onto GUI.
    */
   private void loadItems() {
      // Each value becomes one row, in the order the map iterates.
      for (ToDoListItem tdli : items.values()) {
         tableToDoListItems.addRow(tdli);
      }
   }

   /**
    * Shows a dialog to allow user to edit a to do list item.
    */
   protected void editItem() {
      // getSelectedRow() returns -1 when nothing is selected, so that case shows a message instead
      // of opening the edit dialog.
      int row = tableToDoListItems.getSelectedRow();
      if (row > -1) {
         ToDoListItem tli = (ToDoListItem) tableToDoListItems.getSelectedObject();
         // The access level is looked up for this user and the item's own list, so the same user
         // may get different editing rights on items from different lists.
         DialogToDoListItemEdit d = new DialogToDoListItemEdit(user, SmokeUtils.getDB().toDoListGetAccessForUser(user.getId(), tli.getTodoListId()), tli, tli.getTodoListId());
         d.setLocationRelativeTo(this);
         d.setVisible(true);
         // The edit dialog returns null when it was cancelled, so the row is updated only after a
         // save.
         tli = d.getTodoListItem();
         if (null != tli) {
            // This was saved.
            tableToDoListItems.updateSelectedRow(tli);
         }
      } else {
         JOptionPane.showMessageDialog(this, "Must select a row.");
      }
   }

   @Override
   public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
      // Show view button.
      if (table.getMetaDataIndex() == ToDoListItem.MDI_BASIC) {
         btnView.setVisible(true);
      }
   }

   @Override
   public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
      // A double-click opens the same edit dialog as the View button.
      if (table.getMetaDataIndex() == ToDoListItem.MDI_BASIC) {
         editItem();
      }
   }

   @Override
   public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
   }

   @Override
   public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
   }
}
