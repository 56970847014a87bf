/*
 * Shows a Swing dialog for browsing master-database items by brand and search text, editing one
 * item's details, and downloading the selected rows into the local database. The constructor lays
 * out fixed-position components, then wires listeners and filter settings, optionally applies a
 * starting brand, and puts the screen into its browse state. Loading goes through loadItems, which
 * clears the table and runs a load task behind a progress dialog. Table selection feeds
 * itemSelected, which fills the detail panel. A valid edit to any detail field switches the dialog
 * into a save-pending state that locks the browse controls until save succeeds. In select mode the
 * caller reads getSelectedMasterItem after the dialog closes, and Close sets it to null first.
 */
package com.solvitor.smoke.pos.masterDatabase.gui;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;
import com.solvitor.smoke.pos.masterDatabase.tasks.TaskMasterDatabaseBrowserDownloadToLocalDatabase;
import com.solvitor.smoke.pos.masterDatabase.tasks.TaskMasterDatabaseBrowserLoadItemsForBrand;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogMasterDatabaseBrowser extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField, CallbackHBTableItemAdjusted{

	private static final long serialVersionUID = 8558789906538239239L;
			
	/**
	 * When true, the Select button is shown and each load clears the table selection instead of
	 * selecting the first row, so the user must pick an item explicitly.
	 */
	private boolean useToSelect = false;
	
	/**
	 * Optional text appended to both the result-count label and the window title after every load;
	 * null appends nothing.
	 */
	private String messageToUser = null;
	
	/**
	 * Stays null when the dialog is built with a null user, because the constructor then skips
	 * setupGUI and the initial load.
	 */
	private DatabaseAccessGlobal dbSupport = null;
	
	/**
	 * Item shown in the detail panel and returned by getSelectedMasterItem; set by itemSelected,
	 * overwritten by save with the edited values, and cleared by cancel.
	 */
	private MasterItem selectedMasterItem = null;
	
	/**
	 * Uses an absolute layout (setLayout(null) in buildGUI), so every child component needs
	 * explicit bounds.
	 */
	private HBPanel contentPanel = new HBPanel(new Object());
	
	private HBTable tableItems;
	
	private HBButton btnSelectBrand = new HBButton("Select Brand");
	/**
	 * Holds the chosen MasterBrand as its label object; getSelectedBrand and createNewItem read
	 * the brand back from this label rather than from a separate field.
	 */
	private HBLabel lblBrand = new HBLabel("Select a Brand...");
	private HBLabel lblSearchLabel = new HBLabel("Search");
	/**
	 * Plain JTextField: a text ending in "[CR]" triggers a load as soon as a key is released.
	 */
	private JTextField txtSearch;
	private HBLabel lblSearchResults = new HBLabel("0 Results");
		
	private HBLabel lblItemName = new HBLabel(true, true, "Item<br>Name");
	private HBLabel lblMasterSkuCost = new HBLabel(true, true, "Master Sku<br>Cost");
	private HBLabel lblMasterSkuitemssku = new HBLabel(true, true, "Master Sku<br>Items/Sku");
	private HBLabel lblActive = new HBLabel(true, true, "Available");
	
	/**
	 * Detail editors; setupGUI registers this dialog as each one's callback so valid edits reach
	 * valueUpdated, and save reads them back through the validate method that matches each item
	 * field's type.
	 */
	private HBTextField txtItemName = new HBTextField("Item Name", true, 3, null, false, true);
	private HBTextField txtMasterSkuCost = new HBTextField("Master Sku Cost", 0.0, null, true, false, true);
	private HBTextField txtMasterSkuItemPerSku = new HBTextField("Master Sku Items/Sku", 0, null, true, false, true);
	private HBTextField txtBarcodeBox = new HBTextField("Box Barcode", 0, null, false, false, true);
	private HBTextField txtManfSku = new HBTextField("Manufacturer Sku", false, null, null, false, true);
	private HBTextField txtBarcodeSingle = new HBTextField("Single Barcode", 0, null, false, false, true);
	private HBTextField txtExtraSkuBarcode = new HBTextField("Extra Sku Barcode", 0, null, false, false, true);
	private HBTextField txtExtraSkuItemsPerSku = new HBTextField("Extra Sku Items/Sku", 0, null, false, false, true);
	private HBTextField txtRingGauge = new HBTextField("Ring Gauge", 1, null, false, false, true);
	private HBTextField txtLength = new HBTextField("Length", 0.1, null, false, false, true);
	/**
	 * Not registered through setCallback like the text fields, so its own action listener reports
	 * a change instead.
	 */
	private HBCheckBox cbAvailable = new HBCheckBox("Is Available");
	
	/**
	 * Hidden until an item is selected, and shown even then only to dev users.
	 */
	private HBPanel panelItem = new HBPanel("Item Details", true, true); 
	private HBButton btnSave = new HBButton("Save");	
	private HBButton btnSelect = new HBButton("Select");	
	/**
	 * This and the next two filter boxes are passed to the load task and reload the table whenever
	 * they are toggled.
	 */
	private HBCheckBox cbOnlyLoadAvailable = new HBCheckBox("Only Show Available Items");	
	
	private HBButton btnBarcodeAdd = new HBButton("Add<br>Manf.<br>Barcode");
	private HBButton btnBarcodeCreateNew = new HBButton("Create<br>Store<br>Barcode");
	private HBButton btnSearch = new HBButton("Search");
	private HBButton btnSearchLoadAll = new HBButton("Load All Items For Brand");
	
	/**
	 * Read by setBrand: when selected, picking a brand loads its items; otherwise it only shows
	 * how many items the brand has.
	 */
	private HBCheckBox cbAutoLoadItemsOnBrandSelection = new HBCheckBox("Automatically load items when a brand is chosen");
	private HBCheckBox cbOnlyShowActiveItems = new HBCheckBox("Only Show Items Active In Store");
	private HBCheckBox cbOnlyShowCostDifferenceIfActiveLocally = new HBCheckBox("Highlight Differences Only for Active Items");
	
	/**
	 * Default Display Dialog
	 */
	public DialogMasterDatabaseBrowser(HBUser user, MasterBrand brand, boolean useToSelect, String messageToUser){
		super(user);
		this.useToSelect = useToSelect;
		this.messageToUser = messageToUser;
		// buildGUI runs before the user check, so every component exists even when user is null;
		// wiring, the starting brand and the locking state only follow with a user.
		buildGUI();
		if(user != null){
			this.dbSupport = SmokeUtils.getDatabaseGlobal();
			setupGUI();
			if(brand != null){
				// setBrand runs loadItems straight away, so the starting brand is loaded or
				// counted according to the auto-load checkbox.
				setBrand(brand);
			}
			// Enters browse state: Save disabled, all browse controls enabled, and the search box
			// cleared.
			updateEnabled(false);
			// Makes the Load All button visible again after setupGUI hid it, since
			// allowSearch(true) shows every search control.
			allowSearch(true);
		}
	}
	
	/**
	 * Configures components that buildGUI has already created, so it must run after buildGUI.
	 */
	private void setupGUI(){
				
		// The Select button exists only for callers that open the dialog to pick an item.
		btnSelect.setVisible(useToSelect);
							
		panelItem.setVisible(false);
		
		Utils.setFocusForWindowOnOpen(this, txtMasterSkuCost);
		
		Utils.setFocusForWindowOnOpen(this, txtSearch);
		Utils.highlightContentsWhenGainingFocusListener(txtSearch);
		Utils.requestFocus(txtSearch);
		allowSearch(true);
		
		// Hidden here but shown again by the constructor's later allowSearch(true) call.
		btnSearchLoadAll.setVisible(false);
		
		// Registering the dialog on every editor routes each change through valueUpdated, which
		// decides whether a save is needed.
		this.txtItemName.setCallback(this);
		this.txtMasterSkuCost.setCallback(this);
		this.txtMasterSkuItemPerSku.setCallback(this);		
		this.txtBarcodeBox.setCallback(this);
		this.txtManfSku.setCallback(this);
		this.txtBarcodeSingle.setCallback(this);
		this.txtExtraSkuBarcode.setCallback(this);
		this.txtExtraSkuItemsPerSku.setCallback(this);
		this.txtRingGauge.setCallback(this);
		this.txtLength.setCallback(this);
				
		// Each filter checkbox is bound to a named property key; how that key is used is handled
		// inside HBCheckBox.
		this.cbOnlyLoadAvailable.setProperty("PROPERTY_MASTER_DATABASE_ONLY_LOAD_AVAILABLE_ITEMS");
		this.cbAutoLoadItemsOnBrandSelection.setProperty("PROPERTY_MASTER_DATABASE_AUTO_LOAD_ITEMS_ON_BRAND_SELECTION");
		this.cbOnlyShowActiveItems.setProperty("PROPERTY_MASTER_DATABASE_ONLY_SHOW_ACTIVE_ITEMS");
		this.cbOnlyShowCostDifferenceIfActiveLocally.setProperty("PROPERTY_MASTER_DATABASE_HIGHLIGHT_DIFFERENCES_ONLY_ON_ACTIVE_ITEMS");
		
		Utils.highlightContentsWhenGainingFocusListener(txtItemName);
		Utils.highlightContentsWhenGainingFocusListener(txtMasterSkuCost);
		Utils.highlightContentsWhenGainingFocusListener(txtMasterSkuItemPerSku);
		Utils.highlightContentsWhenGainingFocusListener(txtBarcodeBox);
		Utils.highlightContentsWhenGainingFocusListener(txtManfSku);
		Utils.highlightContentsWhenGainingFocusListener(txtBarcodeSingle);
		Utils.highlightContentsWhenGainingFocusListener(txtExtraSkuBarcode);
		Utils.highlightContentsWhenGainingFocusListener(txtExtraSkuItemsPerSku);
		Utils.highlightContentsWhenGainingFocusListener(txtRingGauge);
		Utils.highlightContentsWhenGainingFocusListener(txtLength);
		Utils.highlightContentsWhenGainingFocusListener(txtSearch);
		
		Utils.setFocusForWindowOnOpen(this, txtSearch);
		Utils.requestFocus(txtSearch);
		
		// Each of the three filter boxes forces a full reload, which clears the table and hides
		// the detail panel, so any current selection is dropped.
		cbOnlyLoadAvailable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadItems(true);							
			}									
		});
		
		cbOnlyShowCostDifferenceIfActiveLocally.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadItems(true);							
			}									
		});
		
		cbOnlyShowActiveItems.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadItems(true);							
			}									
		});
		
		// The default button makes Enter save while an edit is pending and search otherwise; save
		// and updateEnabled repeat the same choice whenever Save's state changes.
		if(btnSave.isEnabled()){
			getRootPane().setDefaultButton(btnSave);
		} else {
			getRootPane().setDefaultButton(btnSearch);
		}
	}

	/**
	 * Places every component at fixed pixel positions in a 1920 by 1000 window; moving a control
	 * means editing its setBounds call.
	 */
	private void buildGUI(){
		setTitle("Master Database Browser");
		setBounds(1, 1, 1920, 1000);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		btnSelect.setBounds(1277, 877, 304, 61);
		contentPanel.add(btnSelect);
		btnSelect.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				selectItem();
			}	
		});
		
		btnSelectBrand.setFontSize(16);
		btnSelectBrand.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				selectBrand();
			}	
		});
		btnSelectBrand.setBounds(1094, 12, 173, 53);
		contentPanel.add(btnSelectBrand);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(21, 162, 1246, 776);
		contentPanel.add(scrollPane);
		
		// Columns come from MasterItem's MDI_BASIC metadata, and this dialog is handed over as the
		// callback target, matching the CallbackHBTable and CallbackHBTableItemAdjusted interfaces
		// it implements.
		tableItems = new HBTable(MasterItem.getTableMetaData(user, this, MasterItem.MDI_BASIC));
		scrollPane.setViewportView(tableItems);
		
		lblBrand.setVerticalAlignment(SwingConstants.TOP);
		lblBrand.setBounds(21, 12, 1063, 61);
		contentPanel.add(lblBrand);
		lblBrand.setFontSize(50);
		
		lblSearchLabel.setBounds(21, 87, 67, 33);
		lblSearchLabel.setFontSize(20);
		contentPanel.add(lblSearchLabel);
		
		txtSearch = new JTextField();
		txtSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				// The match ignores case, so "0123456789[cr]" also triggers a load.
				if(txtSearch.getText().toUpperCase().endsWith("[CR]")){
					loadItems(true);
				}
			}
		});
		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtSearch.setBounds(92, 87, 450, 33);
		contentPanel.add(txtSearch);
		txtSearch.setColumns(10);
		
		lblSearchResults.setFontSize(20);
		lblSearchResults.setBounds(21, 131, 1246, 33);
		contentPanel.add(lblSearchResults);
								
		panelItem.setBounds(1277, 162, 605, 576);
		contentPanel.add(panelItem);
		panelItem.setLayout(null);
									
		lblItemName.setBounds(5, 22, 72, 40);
		panelItem.add(lblItemName);
		lblItemName.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblMasterSkuCost.setBounds(5, 124, 72, 40);
		panelItem.add(lblMasterSkuCost);
		lblMasterSkuCost.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblMasterSkuitemssku.setBounds(335, 124, 72, 40);
		panelItem.add(lblMasterSkuitemssku);
		lblMasterSkuitemssku.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblActive.setBounds(10, 428, 67, 33);
		panelItem.add(lblActive);
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtMasterSkuCost.setBounds(83, 124, 242, 40);
		panelItem.add(txtMasterSkuCost);
		txtMasterSkuCost.setColumns(10);
		
		txtMasterSkuItemPerSku.setBounds(413, 124, 175, 40);
		panelItem.add(txtMasterSkuItemPerSku);
		txtMasterSkuItemPerSku.setColumns(10);
		
		txtBarcodeBox.setBounds(83, 227, 242, 40);
		panelItem.add(txtBarcodeBox);
		txtBarcodeBox.setColumns(10);
									
		cbAvailable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggling availability enters the save-pending state the same way a valid text
				// edit does.
				saveNeeded(cbAvailable.hashCode());
			}
		});
		cbAvailable.setBounds(78, 428, 25, 33);
		panelItem.add(cbAvailable);
		cbAvailable.setFontSize(50);
				
		HBLabel lblMasterSkuitemssku_1 = new HBLabel(true, true, "Box<br>Barcode");
		lblMasterSkuitemssku_1.setBounds(10, 227, 67, 40);
		panelItem.add(lblMasterSkuitemssku_1);
		lblMasterSkuitemssku_1.setHorizontalAlignment(SwingConstants.RIGHT);
									
		btnSave.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				save(true);
			}	
		});
		btnSave.setBounds(407, 421, 181, 40);
		panelItem.add(btnSave);
		
		txtItemName.setBounds(83, 22, 505, 40);
		panelItem.add(txtItemName);
		txtItemName.setColumns(10);
		
		btnBarcodeAdd.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addBarcode();
			}	
		});
		btnBarcodeAdd.setSmallButton();
		btnBarcodeAdd.setBounds(335, 227, 77, 76);
		panelItem.add(btnBarcodeAdd);
		
		btnBarcodeCreateNew.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				barcodeCreateNew();
			}	
		});
		btnBarcodeCreateNew.setSmallButton();
		btnBarcodeCreateNew.setBounds(422, 227, 77, 76);
		panelItem.add(btnBarcodeCreateNew);
								
		HBLabel lblMasterSkuitemssku_1_1 = new HBLabel(true, true, "Stick<br>Barcode");
		lblMasterSkuitemssku_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuitemssku_1_1.setBounds(10, 278, 67, 40);
		panelItem.add(lblMasterSkuitemssku_1_1);
		
		txtBarcodeSingle.setBounds(83, 278, 242, 40);
		panelItem.add(txtBarcodeSingle);
		
		txtExtraSkuBarcode.setBounds(83, 377, 242, 40);
		panelItem.add(txtExtraSkuBarcode);
		
		HBLabel lblMasterSkuitemssku_1_2 = new HBLabel(true, true, "Extra Sku<br>Barcode");
		lblMasterSkuitemssku_1_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuitemssku_1_2.setBounds(10, 377, 67, 40);
		panelItem.add(lblMasterSkuitemssku_1_2);
				
		HBLabel lblMasterSkuitemssku_2 = new HBLabel(true, true, "Extra Sku<br>Items/Sku");
		lblMasterSkuitemssku_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuitemssku_2.setBounds(5, 325, 72, 40);
		panelItem.add(lblMasterSkuitemssku_2);
		
		txtExtraSkuItemsPerSku.setBounds(83, 325, 242, 40);
		panelItem.add(txtExtraSkuItemsPerSku);
		
		txtManfSku.setColumns(10);
		txtManfSku.setBounds(83, 175, 242, 40);
		panelItem.add(txtManfSku);
		
		HBLabel lblMasterSkuCost_1 = new HBLabel(true, true, "Manf<br>Sku");
		lblMasterSkuCost_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuCost_1.setBounds(5, 175, 72, 40);
		panelItem.add(lblMasterSkuCost_1);
				
		HBLabel lblLength = new HBLabel(true, true, "Length");
		lblLength.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLength.setBounds(5, 73, 72, 40);
		panelItem.add(lblLength);
		
		txtLength.setColumns(10);
		txtLength.setBounds(83, 73, 175, 40);
		panelItem.add(txtLength);
		
		txtRingGauge.setColumns(10);
		txtRingGauge.setBounds(346, 73, 175, 40);
		panelItem.add(txtRingGauge);
		
		HBLabel lblLength_1 = new HBLabel(true, true, "Ring<br>Gauge");
		lblLength_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLength_1.setBounds(268, 73, 72, 40);
		panelItem.add(lblLength_1);
		
		cbOnlyLoadAvailable.setHorizontalAlignment(SwingConstants.LEFT);
		cbOnlyLoadAvailable.setBounds(1527, 87, 208, 23);
		contentPanel.add(cbOnlyLoadAvailable);
		
		btnSearch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadItems(true);				
			}
		});
		btnSearch.setBounds(552, 87, 105, 33);
		contentPanel.add(btnSearch);
		
		
		btnSearchLoadAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadAllItems();
			}
		});
		btnSearchLoadAll.setBounds(667, 87, 282, 33);
		contentPanel.add(btnSearchLoadAll);
		
		cbAutoLoadItemsOnBrandSelection.setHorizontalAlignment(SwingConstants.LEFT);
		cbAutoLoadItemsOnBrandSelection.setBounds(1527, 12, 355, 23);
		contentPanel.add(cbAutoLoadItemsOnBrandSelection);
		
		// Runs download on whatever rows are currently selected in the table.
		HBButton btnBarcodeAdd_1 = new HBButton("Download<br>Selected<br>Items");
		btnBarcodeAdd_1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				download();
			}	
		});
		btnBarcodeAdd_1.setBounds(1281, 16, 240, 91);
		contentPanel.add(btnBarcodeAdd_1);
		
		cbOnlyShowActiveItems.setHorizontalAlignment(SwingConstants.LEFT);
		cbOnlyShowActiveItems.setBounds(1527, 63, 254, 23);
		contentPanel.add(cbOnlyShowActiveItems);
		
		cbOnlyShowCostDifferenceIfActiveLocally.setHorizontalAlignment(SwingConstants.LEFT);
		cbOnlyShowCostDifferenceIfActiveLocally.setBounds(1527, 37, 332, 23);
		contentPanel.add(cbOnlyShowCostDifferenceIfActiveLocally);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				cancel();
			}	
		});
		btnCancel.setBounds(1591, 877, 291, 61);
		contentPanel.add(btnCancel);
		
		HBButton btnSelectBrand_1 = new HBButton("Create New Item");
		btnSelectBrand_1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				createNewItem();
			}	
		});
		btnSelectBrand_1.setFontSize(16);
		btnSelectBrand_1.setBounds(1094, 98, 173, 53);
		contentPanel.add(btnSelectBrand_1);
		// Only dev users can create items; this line dereferences user, which the superclass
		// constructor stores before buildGUI runs.
		btnSelectBrand_1.setVisible(user.isDev());
	}
			
	/**
	 * Creates a master item under the brand held by lblBrand, writes it to the database at once,
	 * puts it at the top of the table and opens it in the detail panel.
	 */
	protected void createNewItem() {
		// The brand id comes from the label's object and is null while no brand has been chosen.
		Integer brandId = lblBrand.getObjectInLabelHBObjectId();
		if(brandId != null){
			String name = Utils.getUserResponseText(this, "Name of the new Cigar?", "");
			// Only the name, brand id, a true flag, the current time and a false flag are filled
			// in; every other field starts null and is edited afterwards in the detail panel.
			MasterItem mi = new MasterItem(null, null, name, brandId, null, null, null, null, null, null, null, null, true, DateTime.now(), false);
			mi.updateOrInsert(dbSupport);
			// Inserting at row 0 and selecting it shows the new item without reloading, and
			// itemSelected is called directly so the panel is filled right away.
			tableItems.insertRow(0, mi);
			tableItems.selectFirstRow();
			itemSelected(mi);													
		} else {
			Utils.showMessageError("Must select a brand.");
		}
	}

	/**
	 * Select the master Item for use elsewhere!
	 */
	protected void selectItem() {
		// The selection is left in place so the caller can read it through getSelectedMasterItem
		// after the dialog closes.
		if(null == selectedMasterItem){
			Utils.showMessageError("Must select an item.");
		} else {
			super.close();
		}		
	}

	/**
	 * The selected Master Item
	 */
	public MasterItem getSelectedMasterItem(){
		return selectedMasterItem;
	}
			
	protected void cancel() {
		// Cleared before closing so a caller checking getSelectedMasterItem sees null after Close.
		selectedMasterItem = null;
		super.close();		
	}

	private MasterBrand getSelectedBrand(){		
		// setBrand is the only place that stores a label object, and it stores a MasterBrand or
		// null, so the cast holds.
		return (MasterBrand) lblBrand.getObjectInLabel();
	}
	
	protected void selectBrand() {
		DialogMasterDatabaseBrandViewer d = new DialogMasterDatabaseBrandViewer(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The brand is read as soon as setVisible returns; a null result leaves the current brand
		// and table unchanged.
		MasterBrand b = d.getBrand();
		if(b != null){
			setBrand(b);
		}
	}

	private void setBrand(MasterBrand b){
		// A null brand resets the label to the prompt text.
		String displayText = "Select a Brand...";
		if(b != null){
			displayText = b.getBrandName();
		}
		lblBrand.setObjectInLabel(b, false, displayText);
		// Clearing the search means a newly chosen brand starts unfiltered by text.
		txtSearch.setText("");
		loadItems(cbAutoLoadItemsOnBrandSelection.isSelected());
		Utils.requestFocus(txtSearch);
	}
	
	/**
	 * Shows or hides every search-related control together.
	 */
	private void allowSearch(boolean allow){
		lblSearchLabel.setVisible(allow);
		lblSearchResults.setVisible(allow);
		txtSearch.setVisible(allow);
		btnSearch.setVisible(allow);
		btnSearchLoadAll.setVisible(allow);
	}
	
	private void loadAllItems(){
		// With an empty search, loadItems passes a null search and the task loads the whole brand;
		// with no brand it shows the 5-character error instead.
		txtSearch.setText("");
		loadItems(true);
	}
		
	/**
	 * Rebuilds the table from the current brand, search text and filters, then updates the result
	 * label and window title; loadItems false only reports the brand's item count.
	 */
	private void loadItems(boolean loadItems){
		// Clearing first ensures stale rows and details never remain, even when the load is
		// refused with an error.
		this.tableItems.clear();
		panelItem.setVisible(false);
		String search = txtSearch.getText().trim();
		// A blank or whitespace-only search becomes null, which means no text filter.
		if(search.length() == 0){
			search = null;
		}
		String title = "Master Database Brower";
		// addItemFromBarcode gets the first chance at the input; here it returns false, so control
		// always continues to the brand and search load.
		boolean foundItem = addItemFromBarcode(search);
		if(!foundItem){
			MasterBrand b = getSelectedBrand();
			if(loadItems){
				// Without a brand the search must be at least 5 characters: "Robus" passes, while
				// "Rob" or an empty box shows the error and loads nothing.
				if(b == null && (search == null || search.length() < 5)){
					Utils.showMessageError("Must enter at least 5 characters to search with no brand selected.<br><br>Alternatively, select a brand first.");
				} else {
					// The task fills tableItems using the search, brand and the three filter
					// flags; the row count read below is whatever the table holds once the
					// progress dialog's setVisible returns.
					TaskMasterDatabaseBrowserLoadItemsForBrand task = new TaskMasterDatabaseBrowserLoadItemsForBrand(tableItems, null, search, b, cbOnlyLoadAvailable.isSelected(), cbOnlyShowActiveItems.isSelected(),cbOnlyShowCostDifferenceIfActiveLocally.isSelected(), true);
					DialogProgressBar d = new DialogProgressBar(user, task);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					if(b != null){
						title += " | Brand Id " + b.getId();
					}
					
					// In select mode nothing is preselected, so itemSelected(null) hides the panel
					// and clears the previous choice; otherwise the first row is selected.
					if(useToSelect){
						this.tableItems.clearSelection();
						itemSelected(null);
					} else {
						this.tableItems.selectFirstRow();
					}
				}
			} else if(b != null){
				// Only counts the brand's rows instead of loading them, then turns Load All green
				// to point the user to the full load.
				Integer items = dbSupport.getIntegerResult("select count(*) from masterItem where brandId = ?", b.getId());			
				Utils.showMessageInformation(items + " items available for this brand.<br><br>You can type in a item name to search within this brand,<br>or click 'Load All Items For this Brand'.");
				btnSearchLoadAll.setBackgroundGreen();
				Utils.requestFocus(txtSearch);
			}
			// A search ending in "[CR]" that reached this point found no item, so the box is
			// cleared and the user told.
			if(search != null && search.endsWith("[CR]")){				
				this.txtSearch.setText("");
				Utils.showMessageError("No Items Found with this Barcode.");
			}
		}
		// For example, 42 rows with message "Pick one" give "42 Items | Pick one", and brand 7
		// gives the title "Master Database Brower | Brand Id 7 | Pick one"; the title is rebuilt
		// each call, so earlier brand ids never accumulate.
		String resultString = this.tableItems.getRowCount() + " Items";
		if(messageToUser != null){
			resultString += " | " + messageToUser;
			title += " | " + messageToUser;
		}
		lblSearchResults.setText(resultString);
		this.setTitle(title);
	}

	/**
	 * @return true if the item was found due to barcode search
	 */
	protected boolean addItemFromBarcode(String input) {
		return false;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// A null selection passes straight through and hides the detail panel.
		itemSelected((MasterItem) selectedObject);
	}

	/**
	 * Records the selection and copies every item field into its editor; non-dev users never see
	 * the panel but can still select an item to return.
	 */
	private void itemSelected(MasterItem mi){
		this.selectedMasterItem = mi;
		if(selectedMasterItem == null){
			this.panelItem.setVisible(false);
		} else {		
			this.panelItem.setVisible(SystemAccess.userIsDev(user));
			// Load the GUI
			this.txtItemName.setText(mi.getName());
			this.txtMasterSkuCost.setObject(mi.getItemCost());
			this.txtMasterSkuItemPerSku.setObject(mi.getItemsPerSku());
			this.txtBarcodeBox.setObject(mi.getManfBarcode());
			this.txtBarcodeSingle.setObject(mi.getManfBarcodeSingle());
			this.txtExtraSkuItemsPerSku.setObject(mi.getManfItemsPerSkuX());
			this.txtExtraSkuBarcode.setObject(mi.getManfBarcodeX());
			this.txtManfSku.setObject(mi.getManfSku());
			this.txtRingGauge.setObject(mi.getRingGauge());
			this.txtLength.setObject(mi.getLength());
			this.cbAvailable.setSelected(mi.isAvailable());
		}	
	}

	/**
	 * Copies the editors into the selected item, writes it, refreshes its table row and returns
	 * true; with no selection nothing is written and false is returned.
	 */
	protected boolean save(boolean updateTable){		
		boolean saved = false;
		try {			
			// If validation or the write throws ExceptionSaveProblem, the error is shown, the
			// button-state steps below are skipped, the dialog stays save-pending and false is
			// returned.
			if(this.selectedMasterItem != null){
				// Copy the GUI values into the item
				selectedMasterItem.setName(this.txtItemName.validateString());
				selectedMasterItem.setItemCost(this.txtMasterSkuCost.validateDouble());
				selectedMasterItem.setItemsPerSku(this.txtMasterSkuItemPerSku.validateInteger());
				selectedMasterItem.setManfBarcode(this.txtBarcodeBox.validateLong());
				selectedMasterItem.setManfBarcodeSingle(this.txtBarcodeSingle.validateLong());
				selectedMasterItem.setManfItemsPerSkuX(this.txtExtraSkuItemsPerSku.validateInteger());
				selectedMasterItem.setManfBarcodeX(this.txtExtraSkuBarcode.validateLong());
				selectedMasterItem.setManfSku(this.txtManfSku.validateString());
				selectedMasterItem.setAvailable(this.cbAvailable.isSelected());
				Integer rg = this.txtRingGauge.validateInteger();
				Double l = this.txtLength.validateDouble();
				selectedMasterItem.setRingGauge(rg);
				selectedMasterItem.setLength(l);
				// The database write happens before the table row is refreshed, so the row shows
				// only values that were stored.
				selectedMasterItem.updateOrInsert(dbSupport);			
				this.tableItems.updateSelectedRow(selectedMasterItem);
				saved = true;
			}
			this.btnSave.setEnabled(saved);
			if(btnSave.isEnabled()){
				getRootPane().setDefaultButton(btnSave);
			} else {
				getRootPane().setDefaultButton(btnSearch);
			}
			// A successful write unlocks the browse controls; when nothing was saved,
			// updateEnabled(true) keeps Save enabled and the browse controls locked.
			updateEnabled(!saved);
			if(saved){
				// After a save, focus returns to the search box ready for the next lookup.
				Utils.requestFocus(txtSearch);
			}
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
		return saved;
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

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		// Invalid input leaves the state unchanged, so Save stays disabled until the field holds a
		// value that passes the editor's validation.
		if(inputValid){
			saveNeeded(id);
		}	
	}
	
	private void saveNeeded(int id){
		updateEnabled(true);
	}
	
	/**
	 * True enables Save and makes it the default button, and disables the table, search, brand,
	 * barcode and filter controls so the user cannot leave an unsaved item; false reverses every
	 * one of these.
	 */
	private void updateEnabled(boolean saveNeeded){		
		this.btnSave.setSwitched(true);
		this.btnSave.setSwitchedButton(Constants.GREEN, true);
		this.btnSave.setEnabled(saveNeeded);
		if(btnSave.isEnabled()){
			getRootPane().setDefaultButton(btnSave);
		} else {
			getRootPane().setDefaultButton(btnSearch);
		}
		
		this.btnSelect.setEnabled(!saveNeeded);
		this.tableItems.setEnabled(!saveNeeded);
		this.txtSearch.setEnabled(!saveNeeded);
		this.btnSelectBrand.setEnabled(!saveNeeded);
		this.btnBarcodeAdd.setEnabled(!saveNeeded);
		this.btnBarcodeCreateNew.setEnabled(!saveNeeded);
		this.btnSearch.setEnabled(!saveNeeded);
		this.btnSearchLoadAll.setEnabled(!saveNeeded);
		this.cbOnlyLoadAvailable.setEnabled(!saveNeeded);
		this.cbOnlyShowActiveItems.setEnabled(!saveNeeded);
		this.cbOnlyShowCostDifferenceIfActiveLocally.setEnabled(!saveNeeded);
		
		// The search text is cleared in both directions, so anything typed before an edit or a
		// save is discarded.
		txtSearch.setText("");
	}	

	private void barcodeCreateNew() {
		// TODO: Create new Barcode
	}

	protected void addBarcode() {
		// TODO: Add Manf Barcode
	}

	protected void download(){
		// The confirmation shows the number of selected rows, for example "download 3 items?", and
		// declining does nothing.
		if(Utils.getUserResponseYesTrueOrNoFalse(this, "Download?", "Are you sure you want to download " + tableItems.getSelectedRowCount() + " items?")){			
			LOGGER.info("STARTING");
			// The task gets the user id, the table with its selection, the current brand and the
			// highlight flag.
			TaskMasterDatabaseBrowserDownloadToLocalDatabase t = new TaskMasterDatabaseBrowserDownloadToLocalDatabase(user.getId(), tableItems, getSelectedBrand(), cbOnlyShowCostDifferenceIfActiveLocally.isSelected());
			DialogProgressBar d = new DialogProgressBar(user, t);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			// The count and errors are read only after the progress dialog returns, and the
			// selected rows are refreshed so they show the downloaded state.
			int downloaded = t.getDownloadedCount();
			this.tableItems.updateSelectedRows();
			
			Utils.showMessageInformation(downloaded + " Items Downloaded/Updated!");
			String errors = t.getErrors();
			// A null error string means every row succeeded; otherwise the errors are opened as
			// HTML after a warning.
			if(errors != null){
				Utils.showMessageWarning(this, "Errors downloading...", "A browser window will now launch to show you the errors that occurred.");
				Utils.exportHTML(errors, true);
			}
		}	
	}

	@Override
	public void itemAdjusted(HBItem item, HBObject selectedObject) {
		// A null item is ignored; otherwise the selected row's local information is reloaded and
		// the row redrawn to reflect the change.
		if(item != null){
			MasterItem mi = (MasterItem) this.tableItems.getSelectedObject();
			mi.reloadLocalInformation();
			this.tableItems.updateSelectedRow(mi);
		}		
	}
}
