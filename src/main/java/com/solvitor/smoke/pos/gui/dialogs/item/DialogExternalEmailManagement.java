/*
 * Shows the external emails returned by the local database in a table and lets the user add, edit
 * and delete them. The table reports selection and clicks through the CallbackHBTable methods,
 * which enable the edit and remove buttons and open the editor on a double-click. Add and edit
 * both open DialogExternalEmailEdit. After an add the whole list is reloaded, and after an edit
 * only the selected row is replaced, and only when the editor returns an object. Remove asks for
 * confirmation, deletes the database row by id and drops the table row without reloading.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.messaging.ExternalEmail;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogExternalEmailManagement extends SMoKEDialogWithEscape
		implements CallbackHBTable {

	private static final Logger LOGGER = LogManager.getLogger();

	//	BEGIN VARIABLE DECLARATION
	private static final long serialVersionUID = -7438704162414790997L;
	//	DATABASE CONNECTION
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	//	GUI & CONTROLS

	private HBTable table = null;
	/**
	 * Remove and edit start disabled and are switched on by doSomethingWhenTableIsSelected only
	 * while a row is selected.
	 */
	private HBButton btnRemove = new HBButton("-");
	private HBButton btnEdit = new HBButton("*");
	//	END VARIABLE DECLARATION

	public DialogExternalEmailManagement(HBUser user) {
		super(user);
		setTitle("External Emails");
		setBounds(100, 100, 1336, 776);
		final HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		final HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(1106, 660, 200, 60);
		contentPane.add(btnClose);

		final JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(24, 25, 1072, 695);
		contentPane.add(scrollPane_3);

		// Passing this dialog as the callback routes the table's selection and click events to the
		// doSomething methods below.
		HBTableMetaData data =
			ExternalEmail.getMetaData(user, this, ExternalEmail.MDI_BASIC);
		table = new HBTable(data);
		scrollPane_3.setViewportView(table);

		final HBButton btnAdd = new HBButton("+");
		btnAdd.setFontSize(35);
		btnAdd.setBounds(1106, 25, 60, 60);
		contentPane.add(btnAdd);

		btnRemove.setFontSize(35);
		btnRemove.setBounds(1246, 25, 60, 60);
		contentPane.add(btnRemove);
		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				externalEmailRemove();
			}
		});
		btnRemove.setEnabled(false);

		btnEdit.setVerticalAlignment(SwingConstants.BOTTOM);
		btnEdit.setFontSize(35);
		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				externalEmailEdit();
			}
		});
		btnEdit.setEnabled(false);
		btnEdit.setBounds(1176, 25, 60, 60);
		contentPane.add(btnEdit);
		btnAdd.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				externalEmailNew();
			}
		});

		// Runs after the table exists, because refresh clears the table and fills it.
		refresh();
	}

	/**
	 * Opens the editor on the selected row and reads its result as soon as setVisible returns.
	 */
	protected void externalEmailEdit() {
		HBObject hbo = table.getSelectedObject();
		if (null == hbo) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			ExternalEmail e = (ExternalEmail) hbo;
			DialogExternalEmailEdit d = new DialogExternalEmailEdit(user, e);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			e = d.getExternalEmail();
			// Only a non-null result from the editor replaces the selected row; otherwise the
			// table keeps the old object.
			if (null != e) {
				table.updateSelectedRow(e);
			}
		}
	}

	protected void externalEmailRemove() {
		HBObject hbo = table.getSelectedObject();
		if (null == hbo) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			ExternalEmail e = (ExternalEmail) hbo;
			int fb = JOptionPane.showConfirmDialog(this,
				"Are you sure you want to remove this email?", "Remove",
				JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				// The id is concatenated into the SQL text. The database row is deleted first, and
				// then only the selected table row is removed, so the rest of the table is not
				// reloaded.
				db.executeUpdateOrDelete(
					"delete from externalemail where id = " + e.getId());
				table.removeSelectedRow();
			}
		}
	}

	/**
	 * The editor's result is not read here, so the whole list is reloaded after it closes, whether
	 * or not an email was added.
	 */
	protected void externalEmailNew() {
		DialogExternalEmailEdit d = new DialogExternalEmailEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		refresh();
	}

	private void refresh() {
		// Clearing first keeps repeated calls from duplicating rows; rows are then added in the
		// order the database call returns them.
		table.clear();
		LinkedList<ExternalEmail> ees = db.getExternalEmail(null, null, false);
		for (ExternalEmail e : ees) {
			table.addRow(e);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// A null selectedObject, as when the selection is cleared, disables both buttons together.
		btnEdit.setEnabled(null != selectedObject);
		btnRemove.setEnabled(null != selectedObject);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click on an empty area does nothing; on a row it goes through the same path as
		// the edit button.
		if (null != selectedObject) {
			externalEmailEdit();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
