/*
 * Shows and edits the item skus assigned to one cell of an inventory location, where the cell is
 * the location, column and row passed to the constructor. Adding a sku by barcode or by the item
 * and sku pickers, removing selected or all rows, and editing an item or brand each write through
 * the database helper and then call load. load re-reads the cell and refills the table, so the
 * table matches the stored records after every action. Each of these actions also sets the altered
 * flag, which a caller can read through wasAltered once the dialog is closed.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.InventoryLocation;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogInventoryLocationItemSkuList extends SMoKEDialogWithEscape implements CallbackHBTable {


	private static final long serialVersionUID = -2630674519170736165L;

	private InventoryLocation inventoryLocation = null;
	private InventoryLocation inventoryColumn = null;
	private InventoryLocation inventoryRow = null;

	private HBLabel lblLocation = new HBLabel(true,"Active");

	private HBTable table;
	private HBButton btnAdd = new HBButton("+");
	private HBButton btnRemove = new HBButton("-");
	private HBPanel contentPane = new HBPanel(new Object());

	/**
	 * buildGUI always runs, but with a null user nothing is loaded and the label is left unfilled.
	 * setupGUI and load dereference all three locations, so a non-null user needs non-null
	 * locations or the constructor throws NullPointerException.
	 */
	public DialogInventoryLocationItemSkuList(HBUser user, InventoryLocation inventoryLocation, InventoryLocation inventoryColumn, InventoryLocation inventoryRow) throws NullPointerException {
		super(user);
		this.inventoryLocation = inventoryLocation;
		this.inventoryColumn = inventoryColumn;
		this.inventoryRow = inventoryRow;
		buildGUI();
		if (user != null) {
			setupGUI();
			addListeners();
			load();
		}
	}

	private void addListeners() {
		
	}

	private void setupGUI() {	
		lblLocation.setFontSize(20);
		lblLocation.setHorizontalAlignment(SwingConstants.CENTER);
		
		// The HTML break puts the location on the first line and "column | row" on the second.
		lblLocation.setText(true,"<center>"+inventoryLocation.getNameLong()+"<br>"+inventoryColumn.getNameLong() +" | "+inventoryRow.getNameLong());
	}

	private void buildGUI() {

		contentPane.setLayout(null);
		setContentPane(contentPane);
		setTitle("Item Skus in Cell");
		setBounds(100, 100, 822, 424);
		getContentPane().setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(407, 321, 388, 54);
		contentPane.add(btnClose);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 84, 697, 226);
		contentPane.add(scrollPane);

		// The dialog registers itself as the table callback. Multiple selection lets removeItem
		// delete several rows in one confirmation.
		HBTableMetaData data = InventoryLocationForItemSku.getMetaData(user,this, InventoryLocationForItemSku.MDI_BASIC);
		data.setSelectionModeMultiple();
		table = new HBTable(data);
		scrollPane.setViewportView(table);

		lblLocation.setBounds(10, 19, 541, 54);
		contentPane.add(lblLocation);
		btnRemove.setFontSize(60);
		btnRemove.setBounds(727,  163, 68, 68);
		contentPane.add(btnRemove);
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				removeItem();
			}
		});
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem();
			}
		});
		btnAdd.setVerticalAlignment(SwingConstants.BOTTOM);
		btnAdd.setFontSize(60);
		btnAdd.setBounds(727, 84, 68, 68);
		contentPane.add(btnAdd);
		
		HBButton btnRemove_1 = new HBButton("-<br>ALL");
		btnRemove_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeAllItems();
			}
		});
		btnRemove_1.setFontSize(20);
		btnRemove_1.setBounds(727, 242, 68, 68);
		contentPane.add(btnRemove_1);
		
		textField = new JTextField();
		Utils.highlightContentsWhenGainingFocusListener(textField);
		textField.setBounds(616, 19, 179, 36);
		contentPane.add(textField);
		textField.setColumns(10);
		
		HBButton btnClose_1 = new HBButton("Edit<br>Item");
		btnClose_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editItem();
			}
		});
		btnClose_1.setFontSize(16);
		btnClose_1.setBounds(20, 321, 118, 54);
		contentPane.add(btnClose_1);
		
		HBButton btnClose_1_1 = new HBButton("Edit<br>Brand");
		btnClose_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editBrand();
			}
		});
		btnClose_1_1.setBounds(148, 321, 118, 54);
		btnClose_1_1.setFontSize(16);
		contentPane.add(btnClose_1_1);
		
		HBLabel lblNewLabel = new HBLabel(true,true,"Scan Barcode");
		lblNewLabel.setBounds(551, 19, 55, 36);
		contentPane.add(lblNewLabel);
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addCigarFromBarcode();
			}
		});
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				// Text ending in a literal "[CR]" (in any case) triggers the same add as pressing
				// Enter. getSearchText strips that marker before the lookup.
				if (textField.getText().toUpperCase().endsWith("[CR]")) {
					addCigarFromBarcode();
				}
			}
		});
	}

	/**
	 * load runs after the brand dialog's setVisible returns, so the table is refreshed afterwards.
	 * altered is set whether or not anything was changed in that dialog.
	 */
	protected void editBrand() {
		InventoryLocationForItemSku ilis = getILIS();
		if (ilis == null) {
			Utils.showMessageError("Must select a row.");
		} else {
			DialogBrandEdit d = new DialogBrandEdit(user, ilis.getBrand());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			altered = true;
			load();
		}
	}

	protected void editItem() {
		InventoryLocationForItemSku ilis = getILIS();
		if (ilis == null) {
			Utils.showMessageError("Must select a row.");
		} else {
			try {
				DialogItemDetails d = new DialogItemDetails(user, true, ilis.getItemId());
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				altered = true;
				load();
			} catch (ExceptionUser e) {
				Utils.showMessageError(e);
			}
		}
	}

	/**
	 * Returns the selected row, or null when nothing is selected. The cast holds because load only
	 * adds InventoryLocationForItemSku rows.
	 */
	private InventoryLocationForItemSku getILIS() {
		InventoryLocationForItemSku ilis = null;
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			ilis = (InventoryLocationForItemSku) hbo;
		}
		return ilis;
	}

	/**
	 * Normalizes the field and writes the result back. For example, "ab12[cr] " becomes "AB12".
	 */
	private String getSearchText() {
		String search = textField.getText().toUpperCase().replace("[CR]", "").trim();
		textField.setText(search);	
		return search;
	}

	/** Called when a barcode is entered into the search box. Adds the matching item sku to this location, if one is found. */
	protected boolean addCigarFromBarcode() {
		// If the barcode lookup throws NumberFormatException, the field keeps the normalized text,
		// focus is not moved, and false is returned.
		boolean added = false; 
		try {
			String input = getSearchText();
			ItemSku is = BarcodeFactory.itemSkuGetFromBarcode(input);
			if (is != null ) {
				added = addItemSku(is);

			} else {
				JOptionPane.showMessageDialog(this, "No items located using this barcode.");
			}
			textField.setText("");
			grabFocusToSearchBox();
		} catch (NumberFormatException e) {

		}
		return added;
	}

	/**
	 * Refuses a sku that is already listed in this cell. It then asks for confirmation if the sku
	 * has other locations of the same inventory type. On success it stores a new record with a
	 * note, reloads the table, and remembers the sku's brand as lastBrand.
	 */
	private boolean addItemSku(ItemSku is) {
		boolean added = false; 
		if (!itemAlreadyInList(is.getId())) {
			if (continueSettingLocation(is,inventoryLocation.getInventoryType())) {
				lastBrand = is.getBrandId(SmokeUtils.getDB());
				InventoryLocationForItemSku ilis = new InventoryLocationForItemSku(null, is.getId(), inventoryLocation.getInventoryType(), inventoryLocation.getId(),inventoryColumn.getId(), inventoryRow.getId(), true, "");
				ilis.appendNotes(user,"ADDED NEW LOCATION.");
				ilis.updateOrInsert(SmokeUtils.getDB());
				load();
				altered = true;
				added = true;
			}
		} else {
			JOptionPane.showMessageDialog(this,"This item has already been set to this location.");
		}
		return added;
	}

	/**
	 * Returns true at once when the sku has no locations of this type. Otherwise it lists each
	 * existing location in an HTML confirm dialog and returns true only for Yes; closing the
	 * dialog counts as No. With two existing locations the message reads "already has 2 <type>
	 * Location(s)". inventoryType must be a valid index into INVENTORY_TYPES.
	 */
	private boolean continueSettingLocation(ItemSku is, Integer inventoryType) {
		boolean continueSettingLocation = false; 
		ArrayList<InventoryLocationForItemSku> locations = SmokeUtils.getDB().inventoryLocationsForItemSku(is.getId(),inventoryType);
		if (locations.size() > 0) { 
			String currentLocations = "";
			for (InventoryLocationForItemSku ilis : locations) {
				currentLocations += "<br>" + ilis.getInventoryLocation();
			}
			int fb = JOptionPane.showConfirmDialog(this, "<html>\tThis item sku already has "+locations.size()+" "+InventoryLocation.INVENTORY_TYPES[inventoryType]+" Location(s).<br><br>Do you want to add another?<br><br>Current Locations: "+currentLocations, "Add another?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (fb == JOptionPane.YES_OPTION) {
				continueSettingLocation = true;
			} 
		} else {
			continueSettingLocation = true;
		}
		return continueSettingLocation;
	}

	/**
	 * Scans only the rows loaded in the table, not the database, so the duplicate check covers
	 * this cell alone. The loop does not stop at the first match, but the result is the same.
	 */
	private boolean itemAlreadyInList(Integer itemSkuId) {
		boolean itemExists = false; 
		LinkedList<HBObject> hbos = table.getObjects();
		if (hbos.size() > 0) {
			for (HBObject hbo : hbos) {
				InventoryLocationForItemSku item = (InventoryLocationForItemSku) hbo;
				if (item.getItemSkuId().equals(itemSkuId)) {
					itemExists = true;
				}
			}
		}
		return itemExists;
	}

	public void grabFocusToSearchBox() {
		contentPane.grabFocus();
		textField.grabFocus();
	}

	/**
	 * Brand preselected in DialogFindItem. It is updated by both add paths, so repeated adds start
	 * from the last brand used.
	 */
	Integer lastBrand = null;
	
	/**
	 * Two steps: pick an item, then one of its skus. If either dialog returns null, the method
	 * ends without any change.
	 */
	protected void addItem() {
		DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, null, 0);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		HBItem item = dialog.getItem();
		if (item != null) { 
			lastBrand = item.getBrandId();
			DialogItemSkuSelector d = new DialogItemSkuSelector(user,item);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ItemSku is = d.getSelectedItemSku();
			if (is != null) {
				addItemSku(is);
			}
		}
	}

	/**
	 * Clears each selected record in the database, then reloads once after the loop. With no
	 * selection it only shows a message.
	 */
	protected void removeItem() {
		LinkedList<HBObject> hbos = table.getSelectedObjects();
		if (hbos.size() > 0) {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove "+hbos.size()+" item(s) from this location?","Remove?", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			if (fb == JOptionPane.YES_OPTION) {
				for (HBObject hbo : hbos) {
					InventoryLocationForItemSku item = (InventoryLocationForItemSku) hbo;
					SmokeUtils.getDB().inventoryLocationClearContents(item);
				}
				load();
				altered = true; 
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select at least one item.");
		}
	}

	/**
	 * The prompt count comes from the table's row count and is shown even when it is 0. The delete
	 * itself targets the cell by its three ids rather than by the table rows.
	 */
	protected void removeAllItems() {
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove "+table.getRowCount()+" item(s) from this location?","Remove?", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
		if (fb == JOptionPane.YES_OPTION) {
			SmokeUtils.getDB().inventoryLocationClearContents(inventoryLocation.getId(),inventoryColumn.getId(),inventoryRow.getId());
			load();
			altered = true; 
		}
	}

	/**
	 * Replaces the table contents in the map's iteration order. Selecting the first row gives
	 * editItem and editBrand a default target.
	 */
	private void load() {
		LinkedHashMap<Integer, InventoryLocationForItemSku> items = SmokeUtils.getDB().inventoryLocationGetItemSkus(inventoryLocation.getId(),inventoryColumn.getId(),inventoryRow.getId());
		table.clear();
		for (InventoryLocationForItemSku ilis : items.values()) {
			table.addRow(ilis);
		}
		table.selectFirstRow();
	}

	/**
	 * The table callbacks do nothing; all actions on rows go through the buttons.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent arg1, HBObject selectedObject, HBObject selectedCellObject) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,	MouseEvent arg1, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent clickedEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

	/**
	 * Set after each add, remove or edit path, and never reset while the dialog exists.
	 */
	private boolean altered = false; 
	private JTextField textField;
	public boolean wasAltered(){
		return altered;
	}
}
