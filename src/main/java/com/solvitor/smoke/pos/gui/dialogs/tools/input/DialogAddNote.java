/*
 * Collects a free-text note in a modal dialog and stamps it with the current time, the user's name
 * and the user's store. The Add button calls save, which formats the trimmed text through
 * formatNote and hides the dialog. A caller shows the dialog and then reads getNotes, which holds
 * the stamped note or null when nothing was added.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.store.Store;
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

public class DialogAddNote extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -5649288751094733362L;
	private JTextPane txtNotes = new JTextPane();
	private JLabel lblReportedBy = new JLabel();
	/**
	 * Only save assigns this field, so it stays null unless Add was pressed with non-blank text;
	 * callers treat null as "no note".
	 */
	private String note = null;

	public DialogAddNote(HBUser user) {
		super(user);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Add Notes");
		setModal(true);
		setBounds(100, 100, 908, 503);
		getContentPane().setLayout(new BorderLayout());
		{
			JPanel panel = new JPanel();
			getContentPane().add(panel, BorderLayout.CENTER);
			// With a null layout, nothing is positioned automatically, so every component below
			// needs explicit setBounds to appear.
			panel.setLayout(null);

			{
				JButton btnOk = new JButton("Add");
				btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
				btnOk.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						save();
					}
				});
				btnOk.setBounds(765, 397, 124, 65);
				panel.add(btnOk);
				// Registers Add as the root pane's default button.
				rootPane.setDefaultButton(btnOk);
			}

			{
				JButton btnCancel = new JButton("Cancel");
				btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
				btnCancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						close();
					}
				});
				btnCancel.setBounds(631, 397, 124, 65);
				panel.add(btnCancel);
			}

			lblReportedBy.setFont(new Font("Tahoma", Font.PLAIN, 20));
			lblReportedBy.setVerticalAlignment(SwingConstants.TOP);
			lblReportedBy.setHorizontalAlignment(SwingConstants.LEFT);
			lblReportedBy.setBounds(10, 11, 879, 25);
			// The user passed to the constructor must be non-null because its name is read here,
			// unlike formatNote, which accepts null.
			lblReportedBy.setText(user.getName());
			panel.add(lblReportedBy);

			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(10, 47, 879, 339);
			panel.add(scrollPane);

			scrollPane.setViewportView(txtNotes);
			txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 11));
			txtNotes.setText((String) null);
		}
	}

	/**
	 * Builds three lines: timestamp, then "name @ store", then the note text as given. For
	 * example, user "Ann" at store "Main" typing "Late delivery" gives "<timestamp>\nAnn @
	 * Main\nLate delivery"; a null user gives "User Unknown @ Unknown Store" on the second line.
	 */
	public static String formatNote(HBUser user, String note) {
		String s = "";
		s += Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE
				.format(System.currentTimeMillis());
		s += "\n";
		// The store is looked up only when a user exists, so a null user always also reports an
		// unknown store.
		Store store = null;
		if (user != null) {
			s += user.getName();
			store = SmokeUtils.getStore(user.getStoreId());
		} else {
			s += "User Unknown";
		}
		if (store != null) {
			s += " @ " + store.getName();
		} else {
			s += " @ Unknown Store";
		}
		s += "\n";
		s += note;
		return s;
	}

	/**
	 * Blank or whitespace-only text trims to empty, so the dialog stays open with no message and
	 * the note stays null.
	 */
	protected void save() {
		final String noteString = this.txtNotes.getText().trim();
		if (noteString.length() > 0) { // only add a note, if there was a note to add
			this.note = formatNote(this.user, noteString);
			// Hiding the modal dialog returns control to the code that showed it, which can then
			// call getNotes.
			this.setVisible(false);
		}
	}

	public String getNotes() {
		return this.note;
	}

}
