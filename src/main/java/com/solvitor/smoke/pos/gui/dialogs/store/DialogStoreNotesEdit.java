/*
 * Edits one store note, or creates one when given null, in a dialog with a title field, a group
 * combo box and a free-text area. The constructor builds the widgets, applies the edit permission,
 * then fills the combo with every group from the database and the fields from the note.
 * saveStoreNote copies the fields onto the note, writes it with updateOrInsert and hides the
 * dialog. getStoreNotes returns the note only after such a save, so a caller sees null when the
 * dialog was closed without saving.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.store.notes.StoreNotes;
import com.solvitor.smoke.pos.data.store.notes.StoreNotesGroup;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogStoreNotesEdit extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 1063562865948179301L;

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Null only until loadStoreNotes runs in the constructor and replaces it with a blank note, so
	 * saveStoreNote always has an object to write to.
	 */
	private StoreNotes storeNotes = null;
	// Set once the note has been written to the database.
	private boolean saved = false;

	private HBPanel contentPane;
	private HBButton btnClose;
	private HBButton btnSave = new HBButton("Save");
	private HBTextField txtTitle;
	private JComboBox<StoreNotesGroup> cboGroup = new JComboBox<StoreNotesGroup>();
	private JTextArea txtNotes = new JTextArea();

	public DialogStoreNotesEdit(HBUser user, StoreNotes storeNotes) {
		super(user);
		this.storeNotes = storeNotes;
		buildGUI();
		setupGUI();
		loadStoreNotes();

	}

	/**
	 * Only AC_STORE_NOTES_EDIT is checked. It therefore also decides whether a new note opened
	 * from the add button can be saved, since the Save button is hidden without it.
	 */
	private void setupGUI() {
		boolean allowToEdit = SystemAccess.allowed(AC.AC_STORE_NOTES_EDIT, user).isTrue();
		txtTitle.setEditable(allowToEdit);
		cboGroup.setEnabled(allowToEdit);
		txtNotes.setEditable(allowToEdit);
		btnSave.setVisible(allowToEdit);

	}

	private void buildGUI() {
		setTitle("Store Note");
		setBounds(0, 0, 1900, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnClose.setBounds(1392, 838, 231, 108);
		contentPane.add(btnClose);

		JMenuItem menuToggle = new JMenuItem("Toggle Access - NOT IMPLEMENTED YET");
		menuToggle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				LOGGER.info(((JMenuItem) e.getSource()).getX() + " " + ((JMenuItem) e.getSource()).getY());

			}
		});

		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				saveStoreNote();
			}

		});
		btnSave.setBounds(1636, 838, 231, 108);
		contentPane.add(btnSave);

		HBLabel lblTitle = new HBLabel("Title:");
		lblTitle.setFontSize(25);
		lblTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTitle.setBounds(10, 21, 83, 42);
		contentPane.add(lblTitle);

		txtTitle = new HBTextField("Name", 1, true, true);
		txtTitle.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtTitle.setBounds(103, 21, 973, 42);
		contentPane.add(txtTitle);
		txtTitle.setColumns(10);

		cboGroup.setBounds(1333, 21, 534, 42);
		contentPane.add(cboGroup);

		HBLabel label = new HBLabel("Group:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFontSize(25);
		label.setBounds(1240, 21, 83, 42);
		contentPane.add(label);

		JScrollPane spNotes = new JScrollPane();
		spNotes.setBounds(21, 91, 1846, 736);
		contentPane.add(spNotes);

		txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 20));
		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		spNotes.setViewportView(txtNotes);

	}

	/**
	 * Needs a selected group. With an empty combo the selected index is -1, and the user is only
	 * told to pick a group.
	 */
	protected void saveStoreNote() {

		if (cboGroup.getSelectedIndex() > -1) {
			// If any step in this block throws ExceptionSaveProblem, its message is shown and the
			// dialog stays open with saved still false.
			try {
				String title = txtTitle.validateString();
				storeNotes.setTitle(title);
				storeNotes.setNotes(txtNotes.getText());
				StoreNotesGroup sng = cboGroup.getItemAt(cboGroup.getSelectedIndex());
				storeNotes.setStoreNotesGroupId(sng.getId());
				storeNotes.updateOrInsert(SmokeUtils.getDB());
				// saved is set only after updateOrInsert returns, so getStoreNotes never hands
				// back a note that failed to write.
				saved = true;
				setVisible(false);
			} catch (ExceptionSaveProblem ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}

		} else {
			JOptionPane.showMessageDialog(this, "Select an group.");
		}
	}

	/**
	 * Callers read this once setVisible(true) returns and treat null as cancelled.
	 */
	public StoreNotes getStoreNotes() {
		return saved ? storeNotes : null;
	}

	private void loadStoreNotes() {
		LinkedHashMap<Integer, StoreNotesGroup> groups = SmokeUtils.getDB().storeNotesGroupGet();
		for (StoreNotesGroup sng : groups.values()) {
			cboGroup.addItem(sng);
		}
		Integer indexToSelect = null;

		if (storeNotes != null) {
			txtTitle.setText(storeNotes.getTitle());
			txtNotes.setText(storeNotes.getNotes());
			// Compares ids with equals, so matching Integer values are found even when they are
			// not the same object. The last matching index wins.
			for (int i = 0; i < cboGroup.getItemCount(); i++) {
				if (cboGroup.getItemAt(i).getId().equals(storeNotes.getStoreNotesGroupId())) {
					indexToSelect = i;
				}
			}
		} else {
			// A new note starts with all five constructor values null. saveStoreNote fills in
			// title, notes and group before it is written.
			storeNotes = new StoreNotes(null, null, null, null, null);
		}

		// For groups with ids 3, 7 and 9, a note in group 7 selects index 1. A new note, or one
		// whose group is not listed, falls back to index 0. With no groups, nothing is selected.
		if (indexToSelect != null) {
			cboGroup.setSelectedIndex(indexToSelect);
		} else if (cboGroup.getItemCount() > 0) {
			cboGroup.setSelectedIndex(0);
		}

	}

}
