/*
 * A Swing dialog for creating or editing one to-do list item: it loads the item into the form,
 * logs each status, priority, target-date and manual note change as a note on the item, and writes
 * the item to the database when OK is pressed. The constructor builds the layout, fills the form
 * from the item, and only then attaches the spinner and combo listeners, so loading values creates
 * no notes. Notes are added to the item and appended to the read-only notes area straight away.
 * Cancel clears the held item, so a caller reading it back gets null; a successful save only hides
 * the dialog and keeps it.
 */
package com.solvitor.smoke.pos.data.misc.listToDo.gui;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoListItem;
import com.solvitor.listToDo.data.ToDoListPriority;
import com.solvitor.listToDo.data.ToDoNote;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.joda.time.DateTime;

public class DialogToDoListItemEdit extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange {

   private static final long serialVersionUID = 3268658388940407270L;
   /**
    * Set by the constructor and never null after it; close() sets it to null so getTodoListItem()
    * tells a caller whether the dialog was cancelled.
    */
   private ToDoListItem todoListItem = null;
   /**
    * Overwritten by the constructor; setTodoListItem() maps 0 or 1 to full editing, 2 to status
    * and notes only, and 3 to read-only.
    */
   private int accessLevel = 3;
   /**
    * Stays false until addListeners() runs, so datesWereChanged() ignores dates set while the form
    * is being filled.
    */
   private boolean listenersAdded = false;

   // GUI
   private HBButton btnOk = new HBButton("OK");
   private HBButton btnAddNote = new HBButton("Add Note");
   private JTextArea txtDescription = new JTextArea();
   private JTextArea txtNotes = new JTextArea();
   private PanelDateComponent dateCreation = new PanelDateComponent("Creation", null, false, false, false);
   private PanelDateComponent dateToBeCompletedBy = new PanelDateComponent("To Be Completed By", null, false, false, false);
   /**
    * Identifies the target-date panel when it reports a change through datesWereChanged().
    */
   private static final int DATE_PANEL_COMPLETED_BY_ID = 999;
   private PanelDateComponent dateCompleted = new PanelDateComponent("Date Completed", null, false, false, false);
   private JSpinner spinnerStatus = new JSpinner();
   private JComboBox<ToDoListPriority> cboPriority = new JComboBox<>();

   /**
    * A null item is replaced by a new item for the given list. The calls run in a fixed order:
    * setupGUI() before addListeners(), or filling the spinner and combo would fire changedStatus()
    * and changedPriority() and log notes that the user never made.
    */
   public DialogToDoListItemEdit(HBUser user, int accessLevel, ToDoListItem todoListItem, int todoListId) {
      super(user);
      this.accessLevel = accessLevel;
      this.todoListItem = todoListItem;
      if (this.todoListItem == null) {
         this.todoListItem = new ToDoListItem(todoListId);
      }
      buildGUI();
      setupGUI();
      addListeners();
   }

   /**
    * Attached last so that only changes made by the user produce notes.
    */
   private void addListeners() {
      spinnerStatus.addChangeListener(new ChangeListener() {

         @Override
         public void stateChanged(ChangeEvent e) {
            changedStatus();
         }
      });
      cboPriority.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            changedPriority();
         }
      });
      listenersAdded = true;
   }

   /**
    * Build GUI.
    */
   private void buildGUI() {
      // Uses absolute positioning: the panel has a null layout and each component gets fixed
      // bounds.
      setTitle("To Do List Item");
      setBounds(100, 100, 1069, 704);
      getContentPane().setLayout(new BorderLayout());

      HBPanel panel = new HBPanel(new Object());
      getContentPane().add(panel, BorderLayout.CENTER);
      panel.setLayout(null);
      {
         btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
         btnOk.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
               saveTodoListItem();
            }
         });
         btnOk.setBounds(801, 589, 245, 75);
         panel.add(btnOk);
         // Makes Enter run saveTodoListItem().
         getRootPane().setDefaultButton(btnOk);
      }
      {
         HBButton btnCloseButton = new HBButton("Cancel");
         btnCloseButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
         btnCloseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
               close();
            }
         });
         btnCloseButton.setBounds(546, 589, 245, 75);
         panel.add(btnCloseButton);
      }
      {
         dateCreation.setAdjustable(false);
         dateCreation.setBounds(801, 11, 245, 60);
         panel.add(dateCreation);
      }
      dateToBeCompletedBy.setBounds(20, 150, 341, 60);
      panel.add(dateToBeCompletedBy);
      // The ID and callback send changes to the target date to datesWereChanged().
      dateToBeCompletedBy.setIdForDatePanel(DATE_PANEL_COMPLETED_BY_ID);
      dateToBeCompletedBy.setCallback(this);
      {
         HBPanel panelStatus = new HBPanel("Status", true);
         panelStatus.setBounds(371, 150, 422, 116);
         panel.add(panelStatus);
         panelStatus.setLayout(null);

         spinnerStatus.setFont(new Font("Tahoma", Font.PLAIN, 60));
         spinnerStatus.setBounds(21, 23, 123, 75);
         panelStatus.add(spinnerStatus);
         // The status is a percentage from 0 to 100 in steps of 10.
         spinnerStatus.setModel(new SpinnerNumberModel(0, 0, 100, 10));

         // Make the text field not editable.
         JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) spinnerStatus.getEditor();
         // With typing blocked, the value can change only through the arrows, so it stays a
         // multiple of 10 inside the model range.
         editor.getTextField().setEditable(false);

         dateCompleted.setBounds(153, 30, 251, 57);
         panelStatus.add(dateCompleted);
         dateCompleted.setAdjustable(false);
      }
      {
         HBPanel panelPriority = new HBPanel("Priority", true);
         panelPriority.setLayout(null);
         panelPriority.setBounds(801, 72, 245, 70);
         panel.add(panelPriority);
         {
            cboPriority.setBounds(10, 21, 225, 37);
            cboPriority.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 18));
            panelPriority.add(cboPriority);
         }
      }
      {
         JScrollPane scrollPane = new JScrollPane();
         scrollPane.setBounds(20, 20, 771, 122);
         panel.add(scrollPane);
         {
            scrollPane.setViewportView(txtDescription);
         }
      }
      {
         JScrollPane scrollPaneNotes = new JScrollPane();
         scrollPaneNotes.setBounds(20, 277, 771, 303);
         panel.add(scrollPaneNotes);
         {
            scrollPaneNotes.setViewportView(txtNotes);
            // The notes area is filled only from stored notes and saveNote(); users add notes
            // through the Add Note button.
            txtNotes.setEditable(false);
         }
      }
      {
         HBLabel lblNotes = new HBLabel("Notes:");
         lblNotes.setBounds(20, 260, 147, 14);
         panel.add(lblNotes);
      }
      {
         btnAddNote.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
               addNote();
            }
         });
         btnAddNote.setFont(new Font("Tahoma", Font.PLAIN, 20));
         btnAddNote.setBounds(801, 277, 245, 75);
         panel.add(btnAddNote);
      }
   }

   /**
    * Happens whenever the priority changes.
    */
   protected void changedPriority() {
      // Builds the note from the selected priority's toString(), for example "Priority changed to
      // 'High'." when that item is selected.
      String note = "Priority changed to '" + cboPriority.getSelectedItem().toString() + "'.";
      saveNote(note);
   }

   /**
    * Shows a dialog to the user to add a note.
    */
   protected void addNote() {
      // The note is read back once setVisible() returns; a null note means nothing was entered and
      // nothing is stored.
      DialogToDoAddNote d = new DialogToDoAddNote(user);
      d.setLocationRelativeTo(this);
      d.setVisible(true);
      ToDoNote note = d.getNotes();
      if (note != null) {
         saveNote(note);
      }
   }

   /**
    * Happens whenever the status changes.
    */
   protected void changedStatus() {
      // Reaching 100 stamps the completion date with the current time; any lower value clears a
      // completion date that was set. For example, moving from 90 to 100 logs "Status changed to
      // 100% complete. Date completed set to …", and moving back to 90 adds "Date completed is
      // cleared.".
      int status = (int) spinnerStatus.getValue();
      String note = "Status changed to " + status + "% complete.";
      if (status == 100) {
         DateTime dt = new DateTime();
         dateCompleted.setDate(dt);
         note = note + " Date completed set to " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dt.getMillis()) + ".";
      } else {
         if (dateCompleted.getDateTime() != null) {
            note = note + " Date completed is cleared.";
            dateCompleted.setDate(null);
         }
      }
      saveNote(note);
   }

   /**
    * Wraps plain text in a note for the current user, timestamped now; the two null arguments are
    * left for the note's own constructor to handle.
    */
   private void saveNote(String note) {
      ToDoNote tdn = new ToDoNote(null, null, user.getId(), new DateTime(), note);
      saveNote(tdn);
   }

   /**
    * Adds the note to the item's list and shows it at once, separated from earlier notes by a
    * blank line, matching the format that setTodoListItem() uses when it loads stored notes.
    */
   private void saveNote(ToDoNote tdn) {
      todoListItem.addNote(tdn);
      // We're just adding it here.
      txtNotes.setText(txtNotes.getText() + tdn.getNoteForDisplay() + "\n\n");
   }

   /**
    * Populates GUI with data elements.
    */
   private void setupGUI() {
      // Future dates must be allowed on the target date, because it is normally still ahead.
      dateToBeCompletedBy.setAllowFutureDateTimes();
      // The combo must be filled before setTodoListItem() picks the stored priority by index.
      for (ToDoListPriority p : ToDoListPriority.getPriorities()) {
         cboPriority.addItem(p);
      }
      setTodoListItem();
   }

   /**
    * Save item.
    */
   protected void saveTodoListItem() {
      // Checks run before any field is copied, so a failed check leaves the item unchanged. An
      // empty description or a missing target date shows a message and keeps the dialog open.
      try {
         String description = txtDescription.getText();
         if (description.length() <= 0) {
            throw new ExceptionSaveProblem("Must provide a description.");
         }
         int statusInt = (int) spinnerStatus.getValue();
         // Converts the spinner percentage to a fraction, for example 70 to 0.7.
         double status = statusInt / 100.0;
         ToDoListPriority priority = (ToDoListPriority) cboPriority.getSelectedItem();
         DateTime dateToBeCompletedByDT = dateToBeCompletedBy.getDateTime();
         if (null == dateToBeCompletedByDT) {
            throw new ExceptionSaveProblem("Must provide a date for desired completion.");
         }
         todoListItem.setDateCompleted(dateCompleted.getDateTime());
         todoListItem.setDateToBeCompletedBy(dateToBeCompletedByDT);
         todoListItem.setDescription(description);
         todoListItem.setStatus(status);
         todoListItem.setPriority(priority.getPriority());
         todoListItem.updateOrInsert(SmokeUtils.getDB());
         // Hides the dialog without close(), so the item stays readable through getTodoListItem()
         // as a sign that it was saved.
         setVisible(false);
      } catch (ExceptionSaveProblem ex) {
         JOptionPane.showMessageDialog(this, ex.getMessage());
      }
   }

   /**
    * Set item on GUI.
    */
   protected void setTodoListItem() {
      if (todoListItem == null) {
         txtDescription.setText("");
         spinnerStatus.setEnabled(false);
      } else {
         txtDescription.setText(todoListItem.getDescription());
         dateCreation.setDate(todoListItem.getDateCreation());
         dateToBeCompletedBy.setDate(todoListItem.getDateToBeCompletedBy());
         dateCompleted.setDate(todoListItem.getDateCompleted());
         // The stored fraction is scaled back to a percentage, for example 0.5 to 50.
         spinnerStatus.setValue((int) (todoListItem.getStatus() * 100));
         // Looks up the stored priority number in the priority list, then finds the combo entry
         // with the same number; if none matches, the first entry is selected.
         ToDoListPriority pri = ToDoListPriority.getPriorities().get(todoListItem.getPriority());
         int index = 0;
         for (int i = 0; i < cboPriority.getItemCount(); i++) {
            if (cboPriority.getItemAt(i).getPriority() == pri.getPriority()) {
               index = i;
            }
         }
         cboPriority.setSelectedIndex(index);
         // If there are notes attached to this item, fetch them.
         if (todoListItem.getId() != null) {
            LinkedList<ToDoNote> notes = SmokeUtils.getDB().toDoListItemNotesGetAll(todoListItem.getId());
            // Replaces the item's notes with the stored ones, so later notes are appended to the
            // full list.
            todoListItem.setNotes(notes);
            StringBuffer sb = new StringBuffer();
            for (ToDoNote note : notes) {
               sb.append(note.getNoteForDisplay());
               sb.append("\n\n");
            }
            txtNotes.setText(sb.toString());
         }
      }
      // Any access level other than 0 to 3 leaves every component's enabled state unchanged.
      if (accessLevel == 0 || accessLevel == 1) {
         // Enable everything.
         txtDescription.setEnabled(true);
         dateToBeCompletedBy.setEnabled(true);
         spinnerStatus.setEnabled(true);
         dateCompleted.setEnabled(true);
         txtNotes.setEnabled(true);
         btnAddNote.setEnabled(true);
         cboPriority.setEnabled(true);
         dateCreation.setEnabled(true);
      } else if (accessLevel == 2) {
         // Disable some things.
         txtDescription.setEnabled(false);
         dateToBeCompletedBy.setEnabled(false);
         spinnerStatus.setEnabled(true);
         dateCompleted.setEnabled(true);
         txtNotes.setEnabled(true);
         btnAddNote.setEnabled(true);
         cboPriority.setEnabled(false);
         dateCreation.setEnabled(false);
      } else if (accessLevel == 3) {
         // Disable everything.
         txtDescription.setEnabled(false);
         dateToBeCompletedBy.setEnabled(false);
         spinnerStatus.setEnabled(false);
         dateCompleted.setEnabled(false);
         txtNotes.setEnabled(false);
         btnAddNote.setEnabled(false);
         cboPriority.setEnabled(false);
         dateCreation.setEnabled(false);
      }
   }

   /**
    * @return The item.
    */
   public ToDoListItem getTodoListItem() {
      return todoListItem;
   }

   @Override
   public void datesWereChanged(int id, DateTime newDateTime) {
      switch (id) {
      case DATE_PANEL_COMPLETED_BY_ID:
         if (listenersAdded) {
            if ((todoListItem.getDateToBeCompletedBy() == null) || (todoListItem.getDateToBeCompletedBy().getMillis() != dateToBeCompletedBy.getDateTime().getMillis())) {

               // The date was changed. Adjust things accordingly.
               todoListItem.setDateToBeCompletedBy(dateToBeCompletedBy.getDateTime());
               saveNote("Date to be completed by was set to " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dateToBeCompletedBy.getDateTime().getMillis()) + ".");

            }
         }
         break;
      }
   }

   @Override
   public void close() {
      todoListItem = null;
      super.close();
   }
}
