/*
 * Swing dialog that lists item reorder alerts from the local database in a table, filtered by an
 * optional item and by the "Show Active Only" checkbox. Each filter change (checkbox toggle, Set
 * Item, Clear Item) goes through load, which clears the table, fetches the matching alerts again
 * and recomputes which buttons are enabled. Add and edit open DialogItemReorderAlertEditor and
 * read its result once setVisible returns. A non-null result is added to the table, or replaces a
 * row in it, without reloading. The table calls back through the CallbackHBTable methods:
 * selection changes refresh the buttons and a double-click starts an edit.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemReorderAlert;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

public class DialogItemReorderAlerts extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 7642307012332293028L;

	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	/**
	 * Current item filter; null means alerts for all items are listed.
	 */
	private HBItem item = null;
	/**
	 * Brand of the most recently used item, passed to DialogFindItem to seed its search. Clear
	 * Item does not reset it, so the finder still reopens on that brand afterwards.
	 */
	private Integer lastBrand = null;
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Built in the constructor before the first load; load, updateButtons and every button handler
	 * dereference it.
	 */
	private HBTable table = null;
	private HBButton btnLineAdd = new HBButton("+");
	private HBButton btnLineRemove = new HBButton("-");
	private HBButton btnAccessLevelEdit = new HBButton("*");
	private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show Active Only");
	private final HBLabel lblItemFilt = new HBLabel("Item Filter: ");
	
	/**
	 * Create the dialog.
	 */
	public DialogItemReorderAlerts (HBUser user, HBItem item) {
		super(user);
		this.item = item;
		if(item != null) {
			this.lastBrand = item.getBrandId();
		}
		setTitle("Item Reorder Alerts");
		setBounds(0, 0, 1800, 595);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout, so every child below is placed only by its setBounds rectangle.
		contentPanel.setLayout(null);
		
		{
			HBButton btnClose = new HBButton("Close");
			btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			btnClose.setActionCommand("OK");
			btnClose.setBounds(1496, 481, 204, 74);
			contentPanel.add(btnClose);
		}
		{
			JScrollPane spAccess = new JScrollPane();
			spAccess.setBounds(20, 53, 1680, 417);
			contentPanel.add(spAccess);
		
			// Passing this registers the dialog as the table's callback target; the MDI_BASIC
			// index is checked again in doSomethingWhenTableIsSelected.
			HBTableMetaData data = ItemReorderAlert.getMetaData (user, this, ItemReorderAlert.MDI_BASIC);
			
			table = new HBTable (data);
			spAccess.setViewportView (table);
		}
		{
			btnLineAdd.setFontSize(40);
			btnLineAdd.setBounds(1710, 53, 74, 74);
			contentPanel.add(btnLineAdd);
			
		}
		{
			btnAccessLevelEdit.setFontSize(40);
			btnAccessLevelEdit.setBounds(1710, 138, 74, 74);
			contentPanel.add(btnAccessLevelEdit);
		}
		{
			btnLineRemove.setFontSize(40);
			btnLineRemove.setBounds(1710, 223, 74, 74);
			contentPanel.add(btnLineRemove);
		}
		{
			chckbxShowActiveOnly.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					load();
				}
			});
			chckbxShowActiveOnly.setBounds(20, 473, 204, 23);
			contentPanel.add(chckbxShowActiveOnly);
		}
		// Setting the checkbox in code does not fire its ActionListener, so no load happens here.
		// It must still come before the load at the end of the constructor so that the first fetch
		// shows active alerts only.
		chckbxShowActiveOnly.setSelected(true);
		{
			lblItemFilt.setFontSize(20);
			lblItemFilt.setBounds(20, 11, 1330, 36);
			contentPanel.add(lblItemFilt);
		}
		{
			HBButton btnSetItem = new HBButton("Set Item");
			btnSetItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					itemSet();
				}
			});
			btnSetItem.setBorderWidth(2);
			btnSetItem.setBounds(1360, 11, 165, 31);
			contentPanel.add(btnSetItem);
		}
		{
			HBButton btnClearItem = new HBButton("Clear Item");
			btnClearItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					itemClear();
				}
			});
			btnClearItem.setBorderWidth(2);
			btnClearItem.setBounds(1535, 11, 165, 31);
			contentPanel.add(btnClearItem);
		}
		{
			btnLineAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					ItemReorderAlertAdd();
				}
			});
		}
		{
			btnAccessLevelEdit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					itemReorderAlertEdit();
				}
			});
		}
		{
			btnLineRemove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					ItemReorderAlertRemove();
				}
			});
		}
					
		// Runs last because updateButtons, which load calls, touches the edit and remove buttons
		// that are created above.
		load();
	}

	
	/**
	 * Drops only the item filter; lastBrand is kept for the next Set Item.
	 */
	protected void itemClear() {
		item = null;
		load();
	}

	/**
	 * Copies the current item's brand into lastBrand first, so the finder opens on the brand now
	 * being filtered.
	 */
	protected void itemSet() {
		if(item != null) {
			lastBrand = item.getBrandId();
		}
		DialogFindItem d = new DialogFindItem(user, 1, lastBrand, 1);
		d.setLocationRelativeTo(this);
    	d.setVisible(true);
    	
		HBItem newItem = d.getItem();
    	// A cancelled search leaves the previous filter in place, but the table is still reloaded.
    	if(newItem != null) {
			item = newItem;
    	}
    	load();
	}

	/**
	 * Rebuilds the table from the database. An unchecked box passes null rather than false, so
	 * active and inactive alerts both come back, e.g. checked gives active = true and unchecked
	 * gives active = null.
	 */
	private void load() {
		Integer itemId = null;
		if(item == null) {
    		lblItemFilt.setText("Item Filter: NONE");
		}else {
    		lblItemFilt.setText("Item Filter: " + item.getName());
    		itemId = item.getId();
		}
		Boolean active = null;
		if(chckbxShowActiveOnly.isSelected()) {
			active = true;
		}
		
		// Clearing first keeps a refill from duplicating rows that are already shown.
		table.clear();
		LinkedList<ItemReorderAlert> iras = db.itemReorderAlertsGet(itemId, active, null);
		for(ItemReorderAlert ira: iras) {
			table.addRow(ira);
		}
		updateButtons();
	}
	
	protected void ItemReorderAlertRemove() {
		JOptionPane.showMessageDialog(this, "Not available quite yet. You can always just set it to inactive. Contact Support if you need this functionality.");
	}

	
	/**
	 * Edits the selected alert in place. A null result from the editor leaves the row unchanged,
	 * and no reload follows, so other rows are not refreshed.
	 */
	protected void itemReorderAlertEdit() {
		HBObject hbo = table.getSelectedObject();
		
		if(hbo != null) {
			ItemReorderAlert ira = (ItemReorderAlert) hbo;
			DialogItemReorderAlertEditor d = new DialogItemReorderAlertEditor (user, ira);
			d.setLocationRelativeTo(this);
	    	d.setVisible(true);    			
		    
	    	ItemReorderAlert iraNew = d.getItemReorderAlert();
	    	if(iraNew != null) {
	    		table.updateSelectedRow(iraNew);
	    	}
		}else {
			JOptionPane.showMessageDialog(this, "Must select an Item Reorder Alert to edit.");
		}
	}

	
	/**
	 * With no item filter, asks for an item first. The chosen item is stored in the filter field,
	 * so later loads filter by it, but the table and label are not reloaded here.
	 */
	protected void ItemReorderAlertAdd() {
		if(item == null) {
			DialogFindItem d = new DialogFindItem(user, 1, lastBrand, 1);
			d.setLocationRelativeTo(this);
	    	d.setVisible(true);
			item = d.getItem();
		}
		
		if(item == null) {
			JOptionPane.showMessageDialog(this, "Must select an item to add an alert.");
		}else {
			// Brand name is looked up from cached metadata by brand id.
			ItemReorderAlert alert = new ItemReorderAlert(item.getId(), SMoKEMetaData.getBrands().get(item.getBrandId()).getName(), item.getName());
			DialogItemReorderAlertEditor d = new DialogItemReorderAlertEditor(user, alert);
	    	d.setLocationRelativeTo(this);
	    	d.setVisible(true);
	    	
			ItemReorderAlert in = d.getItemReorderAlert();
			// A confirmed alert is appended and selected without a reload; a null result adds
			// nothing.
			if(in != null) {
				table.addRow(in);
				Utils.selectLastRow(table);
			}
	    }
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Reacts only to tables built with the MDI_BASIC metadata index.
		if(table.getMetaDataIndex() == ItemReorderAlert.MDI_BASIC) {
			updateButtons();
		}
	}



	/**
	 * Edit and remove are enabled only while at least one row is selected; the add button is never
	 * disabled here.
	 */
	private void updateButtons() {
		boolean itemSelected = table.getSelectedRowCount() > 0;
		btnAccessLevelEdit.setEnabled(itemSelected);
		btnLineRemove.setEnabled(itemSelected);
	}



	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbo) {
		// Double-clicking a row takes the same path as the "*" button.
		itemReorderAlertEdit();
	}



	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbo) {
		
	}



	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
