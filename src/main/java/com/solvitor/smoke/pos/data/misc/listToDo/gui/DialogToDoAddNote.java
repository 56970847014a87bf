/*
 * Collects one to-do note in a modal dialog. The caller shows the dialog, which blocks until it is
 * hidden, and then reads getNotes. Add builds the note and hides the dialog, while Cancel closes
 * it and leaves the note null. All widgets use fixed bounds on a null layout, so they do not move
 * when the dialog is resized.
 */
package com.solvitor.smoke.pos.data.misc.listToDo.gui;

import com.solvitor.listToDo.data.ToDoNote;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

/**
 * Takes one note for a to-do item. getNotes returns it, by the user and timed now, or null if the
 * dialog was closed without a non-blank entry.
 */
public class DialogToDoAddNote extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 5127748403384542206L;
	private JTextPane txtNotes = new JTextPane();
	/**
	 * Stays null until save accepts a non-blank entry.
	 */
	private ToDoNote note = null;

	public DialogToDoAddNote(HBUser user) {
		super(user);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Add Note");
		setModal(true);
		setBounds(100, 100, 908, 503);
		getContentPane().setLayout(new BorderLayout());

		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(null);

		JButton btnOk = new JButton("Add");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnOk.setBounds(765, 397, 124, 65);
		panel.add(btnOk);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(631, 397, 124, 65);
		panel.add(btnCancel);

		JLabel lblUser = new JLabel(user == null ? "" : user.getName());
		lblUser.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblUser.setHorizontalAlignment(SwingConstants.LEFT);
		lblUser.setBounds(10, 11, 879, 25);
		panel.add(lblUser);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 47, 879, 339);
		panel.add(scrollPane);
		scrollPane.setViewportView(txtNotes);
		txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 14));
	}

	/**
	 * Blank text leaves the dialog open; otherwise it is hidden so the caller can read getNotes.
	 */
	protected void save() {
		// The trimmed text is both what is checked and what is stored, so leading and trailing
		// blanks are dropped.
		String text = txtNotes.getText().trim();
		if (text.length() > 0) {
			// Stamped with the time Add is pressed and the id of the dialog's user.
			note = new ToDoNote(null, null, user.getId(), new DateTime(), text);
			// Hiding ends the modal show, so the caller resumes and can still read the note
			// through getNotes.
			setVisible(false);
		}
	}

	public ToDoNote getNotes() {
		return note;
	}
}
