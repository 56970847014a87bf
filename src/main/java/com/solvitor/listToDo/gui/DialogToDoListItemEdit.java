package com.solvitor.listToDo.gui;

import com.solvitor.listToDo.data.ToDoListItem;
import com.solvitor.listToDo.data.ToDoListPriority;
import com.solvitor.listToDo.data.ToDoNote;
import com.solvitor.smoke.pos.data.misc.listToDo.gui.DialogToDoAddNote;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLNFSettings;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;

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

public class DialogToDoListItemEdit extends SMoKEDialogWithEscape implements
		CallbackRefreshAfterDateChange  {

	private static final long serialVersionUID = 3268658388940407270L;
	/**
	 * The item being edited: never null after the constructor, but close() sets it to null, and
	 * callers treat a null from getTodoListItem as nothing saved.
	 */
	private ToDoListItem todoListItem = null;
	/**
	 * Read by setTodoListItem: 0 and 1 enable every field, 2 enables only status, completion date,
	 * notes and Add Note, 3 disables them all; any other value leaves the enabled states as the
	 * widgets were built.
	 */
	private int accessLevel = 3;
	/**
	 * Set at the end of addListeners; until then datesWereChanged ignores callbacks, so a date
	 * change fired while the stored dates are loaded logs no note.
	 */
	private boolean listenersAdded = false;
	private HBButton btnOk = new HBButton("OK");
	private HBButton btnAddNote = new HBButton("Add Note");
	private JTextArea txtDescription = new JTextArea();
	private JTextArea txtNotes = new JTextArea();
	private PanelDateComponent dateCreation = new PanelDateComponent("Creation", null, false, false, false);
	private PanelDateComponent dateToBeCompletedBy = new PanelDateComponent("To Be Completed By", null, false, false, false);
	/**
	 * Id given to the target-date panel; datesWereChanged reacts only to callbacks carrying it.
	 */
	private final static int DATE_PANEL_COMPLETED_BY_ID = 999;
	private PanelDateComponent dateCompleted = new PanelDateComponent("Date Completed", null, false, false, false);
	private JSpinner spinnerStatus = new JSpinner();
	private JComboBox<ToDoListPriority> cboPriority = new JComboBox<ToDoListPriority>();
	
	public DialogToDoListItemEdit(HBUser user, int accessLevel, ToDoListItem todoListItem, int todoListId) {
		super(user);
		this.accessLevel = accessLevel;
		
		this.todoListItem = todoListItem;
		if (this.todoListItem == null) {
			this.todoListItem = new ToDoListItem(todoListId);
		}

		
		// Order matters: setupGUI must run after buildGUI so the combo exists, and addListeners
		// runs last because setValue and setSelectedIndex during loading fire change and action
		// events that would otherwise log spurious status and priority notes.
		buildGUI();
		setupGUI();
		addListeners();
	}
	
	private void addListeners() {
		spinnerStatus.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				changedStatus();
			}
		});
		
		cboPriority.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changedPriority();
			}
		});
		listenersAdded = true;
	}

	private void buildGUI() {
		setTitle("To Do List Item");
		setBounds(100, 100, 1069, 704);
		getContentPane().setLayout(new BorderLayout());
		HBPanel panel = new HBPanel(new Object());
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(null);
		
		// BUTTON OK
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveTodoListItem();
			}
		});
		btnOk.setBounds(801, 589, 245, 75);
		panel.add(btnOk);
		// Pressing Enter in the dialog triggers the OK action, i.e. saveTodoListItem.
		rootPane.setDefaultButton(btnOk);
		
		HBButton btnCloseButton = new HBButton("Cancel");
		btnCloseButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCloseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCloseButton.setBounds(546, 589, 245, 75);
		panel.add(btnCloseButton);
		
		// DATE CREATION
		dateCreation.setAdjustable(false);
		dateCreation.setBounds(801, 11, 245, 60);
		panel.add(dateCreation);
		
		// DATE TO BE COMPLETED
		dateToBeCompletedBy.setBounds(20, 150, 341, 60);
		panel.add(dateToBeCompletedBy);
		dateToBeCompletedBy.setIdForDatePanel(DATE_PANEL_COMPLETED_BY_ID);
		// The panel reports edits back through datesWereChanged together with
		// DATE_PANEL_COMPLETED_BY_ID.
		dateToBeCompletedBy.setCallback(this);
		
		// STATUS PANEL
		HBPanel panel_1 = new HBPanel("Status", true);
		panel_1.setBounds(371, 150, 422, 116);
		panel.add(panel_1);
		panel_1.setLayout(null);
		spinnerStatus.setFont(new Font("Tahoma", Font.PLAIN, 60));
		spinnerStatus.setBounds(21, 23, 123, 75);
		panel_1.add(spinnerStatus);
		// Status is a percent from 0 to 100 in steps of 10; the next line makes the text field
		// read-only so only the arrows change it, and each step fires changedStatus.
		spinnerStatus.setModel(new SpinnerNumberModel(0, 0, 100, 10));
		((JSpinner.DefaultEditor) spinnerStatus.getEditor()).getTextField().setEditable(false);
		
		// DATE COMPLETED
		dateCompleted.setBounds(153, 30, 251, 57);
		panel_1.add(dateCompleted);
		dateCompleted.setAdjustable(false);
		
		HBPanel panel_2 = new HBPanel("Priority", true);
		panel_2.setLayout(null);
		panel_2.setBounds(801, 72, 245, 70);
		panel.add(panel_2);
		
		cboPriority.setBounds(10, 21, 225, 37);
		cboPriority.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 18));
		panel_2.add(cboPriority);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 20, 771, 122);
		panel.add(scrollPane);
		scrollPane.setViewportView(txtDescription);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(20, 277, 771, 303);
		panel.add(scrollPane_1);
		scrollPane_1.setViewportView(txtNotes);
		// Notes are never typed here; the area is only appended to by saveNote or filled from the
		// database.
		txtNotes.setEditable(false);
		
		HBLabel lblNotes = new HBLabel("Notes:");
		lblNotes.setBounds(20, 260, 147, 14);
		panel.add(lblNotes);
		
		
		// ADD NOTE BUTTON
		btnAddNote.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addNote();
			}
		});
		btnAddNote.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnAddNote.setBounds(801, 277, 245, 75);
		panel.add(btnAddNote);
		
	}
	
	protected void changedPriority() {
		// The logged text uses the priority's toString, the same text the combo shows.
		String note = "Priority changed to '" + cboPriority.getSelectedItem().toString() + "'.";
		saveNote(note);
	}

	/**
	 * Get note from the user, then add it to this item.
	 */
	protected void addNote() {
		DialogToDoAddNote d = new DialogToDoAddNote(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// A null result from the note dialog adds nothing.
		ToDoNote note = d.getNotes();
		if (note != null) {
			saveNote(note);
		}
	}

	/**
	 * Write a note to the todolist item when the status was changed.
	 */
	protected void changedStatus() {
		int i = (Integer) spinnerStatus.getValue();
		String note = "Status changed to " + i + "% complete.";
		// At 100 the completion date becomes now; below 100 an existing completion date is
		// cleared. Going from 100 to 90 logs "Status changed to 90% complete. Date completed is
		// cleared."
		if (i == 100) {
			
			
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
	 * Create a note.  
	 * @param note
	 */
	private void saveNote(String note) {
		// Wraps the text in a note stamped with the current user's id and the current time; the
		// first two arguments are left null.
		ToDoNote tdn = new ToDoNote(null, null, user.getId(), new DateTime(), note);
		saveNote(tdn);
	}
	
	/**
	 * Add note to the todolist item and show it in the notes area.
	 * @param tdn
	 */
	private void saveNote(ToDoNote tdn) {
		todoListItem.addNote(tdn);
		// The item holds the note in memory until the item is saved; the display text is appended
		// followed by a blank line, the same layout setTodoListItem uses for loaded notes.
		txtNotes.setText(txtNotes.getText() + tdn.getNoteForDisplay() + "\n\n");
	}
	/**
	 * Fill the combo box for priority.
	 */
	private void setupGUI() {
		// Priorities go in in getPriorities order, and this must precede setTodoListItem, whose
		// selection search scans these combo entries.
		for (ToDoListPriority p : ToDoListPriority.getPriorities()){
			cboPriority.addItem(p);;
		}
		setTodoListItem();
	}

	
	/**
	 * Save this TodoListItem to the db.
	 * Trap cases such as no description, and warn the user.
	 */
	protected void saveTodoListItem() {
		try {
			String description = txtDescription.getText();
			// Only an empty description is rejected; whitespace alone passes.
			if (description.length() <= 0) {
				throw new ExceptionSaveProblem("Must provide a description.");
			}
			int statusInt = (Integer) spinnerStatus.getValue();
			// Spinner percent becomes a fraction: 70 is stored as 0.7, and setTodoListItem
			// multiplies by 100 to reverse it.
			double status = (double)statusInt / 100;
			ToDoListPriority priority  = (ToDoListPriority) cboPriority.getSelectedItem();
			DateTime dateToBeCompletedByDT = dateToBeCompletedBy.getDateTime();
			if (null == dateToBeCompletedByDT) {
				throw new ExceptionSaveProblem("Must provide a date for desired completion.");
			}
			// The completion date may be null; it is copied as is.
			todoListItem.setDateCompleted(dateCompleted.getDateTime());
			todoListItem.setDateToBeCompletedBy(dateToBeCompletedByDT);
			todoListItem.setDescription(description);
			todoListItem.setStatus(status);
			// The item stores the priority's numeric value, not the combo object.
			todoListItem.setPriority(priority.getPriority());
			todoListItem.updateOrInsert(SmokeUtils.getDB());
			// The dialog is hidden only after a successful write; a validation failure shows its
			// message and leaves the dialog open with the item unchanged.
			this.setVisible(false);
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	
	/**
	 * Set this gui component from the todolistitem passed in (if it is passed in).  Also, set the enabled
	 * based on access level.  If there is no todolistitem, the description is cleared and the status
	 * is disabled.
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
			// The cast truncates, so a stored status of 0.35 shows as 35 even though the spinner
			// steps by 10.
			spinnerStatus.setValue((int)(todoListItem.getStatus() * 100));
			
			// The stored priority value is used as an index into getPriorities; the loop then
			// picks the combo entry with the same priority value, the last match winning and index
			// 0 used if none matches.
			ToDoListPriority pri = ToDoListPriority.getPriorities().get(todoListItem.getPriority());
			int index = 0;
			for (int i = 0; i < cboPriority.getItemCount(); i++) {
				if (cboPriority.getItemAt(i).getPriority() == pri.getPriority()) {
					index = i;
				}
			}
			cboPriority.setSelectedIndex(index);
				
			// Only an item with an id has notes in the database; they replace the item's note list
			// and the notes area text.
			if (todoListItem.getId() != null) {
				// read the notes for this item.
				LinkedList<ToDoNote> notes = SmokeUtils.getDB().toDoListItemNotesGetAll(todoListItem.getId());
				todoListItem.setNotes(notes);
				StringBuffer sb = new StringBuffer();
				for (ToDoNote note : notes) {
					sb.append(note.getNoteForDisplay());
					sb.append("\n\n");
				}
				txtNotes.setText(sb.toString());
			}
				
		}
		// access levels 0 and 1 allow full editing
		if (accessLevel == 0 || accessLevel == 1){
			
			txtDescription.setEnabled(true);
			dateToBeCompletedBy.setEnabled(true);
			spinnerStatus.setEnabled(true);
			dateCompleted.setEnabled(true);
			txtNotes.setEnabled(true);
			btnAddNote.setEnabled(true);
			cboPriority.setEnabled(true);
			dateCreation.setEnabled(true);
		} else if (accessLevel == 2) {
			// Level 2 may change status, completion date and notes, but not description, target
			// date, priority or creation date.
			txtDescription.setEnabled(false);
			dateToBeCompletedBy.setEnabled(false);
			spinnerStatus.setEnabled(true);
			dateCompleted.setEnabled(true);
			txtNotes.setEnabled(true);
			btnAddNote.setEnabled(true);
			cboPriority.setEnabled(false);
			dateCreation.setEnabled(false);
		} else if (accessLevel == 3) {
			// Level 3 disables every field and Add Note, so only Cancel and OK remain usable.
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
	 * Returns null once close() has run, e.g. after Cancel.
	 */
	public ToDoListItem getTodoListItem() {
		return todoListItem;
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// Logs a note only when the item had no target date or the panel's value differs from it
		// in milliseconds; the item's target date is updated at once, before OK.
		if (listenersAdded && id == DATE_PANEL_COMPLETED_BY_ID) {
			if ((todoListItem.getDateToBeCompletedBy() == null) || 
					(todoListItem.getDateToBeCompletedBy().getMillis() != dateToBeCompletedBy.getDateTime().getMillis())) {
				todoListItem.setDateToBeCompletedBy(dateToBeCompletedBy.getDateTime());
				saveNote("Date to be completed by was set to " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dateToBeCompletedBy.getDateTime().getMillis()) + ".");
			}
		}
	}
	
	@Override
	public void close() {
		// Cleared before closing so callers reading getTodoListItem see that nothing was saved.
		this.todoListItem = null;
		super.close();
	}
}
