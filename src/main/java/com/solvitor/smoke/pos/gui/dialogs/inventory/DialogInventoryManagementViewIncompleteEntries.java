/*
 * Lists a caller-supplied set of inventory entries in a read-only table inside a titled dialog.
 * The constructor builds the table from InventoryEntry's basic metadata with this dialog as
 * callback, then adds one row per entry. All four table callbacks are empty, so selecting,
 * clicking, double-clicking or dragging rows does nothing.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogInventoryManagementViewIncompleteEntries extends SMoKEDialogWithEscape implements CallbackHBTable{

	private static final long serialVersionUID = 7613303496945330350L;
	private final JScrollPane scrollPane = new JScrollPane();
	private final HBTable table;
	
	/**
	 * The title embeds the caller's type and the entry count, so type "Missing" with 3 entries
	 * gives "Missing Inventory Entries [3]"; an empty list opens with count 0.
	 */
	public DialogInventoryManagementViewIncompleteEntries(HBUser user, String type, ArrayList<InventoryEntry> entries){
		super(user);
		setTitle(type + " Inventory Entries [" +  entries.size() + "]");
		setBounds(100, 100, 745, 390);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		// The table must exist with this dialog as its callback before rows are added in the loop
		// below.
		table = new HBTable(InventoryEntry.getMetaData(user, this, InventoryEntry.MDI_BASIC));
		scrollPane.setViewportView(table);
		for(InventoryEntry ir : entries){
			table.addRow(ir);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,ListSelectionEvent event, HBObject selectedObject, HBObject selectedObject2) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable tble, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

}
