/*
 * Lists consumable inventories and lets the user pick one to count. The first fill uses the set
 * passed in. Later refreshes, from toggling the checkbox or after an inventory dialog, query the
 * database, with the checkbox choosing whether only those due today are shown. Do Inventory opens
 * DialogConsumablesDoInventory for the selected row and then reloads the list.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.ConsumableInventory;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogConsumablesDueToday extends SMoKEDialogWithEscape
		implements CallbackHBTable {
	private static final long serialVersionUID = 8803592785096868678L;
	private HBPanel contentPane;
	private HBTable table;
	/**
	 * Starts selected, but the initial rows come from the caller and are not re-filtered by this
	 * box until the first refresh.
	 */
	private HBCheckBox chckbxOnlyShowThose = new HBCheckBox("Only show those due today");

	/**
	 * Create the dialog.
	 */
	public DialogConsumablesDueToday(HBUser user, LinkedHashSet<ConsumableInventory> consumableInventory) {
		super(user);
		setTitle("Consumable Item Inventory Due Today");
		setBounds(100, 100, 614, 412);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(144, 263, 214, 96);
		contentPane.add(btnCancel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(28, 45, 556, 205);
		contentPane.add(scrollPane);
		table = new HBTable(ConsumableInventory.getMetaData(user, this, ConsumableInventory.MDI_DUE_TODAY));
		scrollPane.setViewportView(table);
		
		HBButton btnSave = new HBButton("Do Inventory");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				doInventory();
			}
		});
		btnSave.setBounds(370, 263, 214, 96);
		contentPane.add(btnSave);
		// Any toggle drops the caller's set and reloads from the database.
		this.chckbxOnlyShowThose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateTable(null);
			}
		});
		this.chckbxOnlyShowThose.setBounds(383, 15, 201, 23);
		this.chckbxOnlyShowThose.setSelected(true);
		contentPane.add(this.chckbxOnlyShowThose);
		updateTable(consumableInventory);
	}

	/**
	 * Rows are ConsumableInventory objects added by updateTable, so the cast holds for any
	 * selection. With nothing selected, only a message is shown. The reload runs once setVisible
	 * returns on the child dialog.
	 */
	protected void doInventory() {
		HBObject hbo = table.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			ConsumableInventory ci = (ConsumableInventory) hbo;
			DialogConsumablesDoInventory d = new DialogConsumablesDoInventory(user, ci);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			updateTable(null);
		}
	}

	@Override
	protected void close() {
		setVisible(false);
	}

	/**
	 * A null argument means reload: the database is asked with true and the checkbox state. A
	 * non-null set is shown as given. Either way all rows are cleared first and then re-added in
	 * the set's insertion order.
	 */
	private void updateTable(LinkedHashSet<ConsumableInventory> consumableInventories) {
		if(null == consumableInventories) {
			DatabaseAccessLocal db = SmokeUtils.getDB();
			consumableInventories = db.getConsumableInventory(true, this.chckbxOnlyShowThose.isSelected());
		}
		table.clear();
		for(ConsumableInventory ci : consumableInventories) {
			table.addRow(ci);
		}
	}

	/**
	 * Table events are not used; doInventory reads only the current selection.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
