/*
 * Lists every custom rounding profile from the local database in a table and lets the user add,
 * edit or remove them with the buttons beside it. Add and edit open the profile edit dialog and
 * read its result once setVisible returns. When a profile comes back, load rebuilds the whole
 * table from the database and reselects that profile by id. Remove deletes in the database and
 * drops the selected row without a reload. The table gets this dialog as its callback, but all
 * four callback handlers here are empty.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.CustomRoundingProfile;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogCustomRoundingProfileViewer extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 4643727524726231321L;

	/**
	 * Built in the constructor before load is called; the add, edit and remove methods all work
	 * through it.
	 */
	private HBTable table;

	public DialogCustomRoundingProfileViewer(HBUser user) {
		super(user);
		setTitle("Custom Rounding Profile");
		setBounds(1, 1, 1280, 1000);
		HBPanel contentPane = new HBPanel(new Object());
		// A null layout means every component is placed by the absolute setBounds values below.
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(20, 882, 1141, 67);
		contentPane.add(btnClose);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 21, 1141, 850);
		contentPane.add(scrollPane);

		// This dialog is passed as the table's callback, so the empty handlers at the bottom are
		// the ones that receive its events.
		HBTableMetaData data = CustomRoundingProfile.getTableMetaData(user, this, CustomRoundingProfile.MDI_BASIC);
		table = new HBTable(data);
		scrollPane.setViewportView(table);

		HBButton btnAdd = new HBButton("+");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				customRoundingProfileAdd();
			}
		});
		btnAdd.setFont(new Font("Tahoma", Font.PLAIN, 32));
		btnAdd.setBounds(1171, 21, 77, 67);
		contentPane.add(btnAdd);

		HBButton btnEdit = new HBButton("*");
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				customRoundingProfileEdit();
			}
		});
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 32));
		btnEdit.setBounds(1171, 99, 77, 67);
		contentPane.add(btnEdit);

		HBButton btnRemove = new HBButton("-");
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				customRoundingProfileRemove();
			}
		});
		btnRemove.setFont(new Font("Tahoma", Font.PLAIN, 32));
		btnRemove.setBounds(1171, 177, 77, 67);
		contentPane.add(btnRemove);

		// Must run after the table exists; with a null id the first row, index 0, is selected.
		load(null);
	}

	/**
	 * System profiles are refused with a message. Any other selected profile is deleted from the
	 * database only after a Yes answer, and then only its row is removed, without reloading the
	 * list.
	 */
	protected void customRoundingProfileRemove() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			CustomRoundingProfile crp = (CustomRoundingProfile) hbo;
			if (crp.isSystem()) {
				JOptionPane.showMessageDialog(this, "This is a default system profile and cannot be deleted.");
			} else {
				int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this profile?", "Delete?", JOptionPane.YES_NO_OPTION);
				if (fb == JOptionPane.YES_OPTION) {
					crp.delete(SmokeUtils.getDB());
					table.removeSelectedRow();
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	protected void customRoundingProfileEdit() {
		int row = table.getSelectedRow();
		// getSelectedRow gives -1 when nothing is selected, which falls through to the warning.
		if (row > -1) {
			CustomRoundingProfile crp = (CustomRoundingProfile) table.getObject(row);
			DialogCustomRoundingProfileEdit d = new DialogCustomRoundingProfileEdit(user, crp);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// A null result means the edit dialog returned no profile, so the table is left as it
			// is.
			CustomRoundingProfile crpEdited = d.getCustomRoundingProfile();
			if (crpEdited != null) {
				load(crpEdited.getId());
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	protected void customRoundingProfileAdd() {
		// Passing null as the profile opens the edit dialog for a new one.
		DialogCustomRoundingProfileEdit d = new DialogCustomRoundingProfileEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		CustomRoundingProfile crpCreated = d.getCustomRoundingProfile();
		if (crpCreated != null) {
			load(crpCreated.getId());
		}

	}

	/**
	 * Clears and refills the table in the map's iteration order, counting positions to find
	 * idToSelect. Example: profiles with ids 3, 7 and 9 and an idToSelect of 7 give select 1. A
	 * null id, or one not found, leaves select at 0.
	 */
	private void load(Integer idToSelect) {
		table.clear();
		LinkedHashMap<Integer, CustomRoundingProfile> crps = SmokeUtils.getDB().customRoundingProfileGetAll();
		int select = 0;
		int i = 0;
		for (CustomRoundingProfile crp : crps.values()) {
			table.addRow(crp);
			if (idToSelect != null && crp.getId().equals(idToSelect)) {
				select = i;
			}
			i++;
		}
		Utils.selectRow(table, select);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
}
