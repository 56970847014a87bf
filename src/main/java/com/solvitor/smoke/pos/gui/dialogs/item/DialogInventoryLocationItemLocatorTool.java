/*
 * Shows the display and backstock inventory locations of one item SKU in two tables and lets the
 * user remove them or add new ones. setupGUI reloads both tables from the local database whenever
 * the item changes and after every edit. clearAll and removeSelected both hand their rows to
 * deactivate, which marks each location inactive once the user confirms. moveToNew can first
 * remove rows, then takes a location from a picker dialog and saves it against the current SKU.
 * Every save or removal sets changesMade, which callers read through wereChangesMade.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogShowHBObject;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable so it can be passed as the callback when the table metadata is built
 * in buildGUI; every callback method here ignores its event.
 */
public class DialogInventoryLocationItemLocatorTool extends SMoKEDialogWithEscape implements CallbackHBTable{
	
	private static final long serialVersionUID = -6566949738255355265L;
	
	/**
	 * Once set to true after a save or deactivation, it is never set back to false.
	 */
	private boolean changesMade = false;
	
	/**The item whose locations are shown; set from the constructor or the set item button.*/
	private Integer itemSkuId=null;
	/**
	 * Kept next to itemSkuId so setupGUI can be rerun with the same item after each edit.
	 */
	private String itemName=null;
	
	/**
	 * Both tables hold InventoryLocationForItemSku rows; deactivate casts their objects to that
	 * type.
	 */
	private HBTable tableDisplay;
	private HBTable tableBackstock;
	
	private HBLabel lblItem=new HBLabel(true, "<center>Set an Item<br>& Adjust Locations");
	
	private HBButton btnClearAllDisplay=new HBButton("Clear All");
	private HBButton btnRemoveSelectedDisplay=new HBButton("Remove Selected<br>Display Locations");
	private HBButton btnMoveToNewDisplay=new HBButton("Move to<br>New Display");
	
	private HBButton btnClearAllBackStock=new HBButton("Clear All");
	private HBButton btnRemoveSelectedBackstock=new HBButton("Remove Selected<br>Backstock Locations");
	private HBButton btnMoveToNewBackstock=new HBButton("Move to<br>New Backstock");

	/**
	 * Create the dialog.
	 */
	public DialogInventoryLocationItemLocatorTool(HBUser user, String itemName, Integer itemSkuId) throws NullPointerException {
		super(user);
		// buildGUI must run first, because setupGUI clears tableDisplay and tableBackstock, which
		// are still null until buildGUI creates them.
		buildGUI();
		setupGUI(itemName, itemSkuId);
		addListeners();
	}
	
	private void addListeners(){
	}
	
	/**
	 * Rebuilds both tables from the database rather than editing rows in place, so the tables
	 * always match what was stored. With a null itemSkuId the tables stay empty, all six action
	 * buttons are disabled and the label shows the prompt again.
	 */
	private void setupGUI(String itemName, Integer itemSkuId){
		tableDisplay.clear();
		tableBackstock.clear();
		
		this.itemName=itemName;
		this.itemSkuId=itemSkuId;
		
		btnClearAllDisplay.setEnabled(itemSkuId!=null);
		btnRemoveSelectedDisplay.setEnabled(itemSkuId!=null);
		btnMoveToNewDisplay.setEnabled(itemSkuId!=null);
		
		btnClearAllBackStock.setEnabled(itemSkuId!=null);
		btnRemoveSelectedBackstock.setEnabled(itemSkuId!=null);
		btnMoveToNewBackstock.setEnabled(itemSkuId!=null);
		
		if (itemSkuId!=null){
			lblItem.setText(true, itemName);
			DatabaseAccessLocal db=SmokeUtils.getDB();
			
			// 0 = display, 1 = backstock
			ArrayList<InventoryLocationForItemSku> display = db.inventoryLocationsForItemSku(itemSkuId, 0);
			for (InventoryLocationForItemSku ilfis:display){
				tableDisplay.addRow(ilfis);
			}
			
			ArrayList<InventoryLocationForItemSku> backstock = db.inventoryLocationsForItemSku(itemSkuId, 1);
			for (InventoryLocationForItemSku ilfis:backstock){
				tableBackstock.addRow(ilfis);
			}
		
		}
		else {
			lblItem.setText(true, "<center>Set an Item<br>& Adjust Locations");
		}
		
	}
	
	/**
	 * Display table at top, backstock table below,<br>
	 * with buttons to clear all, remove selected and move to a new location for each.
	 */
	private void buildGUI() {
		HBPanel contentPane=new HBPanel(new Object());
		// With a null layout every component is placed by the absolute bounds set below.
		contentPane.setLayout(null);

		this.setContentPane(contentPane);
		
		this.setTitle("Inventory Location Finder");
		this.setBounds(100, 100, 967, 401);
		getContentPane().setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(390, 284, 537, 56);
		contentPane.add(btnClose);
		
		HBLabel lblInventoryType = new HBLabel(true, true, "Display");
		lblInventoryType.setVerticalAlignment(SwingConstants.TOP);
		lblInventoryType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInventoryType.setBounds(10, 94, 76, 34);
		contentPane.add(lblInventoryType);
		
		HBLabel lblInventoryType_1 = new HBLabel(true, true, "Backstock");
		lblInventoryType_1.setVerticalAlignment(SwingConstants.TOP);
		lblInventoryType_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInventoryType_1.setBounds(10, 189, 76, 34);
		contentPane.add(lblInventoryType_1);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(96, 94, 283, 84);
		contentPane.add(scrollPane);
		
		// Passing this as the callback ties table events to the do-nothing methods at the end of
		// the class; multiple selection lets removeSelected act on several rows at once.
		HBTableMetaData dataDisplay = InventoryLocationForItemSku.getMetaData(user, this, InventoryLocationForItemSku.MDI_BASIC_DISPLAY);
		dataDisplay.setSelectionModeMultiple();
		tableDisplay=new HBTable(dataDisplay);
		// Key 0 matches the display type code used in setupGUI and is passed on to
		// DialogInventoryLocations in moveToNew, so the picker offers the same kind of location as
		// the table.
		tableDisplay.setUniqueKeyForTable(0);
		scrollPane.setViewportView(tableDisplay);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(96, 189, 284, 84);
		contentPane.add(scrollPane_1);
		
		HBTableMetaData dataBackstock = InventoryLocationForItemSku.getMetaData(user, this, InventoryLocationForItemSku.MDI_BASIC_BACKSTOCK);
		dataBackstock.setSelectionModeMultiple();
		tableBackstock=new HBTable(dataBackstock);
		// Key 1 matches the backstock type code, the same way key 0 matches display.
		tableBackstock.setUniqueKeyForTable(1);
		scrollPane_1.setViewportView(tableBackstock);
		
		btnClearAllDisplay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearAll(tableDisplay);
			}
		});
		btnClearAllDisplay.setBounds(611, 94, 138, 84);
		contentPane.add(btnClearAllDisplay);
		btnMoveToNewDisplay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveToNew(tableDisplay);
			}
		});
		
		
		btnMoveToNewDisplay.setBounds(759, 94, 168, 84);
		contentPane.add(btnMoveToNewDisplay);
		
		btnMoveToNewBackstock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveToNew(tableBackstock);
			}
		});
		btnMoveToNewBackstock.setBounds(759, 189, 168, 84);
		contentPane.add(btnMoveToNewBackstock);
		
		btnClearAllBackStock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearAll(tableBackstock);
			}
		});
		btnClearAllBackStock.setBounds(611, 188, 138, 85);
		contentPane.add(btnClearAllBackStock);
		
		btnRemoveSelectedBackstock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelected(tableBackstock);
			}
		});
		btnRemoveSelectedBackstock.setBounds(390, 189, 211, 84);
		contentPane.add(btnRemoveSelectedBackstock);
		
		btnRemoveSelectedDisplay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelected(tableDisplay);
			}
		});
		btnRemoveSelectedDisplay.setBounds(391, 94, 210, 84);
		contentPane.add(btnRemoveSelectedDisplay);
		
		HBButton btnClearAllBackStock_1 = new HBButton("Set Item");
		// Opens item selection through setItem; unlike the six action buttons, this one is never
		// disabled, so an item can be set when none is.
		btnClearAllBackStock_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setItem();
				
			}
		});
		btnClearAllBackStock_1.setBounds(794, 12, 133, 37);
		contentPane.add(btnClearAllBackStock_1);
		
		lblItem.setVerticalAlignment(SwingConstants.TOP);
		lblItem.setFontSize(30);
		lblItem.setHorizontalAlignment(SwingConstants.CENTER);
		lblItem.setBounds(25, 12, 902, 74);
		contentPane.add(lblItem);
		
	}
	
	/**
	 * Two steps: first an item, then one of its SKUs. If either step returns null, the current
	 * item and tables stay as they were.
	 */
	protected void setItem(){
		HBItem i = MiscFunctions.getItem(user, null);
		if (i!=null){
			DialogItemSkuSelector d=new DialogItemSkuSelector(user,i , false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ItemSku is = d.getSelectedItemSku();
			if (is!=null){
				this.itemSkuId=is.getId();
				this.itemName=i.getBrandAndItemNameTwoLines();
				setupGUI(itemName, itemSkuId);
			}
		}
		
	}
	
	/**
	 * Which choices are offered depends on the table: with three rows and none selected the
	 * options are 1, 3 and 4; with a row selected option 2 is added; with an empty table only 3,
	 * worded as Set a Location, and 4 appear.
	 */
	protected void moveToNew(HBTable t) {
		// try and set up a new location. find out if user wants to replace all in this location, one's selected or keep current ones. 
		LinkedList<HBObject> objects=new LinkedList<HBObject>();

		if (t.getRowCount()>0){
			objects.add(new HBObjectString(1, "Remove all Location & Set a New One"));
		}
		
		if (t.getSelectedRowCount()>0){
			objects.add(new HBObjectString(2, "Remove selected Locations & Set a New One"));
		}
		
		if (t.getRowCount()>0){
			objects.add(new HBObjectString(3, "Leave current Locations & Set a New One"));
		}
		else {
			objects.add(new HBObjectString(3, "Set a Location"));
		}
		
		
		objects.add(new HBObjectString(4, "Cancel"));
		
		DialogShowHBObject d=new DialogShowHBObject(user, "How do you want to proceed?", objects, true);
		d.setTableDataAndSelectLastRow(HBObjectString.getMetaData(user, d, HBObjectString.MDI_BASIC, "Choose One...", 500));
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		HBObject hbo = d.getSelectedObject();
		
		// A null result or Cancel does nothing. Options 1 and 2 go through deactivate's own
		// confirmation; if the user answers no there, nothing is removed, but the flow still goes
		// on to the location picker.
		if (hbo!=null && hbo.getId()!=4){
			if (hbo.getId()==1){ // clear all
				clearAll(t);
			}
			else if (hbo.getId()==2){ //remove selected
				removeSelected(t);
			}
			else if (hbo.getId()==3){ // keep them
				// do nothing!
			}
				
			// The table's unique key, 0 or 1, tells the picker which location type to offer.
			DialogInventoryLocations d3 = new DialogInventoryLocations(user, t.getUniqueKeyForTable());
			d3.setLocationRelativeTo(this);
			d3.setVisible(true);
			
			InventoryLocationForItemSku ilis = d3.getSelection();
			if (ilis!=null){
				// The picked location is tied to the current SKU before updateOrInsert stores it,
				// then the tables are reloaded from the database.
				ilis.setItemSkuId(this.itemSkuId);
				ilis.updateOrInsert(SmokeUtils.getDB());
				setupGUI(itemName, itemSkuId);
				changesMade=true;
			}
		}
		
	}
	
	protected void clearAll(HBTable t){
		// Takes every row in the table, whether selected or not.
		LinkedList<HBObject> objects=t.getObjects();
		deactivate(objects);
	}
	
	protected void removeSelected(HBTable t) {
		LinkedList<HBObject> objects=t.getSelectedObjects();
		deactivate(objects);
	}
	
	/**
	 * An empty list only shows a warning and changes nothing. Otherwise the confirmation names the
	 * count, so two selected rows ask to remove the 2 locations. Only after a yes is each row set
	 * inactive under the current user, the tables reloaded and changesMade set.
	 */
	private void deactivate(LinkedList<HBObject>objects){
		if (objects.size()==0){
			Utils.showMessageWarning(this, "There are no locations to remove.");
		}
		else if (Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?", "Are you sure you want to remove the "+objects.size()+" locations for this item?")){
			for (HBObject hbo:objects){
				InventoryLocationForItemSku ilfis=(InventoryLocationForItemSku)hbo;
				ilfis.setInactive(user);
			}
			setupGUI(itemName, itemSkuId);
			changesMade=true;
		}
	}
	
	/**
	 * Returns true if changes were made. Note that even if the changes were undone this will report that changes were made.
	 */
	public boolean wereChangesMade(){
		return changesMade;
	}

	@Override
	protected void close(){
		// Only delegates to the parent close, so the flag and item fields are left as they are for
		// the caller to read.
		super.close();
	}

	/**
	 * Selection is not tracked through this callback; removeSelected and moveToNew read the
	 * table's selection when their buttons are pressed.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// do nothing for now
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		// do nothing
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		// do nothing
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// do nothing
	}

}
