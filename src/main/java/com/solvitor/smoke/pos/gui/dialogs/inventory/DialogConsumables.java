/*
 * Lists consumable inventory records in a table and lets the user add, edit or remove them. Add
 * and edit open a DialogConsumableInventorySetup, and remove asks for confirmation before deleting
 * by id. After each of these calls, and whenever the "Active Only" box is toggled, the whole table
 * is reloaded from the database. The table's selection callback turns the edit and remove buttons
 * on or off. When constructed with a null user, neither the table nor the database handle is
 * created.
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

public class DialogConsumables extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = 8215874448237912382L;
	/**
	 * Set in setupGUI only when a user exists. updateTable and remove depend on it.
	 */
	private DatabaseAccessLocal db = null;

	private HBPanel contentPane;
	private HBTable table;
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Active Only");
	private HBButton btnEdit = new HBButton("*"); 
	private HBButton btnRemove = new HBButton("-");
	private HBButton btnAdd = new HBButton("+");

	/**
	 * Create the dialog.
	 */
	public DialogConsumables(final HBUser user) {
		super(user);
		buildGUI();
		// Skipped when user is null, because buildGUI also does not create the table in that case.
		if(user != null){
			setupGUI();
		}
	}

	private void setupGUI() {
		db = SmokeUtils.getDB();
		updateTable();
	}


	private void buildGUI() {
		setTitle("Consumable Item Inventory");
		setBounds(100, 100, 1444, 689);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		final HBButton btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(1304, 531, 113, 113);
		contentPane.add(btnCancel);
		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(16, 49, 1278, 595);
		contentPane.add(scrollPane);
		if(user != null){
			// The table's metadata is given this dialog as its callback, so selection and
			// drag-and-drop events arrive in the methods at the bottom.
			table = new HBTable(ConsumableInventory.getMetaData(user, this, ConsumableInventory.MDI_BASIC));
			table.setFillsViewportHeight(true);
			scrollPane.setViewportView(table);
		}
		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				consumableInventoryEdit();
			}
		});
		btnEdit.setBounds(1304, 173, 113, 113);
		contentPane.add(btnEdit);
		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				consumableInventoryRemove();
			}
		});

		btnRemove.setBounds(1304, 297, 113, 113);
		contentPane.add(btnRemove);
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				consumableInventoryAdd();
			}
		});
		btnAdd.setBounds(1304, 49, 113, 113);
		contentPane.add(btnAdd);
		chckbxActiveOnly.setSelected(true);
		chckbxActiveOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateTable();
			}
		});
		chckbxActiveOnly.setBounds(14, 17, 113, 25);
		contentPane.add(chckbxActiveOnly);
	}


	protected void consumableInventoryAdd() {
		final DialogConsumableInventorySetup d = new DialogConsumableInventorySetup(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		updateTable();
	}


	protected void consumableInventoryRemove() {
		// A negative selected row means nothing is selected. The message is shown instead of
		// reading a row.
		if(table.getSelectedRow() < 0){
			JOptionPane.showMessageDialog(this, "Please select a discount to edit.", "No discount is selected.", JOptionPane.PLAIN_MESSAGE);
		}else{
			// Column 0 of the model holds the ConsumableInventory object itself, not a display
			// value.
			final ConsumableInventory ci = (ConsumableInventory) table.getModel().getValueAt(table.getSelectedRow(), 0);
			final int confirmResult = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this?");
			if(confirmResult == JOptionPane.YES_OPTION){
				// Deletes only after the user chooses Yes. No or cancel leaves the table
				// untouched.
				db.removeConsumableInventory(ci.getId());
				updateTable();
			}
		}
	}


	protected void consumableInventoryEdit() {
		if(table.getSelectedRow() < 0){
			JOptionPane.showMessageDialog(this, "Please select an inventory item to edit.", "No inventory item is selected.", JOptionPane.PLAIN_MESSAGE);
		}else{
			final ConsumableInventory ci = (ConsumableInventory) table.getModel().getValueAt(table.getSelectedRow(), 0);
			final DialogConsumableInventorySetup d = new DialogConsumableInventorySetup(user, ci);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// Reloads once the setup dialog's setVisible call returns, so edits made there are
			// shown.
			updateTable();
		}
	}

	/**
	 * Close the dialog.
	 */
	@Override
	protected void close() {
		this.setVisible(false);
	}


	private void updateTable() {
		// The checkbox chooses between active records only and all records. Rows are cleared and
		// re-added in the set's iteration order.
		final LinkedHashSet<ConsumableInventory> consumables = db.getConsumableInventory(chckbxActiveOnly.isSelected(), false);
		table.clear();
		for(final ConsumableInventory consumable : consumables){
			table.addRow(consumable);
		}
	}

	@Override 
	public void doSomethingWhenTableIsSelected(final HBTable table, final ListSelectionEvent event, final HBObject selectedObject, final HBObject selectedCellObject) {
		// Edit and remove work on a selected row, so they are enabled exactly when the selection
		// holds an object.
		btnEdit.setEnabled((selectedObject != null));
		btnRemove.setEnabled((selectedObject != null));
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
		//nothing here	
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
		//nothing here
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(final HBTable table) {
		// Finishing a drag-and-drop on the table opens the edit dialog for the selected row.
		this.consumableInventoryEdit();
	}

	
}
