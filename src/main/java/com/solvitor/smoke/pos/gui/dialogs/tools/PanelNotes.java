/*
 * Shows a read-only, word-wrapped notes area with an add button and an edit button, using absolute
 * pixel positions. Adding opens a text dialog, appends a signed, timestamped entry and saves the
 * whole text through the callback. Editing is a two-press toggle for admin users: the first press
 * unlocks the text, and the second locks it and saves it.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class PanelNotes extends HBPanel {
	private static final long serialVersionUID = -7438959189335809352L;
	private HBUser user = null;
	private CallbackNotes callback = null;
	private JTextArea txtNotes = new JTextArea();
	/**
	 * The label doubles as the mode flag shown to the user: "*" means locked, "Save" means
	 * editing.
	 */
	private HBButton editButton = new HBButton("*");
	
	public PanelNotes(CallbackNotes callback, HBUser user, String title) {
		super(title, true);
		this.callback = callback;
		this.user = user;
		this.buildGUI();
	}

	private void buildGUI() {
		// With no layout manager, every child needs explicit bounds or it will not appear.
		this.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 21, 417, 120);
		add(scrollPane);
		txtNotes.setWrapStyleWord(true);
		txtNotes.setLineWrap(true);
		txtNotes.setEditable(false);
		scrollPane.setViewportView(txtNotes);
		
		HBButton addButton = new HBButton("+");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notesAdd();
			}
		});
		
		addButton.setBounds(437, 21, 80, 55);
		add(addButton);

		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notesEdit();
			}
		});
		editButton.setBounds(437, 85, 80, 55);
		add(editButton);
	}
	
	protected void notesEdit() {
		// The text area's editable state holds the mode, so this press either saves or unlocks.
		if (this.txtNotes.isEditable()) {
			this.txtNotes.setEditable(false);
			editButton.setText("*");
			// Saves the full text, including any changes to earlier entries.
			callback.saveText(this.txtNotes.getText());
		} else {
			if (SystemAccess.userIsAdminUser(user)) {
				this.txtNotes.setEditable(true);
				editButton.setText("Save");
			} else {
				JOptionPane.showMessageDialog(this, "Sorry, only Admin Users can edit the notes of a transaction.");	
			}
		}
	}

	protected void notesAdd() {
		DialogTextInput dialog = new DialogTextInput(user,
				"Transaction Notes", "What notes would you like to add?", "");
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		
		String notes = dialog.getText();
		// Null or blank input adds nothing and triggers no save.
		if (notes != null) {
			notes = notes.trim();
			if (notes.length() > 0) {
				//clean up and handle note saving
				notes = user.getName() + " @ " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(System.currentTimeMillis()) + "\n" +
						notes + "\n" + 
						"=-=-=-=-=-=-=-=-=-=-=" + "\n\n";
				
				String currentNotes = txtNotes.getText();
				// New entries are always appended after the existing text, never inserted.
				txtNotes.setText(currentNotes + notes);
				callback.saveText(this.txtNotes.getText());
			}
		}
	}

	public String getNotes() {
		return this.txtNotes.getText();
	}

	/**
	 * Replaces the text without calling the callback, so loading notes does not save them.
	 */
	public void setNotes(String notes) {
		this.txtNotes.setText(notes);
	}
}
