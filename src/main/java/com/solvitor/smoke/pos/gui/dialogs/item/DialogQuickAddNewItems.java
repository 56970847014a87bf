/*
 * A Swing dialog for quickly creating and editing the items of one brand. The user picks a brand,
 * searches or scans a barcode to fill the item table, then selects a row to edit that item: its
 * name, master sku cost and count, manufacturer sku, quantity on hand, active flag, item skus and
 * barcodes. Each edit adds a key to the shared `changed` set and switches the dialog into edit
 * mode, which locks navigation until save. save applies each recorded key to `selectedItem`,
 * writes the item and its skus to the local database, then runs the after-save action chosen in
 * the radio group. buildGUI must run before setupGUI, because it creates the tables and search
 * field that setupGUI configures.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.PricingItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadItems;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogQuickAddNewItems extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField, CallbackHBTableItemAdjusted
{
	private static final long serialVersionUID = 8558789906538239239L;
	/**
	 * Stands for an edit to either cost or items-per-sku in `changed`. It shares one integer space
	 * with the component hashCodes that are also stored there as keys.
	 */
	private static final int UPDATED_PRICING = "PRICING_UPDATE".hashCode();
	/**
	 * Key that marks a new search term as unsaved. save skips it, because searchTermAdd has
	 * already stored the term on the item and updateOrInsert writes it.
	 */
	private static final int UPDATED_SEARCH_TERMS = "UPDATED_SEARCH_TERMS".hashCode();
	private static final String TITLE = "Quick Add New Items ";
	/**
	 * Ids given to the three after-save radio buttons in setupGUI. save compares them with
	 * groupAfterSave.getSelectedButtonId() to pick what happens once a save succeeds.
	 */
	private static final int AFTER_SAVE_EDIT_NEXT_ITEM = 1;
	private static final int AFTER_SAVE_FOCUS_SEARCH_BOX = 2;
	private static final int AFTER_SAVE_FOCUS_TABLE = 3;
	private DatabaseAccessLocal db = null;
	private HBItem selectedItem = null;
	/**
	 * Keys of the fields edited since the last save or item selection. Each key is a component
	 * hashCode or one of the marker constants. While it is non-empty, selecting another item is
	 * refused. save and itemSelected replace it with an empty set.
	 */
	private HashSet<Integer> changed = new HashSet<>();
	/**
	 * Uses a null layout, so every child is placed with absolute setBounds values inside the
	 * 1920x1000 window.
	 */
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableItems;
	private HBCheckBox cbShowAddABoxButton = new HBCheckBox("Show Add a Box Button");
	private HBButton btnSelectBrand = new HBButton("Select Brand");
	private HBLabel lblBrand = new HBLabel("Select a Brand...");
	private HBLabel lblSearchLabel = new HBLabel("Search");
	private JTextField txtSearch;
	private HBLabel lblSearchResults = new HBLabel("0 Results");
	private HBLabel lblItemName = new HBLabel(true, true, "Item<br>Name");
	private HBLabel lblMasterSkuCost = new HBLabel(true, true, "Box<br>Manf.<br>Cost");
	private HBLabel lblMasterSkuitemssku = new HBLabel(true, true, "Cigars/Box");
	private HBLabel lblActive = new HBLabel(true, true, "Active");
	private HBTextField txtItemName = new HBTextField("Item Name", true, 3, null, false, true);
	private HBTextField txtMasterSkuCost = new HBTextField("Master Sku Cost", 0.0, null, true, false, true);
	private HBTextField txtMasterSkuItemPerSku = new HBTextField("Master Sku Items/Sku", 0, null, true, false, true);
	private HBTextField txtMasterSkuName = new HBTextField("Master Sku Name", false, null, null, false, true);
	private HBTextField txtQOH = new HBTextField("Item Level QOH", 0, null, true, false, true);
	private HBCheckBox cbActive = new HBCheckBox(" ");
	private HBPanel panelItem = new HBPanel("Item Details", true, true);
	private HBTable tableItemSkus;
	private HBButton btnSave = new HBButton("Save");
	private HBButton btnClose = new HBButton("Close");
	private HBCheckBox cbAutoActivateItemsWhenModified = new HBCheckBox("Automatically activate Item when any information is modified");
	private HBButton btnCreateNewItem = new HBButton("Create<br>New Item");
	private HBButton btnBarcodeAddManufacturer = new HBButton("Add<br>Manf.<br>Barcode");
	private HBButton btnBarcodeGenerateSystem = new HBButton("Create<br>Store<br>Barcode");
	private HBButton btnSearchTermAdd = new HBButton("Add<br>Search<br>Term");
	private HBButton btnSearch = new HBButton("Search");
	private HBButton btnSearchLoadAll = new HBButton("Load All Items For Brand");
	private HBCheckBox cbAutoLoadItemsOnBrandSelection = new HBCheckBox("Automatically load items when a brand is chosen");
	private HBButton btnIncrementQOH = new HBButton("Increment");
	private HBButton btnSyncWithMasterDatabase = new HBButton("Sync with Master Database");
	private HBCheckBox cbActiveOnly = new HBCheckBox("Load Active Only");
	private HBRadioButton rdAfterSaveEditNextItem = new HBRadioButton("Immediately edit next item");
	private HBRadioButton rdAfterSaveFocusSearchBox = new HBRadioButton("Focus goes to Search Box");
	private HBRadioButton rdAfterSaveFocusTable = new HBRadioButton("Focus goes to Table");
	private HBButtonGroupForRadioButton groupAfterSave = new HBButtonGroupForRadioButton();

	/**
	 * Components are always built. Brand, permissions and callbacks are wired only when a user is
	 * given. updateEnabled(false) starts the dialog in navigation mode, with save disabled and the
	 * search and table enabled.
	 */
	public DialogQuickAddNewItems(HBUser user, Brand brand)
	{
		super(user);
		this.db = SmokeUtils.getDB();
		buildGUI();
		if (user != null)
		{
			setupGUI();
			if (brand != null)
				setBrand(brand);
			updateEnabled(false);
			allowSearch(true);
		}
		// Enter triggers Save while there are unsaved edits and Search otherwise. The same choice
		// is repeated wherever the save button's state changes.
		if (btnSave.isEnabled())
			getRootPane().setDefaultButton(btnSave);
		else
			getRootPane().setDefaultButton(btnSearch);
		// With no starting brand, the load-all button is highlighted green as the suggested next
		// step.
		if (brand == null)
			btnSearchLoadAll.setBackgroundGreen();
	}

	/**
	 * Shows or hides the whole search row together: the label, the field, the result count and
	 * both search buttons.
	 */
	private void allowSearch(boolean allow)
	{
		lblSearchLabel.setVisible(allow);
		lblSearchResults.setVisible(allow);
		txtSearch.setVisible(allow);
		btnSearch.setVisible(allow);
		btnSearchLoadAll.setVisible(allow);
	}

	/**
	 * Wires user-dependent state and callbacks onto the components that buildGUI created.
	 */
	private void setupGUI()
	{
		rdAfterSaveEditNextItem.setId(AFTER_SAVE_EDIT_NEXT_ITEM);
		rdAfterSaveFocusSearchBox.setId(AFTER_SAVE_FOCUS_SEARCH_BOX);
		rdAfterSaveFocusTable.setId(AFTER_SAVE_FOCUS_TABLE);
		groupAfterSave.add(rdAfterSaveEditNextItem);
		groupAfterSave.add(rdAfterSaveFocusSearchBox);
		groupAfterSave.add(rdAfterSaveFocusTable);
		// Links the radio group to a named property and passes focus-the-search-box as its value,
		// which fixes which after-save action is selected.
		groupAfterSave.setProperty("PROPERTY_QUICK_ADD_AFTER_SAVE_ACTION", AFTER_SAVE_FOCUS_SEARCH_BOX);
		// Both barcode buttons start enabled only if BarcodeFactory grants this user the matching
		// permission. Later enabling in updateEnabled and in the selection handler re-checks the
		// same permission.
		btnBarcodeAddManufacturer.setEnabled(BarcodeFactory.userCanAddManufacturerBarcode(user));
		btnBarcodeGenerateSystem.setEnabled(BarcodeFactory.userCanGenerateSystemBarcode(user));
		addAccesses(BarcodeFactory.getAccesses());
		// The item detail panel stays hidden until itemSelected has a non-null item to show.
		panelItem.setVisible(false);
		Utils.setFocusForWindowOnOpen(this, txtMasterSkuCost);
		Utils.setFocusForWindowOnOpen(this, txtSearch);
		Utils.setFocusForWindowOnOpen(this, tableItems);
		Utils.highlightContentsWhenGainingFocusListener(txtSearch);
		Utils.requestFocus(txtSearch);
		// allowSearch shows the whole search row, then the load-all button is hidden again;
		// setBrand makes it visible once a brand is set.
		allowSearch(true);
		btnSearchLoadAll.setVisible(false);
		// The edit fields report changes through valueUpdated. The id they pass is compared with
		// each field's hashCode in saveNeeded and save.
		txtItemName.setCallback(this);
		txtMasterSkuCost.setCallback(this);
		txtMasterSkuItemPerSku.setCallback(this);
		txtMasterSkuName.setCallback(this);
		txtQOH.setCallback(this);
		Utils.highlightContentsWhenGainingFocusListener(txtItemName);
		Utils.highlightContentsWhenGainingFocusListener(txtMasterSkuCost);
		Utils.highlightContentsWhenGainingFocusListener(txtMasterSkuItemPerSku);
		Utils.highlightContentsWhenGainingFocusListener(txtMasterSkuName);
		Utils.highlightContentsWhenGainingFocusListener(txtQOH);
		// Each option checkbox is tied to a named property, with the second argument as its value.
		cbAutoActivateItemsWhenModified.setProperty("PROPERTY_QUICK_ADD_AUTO_ACTIVATE_ITEMS_WHEN_MODIFIED", true);
		cbAutoLoadItemsOnBrandSelection.setProperty("PROPERTY_QUICK_ADD_AUTO_LOAD_ITEM_ON_BRAND_SELECTION", true);
		cbShowAddABoxButton.setProperty("PROPERTY_QUICK_ADD_SHOW_ADD_A_BOX_BUTTON", false);
		cbActiveOnly.setProperty("PROPERTY_QUICK_ADD_LOAD_ACTIVE_ONLY", false);
		// The sync button stays hidden until sync reports the brand's link state.
		btnSyncWithMasterDatabase.setVisible(false);
	}

	/**
	 * Lays out all controls at fixed pixel positions and attaches their listeners. It creates
	 * tableItems, txtSearch and tableItemSkus, which later methods rely on.
	 */
	private void buildGUI()
	{
		setTitle(TITLE);
		setBounds(1, 1, 1920, 1000);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		HBPanel panel = new HBPanel("After you save, then...", true);
		panel.setBounds(1277, 84, 239, 90);
		contentPanel.add(panel);
		panel.setLayout(null);
		rdAfterSaveEditNextItem.setBounds(16, 20, 207, 20);
		panel.add(rdAfterSaveEditNextItem);
		rdAfterSaveFocusSearchBox.setBounds(16, 40, 198, 20);
		panel.add(rdAfterSaveFocusSearchBox);
		rdAfterSaveFocusTable.setBounds(16, 60, 187, 20);
		panel.add(rdAfterSaveFocusTable);
		btnClose.setBounds(1277, 877, 605, 61);
		contentPanel.add(btnClose);
		btnClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				close();
			}
		});
		btnSelectBrand.setFontSize(16);
		btnSelectBrand.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				selectBrand();
			}
		});
		btnSelectBrand.setBounds(1094, 12, 173, 53);
		contentPanel.add(btnSelectBrand);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(21, 175, 1246, 763);
		contentPanel.add(scrollPane);
		// This dialog is passed as the table callback, so row selections arrive in
		// doSomethingWhenTableIsSelected and item edits in itemAdjusted.
		tableItems = new HBTable(HBItem.getMetaData(user, this, HBItem.MDI_ITEM_INVENTORY_TABLE_QUICK_UPDATE));
		scrollPane.setViewportView(tableItems);
		lblBrand.setVerticalAlignment(SwingConstants.TOP);
		lblBrand.setBounds(21, 12, 1063, 61);
		contentPanel.add(lblBrand);
		lblBrand.setFontSize(50);
		lblSearchLabel.setBounds(21, 87, 67, 33);
		lblSearchLabel.setFontSize(20);
		contentPanel.add(lblSearchLabel);
		txtSearch = new JTextField();
		// Input ending in "[CR]" (checked case-insensitively here) starts a search at once on key
		// release. No button press is needed, so scanner-style input is handled immediately.
		txtSearch.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent arg0)
			{
				if (txtSearch.getText().toUpperCase().endsWith("[CR]"))
					loadItems(true);
			}
		});
		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtSearch.setBounds(92, 87, 450, 33);
		contentPanel.add(txtSearch);
		txtSearch.setColumns(10);
		lblSearchResults.setFontSize(20);
		lblSearchResults.setBounds(21, 141, 639, 33);
		contentPanel.add(lblSearchResults);
		panelItem.setBounds(1277, 175, 605, 510);
		contentPanel.add(panelItem);
		panelItem.setLayout(null);
		lblItemName.setBounds(5, 22, 72, 40);
		panelItem.add(lblItemName);
		lblItemName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuCost.setBounds(5, 65, 72, 59);
		panelItem.add(lblMasterSkuCost);
		lblMasterSkuCost.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuitemssku.setBounds(233, 73, 72, 40);
		panelItem.add(lblMasterSkuitemssku);
		lblMasterSkuitemssku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setBounds(10, 223, 67, 33);
		panelItem.add(lblActive);
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		txtMasterSkuCost.setBounds(83, 73, 140, 40);
		panelItem.add(txtMasterSkuCost);
		txtMasterSkuCost.setColumns(10);
		txtMasterSkuItemPerSku.setBounds(311, 73, 140, 40);
		panelItem.add(txtMasterSkuItemPerSku);
		txtMasterSkuItemPerSku.setColumns(10);
		txtQOH.setBounds(83, 176, 140, 40);
		panelItem.add(txtQOH);
		txtQOH.setColumns(10);
		// Toggling the active box records the checkbox's own hashCode. save treats that key as
		// needing no extra step, because the active flag is applied on every save.
		cbActive.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				saveNeeded(cbActive.hashCode());
			}
		});
		cbActive.setBounds(78, 223, 25, 33);
		panelItem.add(cbActive);
		cbActive.setFontSize(50);
		HBLabel lblMasterSkuitemssku_1 = new HBLabel(true, true, "Item<br>QOH");
		lblMasterSkuitemssku_1.setBounds(10, 176, 67, 40);
		panelItem.add(lblMasterSkuitemssku_1);
		lblMasterSkuitemssku_1.setHorizontalAlignment(SwingConstants.RIGHT);
		btnSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				save(true);
			}
		});
		btnSave.setBounds(407, 454, 181, 40);
		panelItem.add(btnSave);
		txtItemName.setBounds(83, 22, 505, 40);
		panelItem.add(txtItemName);
		txtItemName.setColumns(10);
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(20, 267, 481, 176);
		panelItem.add(scrollPane_1);
		// Sku table for the selected item. Its selection also reaches
		// doSomethingWhenTableIsSelected, where it controls the barcode buttons.
		tableItemSkus = new HBTable(ItemSku.getMetaData(user, this, ItemSku.MDI_ITEM_SKU_PACKAGING_AND_RETAIL_AND_BARCODE_COUNT));
		scrollPane_1.setViewportView(tableItemSkus);
		HBButton btnResetItemSkus = new HBButton("Reset<br>Item Skus");
		btnResetItemSkus.setSmallButton();
		btnResetItemSkus.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				resetItemSkus();
			}
		});
		btnResetItemSkus.setBounds(20, 454, 181, 40);
		panelItem.add(btnResetItemSkus);
		btnBarcodeAddManufacturer.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				barcodeAdd();
			}
		});
		btnBarcodeAddManufacturer.setSmallButton();
		btnBarcodeAddManufacturer.setBounds(511, 267, 77, 76);
		panelItem.add(btnBarcodeAddManufacturer);
		btnBarcodeGenerateSystem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				barcodeCreateNew();
			}
		});
		btnBarcodeGenerateSystem.setSmallButton();
		btnBarcodeGenerateSystem.setBounds(511, 354, 77, 76);
		panelItem.add(btnBarcodeGenerateSystem);
		btnIncrementQOH.setBounds(233, 174, 131, 40);
		panelItem.add(btnIncrementQOH);
		HBLabel lblMasterSkuCost_1 = new HBLabel(true, true, "Box<br>Manf.<br>Sku");
		lblMasterSkuCost_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuCost_1.setBounds(15, 119, 58, 59);
		panelItem.add(lblMasterSkuCost_1);
		txtMasterSkuName.setBounds(83, 127, 140, 40);
		panelItem.add(txtMasterSkuName);
		btnSearchTermAdd.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				searchTermAdd();
			}
		});
		btnSearchTermAdd.setBounds(511, 180, 77, 76);
		panelItem.add(btnSearchTermAdd);
		btnSearchTermAdd.setSmallButton();
		btnIncrementQOH.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				increment();
			}
		});
		cbAutoActivateItemsWhenModified.setVerticalAlignment(SwingConstants.TOP);
		cbAutoActivateItemsWhenModified.setBounds(1527, 64, 355, 39);
		contentPanel.add(cbAutoActivateItemsWhenModified);
		btnCreateNewItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				createNewItem();
			}
		});
		btnCreateNewItem.setFontSize(16);
		btnCreateNewItem.setBounds(1094, 111, 173, 53);
		contentPanel.add(btnCreateNewItem);
		btnSearch.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadItems(true);
			}
		});
		btnSearch.setBounds(552, 87, 105, 33);
		contentPanel.add(btnSearch);
		Utils.highlightContentsWhenGainingFocusListener(txtSearch);
		Utils.setFocusForWindowOnOpen(this, txtSearch);
		Utils.requestFocus(txtSearch);
		btnSearchLoadAll.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadAllItems();
			}
		});
		btnSearchLoadAll.setBounds(667, 87, 282, 33);
		contentPanel.add(btnSearchLoadAll);
		cbAutoLoadItemsOnBrandSelection.setBounds(1527, 12, 355, 23);
		contentPanel.add(cbAutoLoadItemsOnBrandSelection);
		cbShowAddABoxButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateAddABoxButton();
			}
		});
		cbShowAddABoxButton.setBounds(1527, 38, 355, 23);
		contentPanel.add(cbShowAddABoxButton);
		btnSyncWithMasterDatabase.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				syncWithMasterDatabase();
			}
		});
		btnSyncWithMasterDatabase.setBounds(667, 131, 282, 33);
		contentPanel.add(btnSyncWithMasterDatabase);
		cbActiveOnly.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadItems(true);
			}
		});
		cbActiveOnly.setBounds(949, 12, 137, 23);
		contentPanel.add(cbActiveOnly);
		// btnSave has not been disabled yet at this point, so this picks the default button from
		// the save button's initial state. updateEnabled later resets it.
		if (btnSave.isEnabled())
			getRootPane().setDefaultButton(btnSave);
		else
			getRootPane().setDefaultButton(btnSearch);
	}

	/**
	 * The add-a-box button appears only when its option is ticked and an item is selected. It is
	 * re-evaluated on checkbox toggles and in itemSelected.
	 */
	protected void updateAddABoxButton()
	{
		btnIncrementQOH.setVisible(cbShowAddABoxButton.isSelected() && selectedItem != null);
	}

	/**
	 * Asks for a name, requires a brand and a product type, and asks for length and ring gauge
	 * only for cigar product types. It then stores the item, inserts it at the top of the table
	 * and selects it. A blank or cancelled name, a missing brand or a cancelled type each end with
	 * a message and create nothing.
	 */
	protected void createNewItem()
	{
		try
		{
			if (user == null)
				throw new ExceptionUser("No user is set. Contact Support. ERR-USER-618");
			String itemName = JOptionPane.showInputDialog(this, "What is the name of this item?");
			if (itemName != null && itemName.trim().length() != 0)
			{
				Brand b = getSelectedBrand();
				if (b != null)
				{
					DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					ProductType pt = d.getProductType();
					if (pt != null)
					{
						// The name is trimmed only once all checks pass. The short receipt name is
						// derived from the trimmed name.
						itemName = itemName.trim();
						HBItem item = new HBItem();
						item.setBrandId(b.getId());
						item.setProductType(db, pt.getId());
						item.setName(itemName);
						String receiptName = SmokeUtils.createReceiptName(itemName);
						item.setNameShort(receiptName);
						if (ProductType.isCigar(pt.getId()))
						{
							DialogDoubleInput dL = new DialogDoubleInput(user, "What is the length?", 0.0, null);
							dL.setLocationRelativeTo(this);
							dL.setVisible(true);
							Double length = dL.getInputtedDouble();
							// A cancelled length or ring-gauge prompt returns null, and the item
							// keeps its default value for that field.
							if (length != null)
								item.setLength(length);
							DialogIntegerInput dR = new DialogIntegerInput(user, "What is the ring gauge?", 0, null, null);
							dR.setLocationRelativeTo(this);
							dR.setVisible(true);
							Integer ringGauge = dR.getInputtedInteger();
							if (ringGauge != null)
								item.setRingGauge(ringGauge);
						}
						// The item is written, given starter skus, then written again, so the
						// second write stores whatever createStarterItemSkus changed on the item.
						item.updateOrInsert(db);
						item.createStarterItemSkus(db);
						item.updateOrInsert(db);
						if (item != null)
						{
							// Selecting the new first row fires the selection callback, which
							// loads the item into the edit panel.
							tableItems.insertRow(0, item);
							tableItems.selectFirstRow();
						}
					}
					else
						JOptionPane.showMessageDialog(this, "Must select a product type.");
				}
				else
					JOptionPane.showMessageDialog(this, "Must select a brand.");
			}
			else
				JOptionPane.showMessageDialog(this, "Must provide a name for the item.");
		}
		catch (ExceptionUser e)
		{
			Utils.showMessageError(e);
			e.printStackTrace();
		}
	}

	/**
	 * The chosen brand lives as the object inside lblBrand. This returns null while no brand is
	 * set.
	 */
	private Brand getSelectedBrand()
	{
		return (Brand) lblBrand.getObjectInLabel();
	}

	/**
	 * Rebuilds the selected item's skus from scratch while keeping their barcodes. Each sku is
	 * first checked for removal; after the first refusal no further skus are asked about, and
	 * nothing is deleted. If all skus are removable, the method deletes them, reloads the item,
	 * creates starter skus and reattaches each old barcode to the new sku with the same
	 * items-per-sku.
	 */
	protected void resetItemSkus()
	{
		boolean deletable = true;
		HashMap<Integer, HashMap<Long, ItemSkuBarcode>> mapOfBarcodes = new HashMap<>();
		for (ItemSku itemSkuToDelete : selectedItem.getItemSkus().values())
		{
			if (deletable)
			{
				HashMap<Long, ItemSkuBarcode> barcodes = itemSkuToDelete.getBarcodes();
				// Barcodes are grouped by items-per-sku. For example, an old box of 20 with
				// barcode X gives X to the new starter sku that also holds 20. Barcodes whose
				// count has no matching new sku are dropped. If two old skus share a count, the
				// later one overwrites the earlier entry.
				mapOfBarcodes.put(itemSkuToDelete.getItemsPerSku(), barcodes);
				for (ItemSkuBarcode isb : barcodes.values())
					LOGGER.info("Removing Barcode -> " + itemSkuToDelete.getId() + " with " + itemSkuToDelete.getItemsPerSku() + " items | " + isb.getBarcode());
				deletable = SmokeUtils.showWhyItemSkuCantBeRemoved(db, user, this, itemSkuToDelete.getItemSkuId(), true);
			}
		}
		if (deletable)
		{
			for (ItemSku itemSkuToDelete : selectedItem.getItemSkus().values())
				itemSkuToDelete.delete(db);
			tableItemSkus.clear();
			// The item is reloaded from the database after the deletes, so the in-memory sku map
			// no longer holds the deleted skus before starter skus are created.
			selectedItem = db.itemGetFromId(selectedItem.getItemId());
			selectedItem.createStarterItemSkus(db, true);
			for (ItemSku itemSku : selectedItem.getItemSkus().values())
			{
				HashMap<Long, ItemSkuBarcode> isbs = mapOfBarcodes.get(itemSku.getItemsPerSku());
				if (isbs == null)
					continue;
				for (ItemSkuBarcode isb : isbs.values())
				{
					ItemSkuBarcode isbNew = BarcodeFactory.setBarcodeToNewItemSku(user.getId(), isb.getBarcode(), itemSku.getId(), true);
					itemSku.barcodeAdd(isbNew);
					LOGGER.info("Adding Barcode -> " + itemSku.getId() + " with " + itemSku.getItemsPerSku() + " items | " + isb.getBarcode());
				}
			}
			// The reloaded item replaces the table row, and itemSelected refreshes every field
			// from it.
			tableItems.updateSelectedRow(selectedItem);
			itemSelected();
		}
	}

	/**
	 * Adds one master sku's worth of units to the quantity typed in the field. For example, 7
	 * typed with a box of 25 gives 32. The inventory adjustment is recorded at once. An invalid
	 * number shows the validation error and changes nothing.
	 */
	protected void increment()
	{
		try
		{
			ItemSku is = selectedItem.getMasterSku();
			if (is != null)
			{
				Integer newQOH = txtQOH.validateInteger();
				newQOH += is.getItemsPerSku();
				updateQOH(newQOH);
				txtQOH.setObject(newQOH);
			}
		}
		catch (ExceptionSaveProblem e)
		{
			Utils.showMessageError(e);
		}
	}

	/**
	 * Records a quantity change as an inventory header plus one entry. For example, a current QOH
	 * of 10 set to 32 stores old 10, new 32 and difference 22. The header is written first so its
	 * id exists for the entry. This method sets the item's QOH in memory but does not itself call
	 * the item's updateOrInsert.
	 */
	private void updateQOH(int newQOH)
	{
		int currentQOH = selectedItem.getQOH();
		int difference = newQOH - currentQOH;
		selectedItem.setQOH(newQOH);
		// The user's reason, with "NEW STORE" offered as the default, is stored after a fixed tag
		// marking adjustments made from this dialog.
		String input = Utils.getUserResponseText(this, "What is your reason for doing these adjustments?", "NEW STORE");
		Inventory inventory = new Inventory(user.getId(), "[QUICK ADD NEW ITEMS]\n" + input);
		inventory.updateOrInsert(db);
		InventoryEntry ie = new InventoryEntry(null, selectedItem.getItemId(), inventory.getId(), currentQOH, newQOH, difference);
		ie.updateOrInsert(db);
		selectedItem.setInventoryComplete(true);
	}

	/**
	 * Applies every recorded edit to the selected item, then writes the item and each of its skus.
	 * If a field fails validation, the exception skips the reset of `changed`, so the edits are
	 * kept. The dialog then returns to edit mode through updateEnabled(true). Returns whether the
	 * write completed. With no item selected it returns false and leaves the dialog in edit mode.
	 */
	protected boolean save(boolean updateTable)
	{
		boolean saved = false;
		if (selectedItem != null)
		{
			try
			{
				for (Integer fieldThatChanged : changed)
				{
					// The active, sellable and recommendable flags are set inside the loop, so
					// they are applied only when at least one key was recorded.
					selectedItem.setActive(cbActive.isSelected());
					selectedItem.setSellable(true);
					selectedItem.setRecommendable(true);
					if (fieldThatChanged.equals(txtItemName.hashCode()))
						selectedItem.setName(txtItemName.getText().trim());
					else if (fieldThatChanged.equals(cbActive.hashCode()) || fieldThatChanged == UPDATED_SEARCH_TERMS)
						continue;
					else if (fieldThatChanged.equals(UPDATED_PRICING))
						updatePricing();
					else if (fieldThatChanged.equals(txtQOH.hashCode()))
					{
						// The quantity typed in the field is validated, and the change is recorded
						// as an inventory adjustment against the item's current QOH.
						Integer newQOH = txtQOH.validateInteger();
						updateQOH(newQOH);
					}
					else if (fieldThatChanged.equals(txtMasterSkuName.hashCode()))
						updateMasterSkuName();
				}
				changed = new HashSet<>();
				selectedItem.updateOrInsert(db);
				// Every sku takes the item's active state from the checkbox, so an inactive item
				// never keeps active skus after a save. Each saved sku is put back into the item's
				// map.
				for (ItemSku is : selectedItem.getItemSkus().values())
				{
					is.setActive(cbActive.isSelected());
					is.updateOrInsert(db);
					selectedItem.itemSkuAdd(is);
				}
				if (updateTable)
				{
					tableItems.updateSelectedRow(selectedItem);
					tableItems.selectObjectWithId(selectedItem);
				}
				saved = true;
			}
			catch (ExceptionSaveProblem e)
			{
				Utils.showMessageError(e);
			}
		}
		btnSave.setEnabled(saved);
		if (btnSave.isEnabled())
			getRootPane().setDefaultButton(btnSave);
		else
			getRootPane().setDefaultButton(btnSearch);
		updateEnabled(!saved);
		if (saved)
		{
			// The after-save action runs only on success. Moving to the next row fires the
			// selection callback, which loads that item, because `changed` is now empty.
			int nextAction = groupAfterSave.getSelectedButtonId();
			if (nextAction == AFTER_SAVE_EDIT_NEXT_ITEM)
			{
				int row = tableItems.getSelectedRow();
				if (row >= 0)
					tableItems.selectRow(row + 1);
			}
			else if (nextAction == AFTER_SAVE_FOCUS_SEARCH_BOX)
				Utils.requestFocus(txtSearch);
			else if (nextAction == AFTER_SAVE_FOCUS_TABLE)
				tableItems.requestFocus(true);
		}
		return saved;
	}

	/**
	 * Copies the validated manufacturer sku text onto the master sku in memory. save writes it
	 * when it stores the item's skus.
	 */
	private void updateMasterSkuName() throws ExceptionSaveProblem
	{
		ItemSku masterSku = selectedItem.getMasterSku(false);
		masterSku.setManfSku(txtMasterSkuName.validateString());
	}

	/**
	 * Validates cost and items-per-sku first, so invalid input throws before anything changes. It
	 * then prices the master sku from the new cost and its current retail. The computed retail
	 * replaces the old one only when the sku auto-adjusts. Cost is pushed to skus that reference
	 * the master, and the sku table is redrawn.
	 */
	private void updatePricing() throws ExceptionSaveProblem
	{
		Double cost = txtMasterSkuCost.validateDouble();
		Integer itemsPerSku = txtMasterSkuItemPerSku.validateInteger();
		ItemSku masterSku = selectedItem.getMasterSku(false);
		Double retail = masterSku.getRetail();
		masterSku.setCost(cost);
		masterSku.setItemsPerSku(itemsPerSku);
		PricingItemSku pis = ItemSku.getItemSkuPricing(db, masterSku, cost, retail);
		if (masterSku.isAutoAdjustRetail())
			masterSku.setRetail(pis);
		selectedItem.updateItemSkusCostIfReferencingThisItemSku(db, masterSku);
		loadItemSkus();
	}

	/**
	 * A cancelled brand dialog returns null and leaves the current brand and table untouched.
	 */
	protected void selectBrand()
	{
		DialogBrandSelectUpdated d = new DialogBrandSelectUpdated(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Brand b = d.getBrand();
		if (b != null)
			setBrand(b);
	}

	/**
	 * Syncs the brand with the master database before storing it in the label, then clears the
	 * search text. With auto-load ticked it loads the brand's items; otherwise it only reports how
	 * many there are.
	 */
	private void setBrand(Brand b)
	{
		String displayText = "Select a Brand...";
		boolean brandIsSet = b != null;
		if (brandIsSet)
		{
			btnSearchLoadAll.setBackgroundToDefault();
			displayText = b.getName();
			sync(b);
		}
		else
			btnSearchLoadAll.setBackgroundGreen();
		lblBrand.setObjectInLabel(b, false, displayText);
		txtSearch.setText("");
		btnCreateNewItem.setEnabled(brandIsSet);
		btnSearchLoadAll.setVisible(brandIsSet);
		loadItems(cbAutoLoadItemsOnBrandSelection.isSelected());
		allowSearch(true);
		Utils.requestFocus(txtSearch);
	}

	/**
	 * Re-runs the master database sync for the current brand from the sync button, or reports that
	 * no brand is chosen.
	 */
	protected void syncWithMasterDatabase()
	{
		Brand b = getSelectedBrand();
		if (b != null)
			sync(b);
		else
			Utils.showMessageError("Must select a brand to sync.");
	}

	/**
	 * Downloads the brand's items from the master database and shows the result on the sync button
	 * and the results label. A null count means the brand is not linked, and zero means fully
	 * synced. A negative count is clamped to zero: -3 shows "0 Items Available" on the button and
	 * " [FULLY SYNCED]" on the label.
	 */
	private void sync(Brand b)
	{
		// The item table is cleared first, so rows for a previous brand do not stay visible after
		// the sync.
		tableItems.clear();
		Integer countInMasterDatabaseButNotLocal = b.downloadAllItemsFromMasterDatabase(user, db, null);
		if (countInMasterDatabaseButNotLocal == null)
		{
			btnSyncWithMasterDatabase.setText("Link Brand");
			btnSyncWithMasterDatabase.setVisible(true);
		}
		else if (countInMasterDatabaseButNotLocal == 0)
		{
			btnSyncWithMasterDatabase.setText("BRAND IS SYNCED");
			btnSyncWithMasterDatabase.setVisible(true);
		}
		else
		{
			if (countInMasterDatabaseButNotLocal < 0)
				countInMasterDatabaseButNotLocal = 0;
			btnSyncWithMasterDatabase.setText(countInMasterDatabaseButNotLocal + " Items Available");
			btnSyncWithMasterDatabase.setVisible(true);
			btnSyncWithMasterDatabase.setBackgroundGreen();
		}
		String s = "";
		if (countInMasterDatabaseButNotLocal == null)
			s = " [BRAND IS NOT LINKED TO MASTER DATABASE]";
		else if (countInMasterDatabaseButNotLocal > 0)
			s = " [" + countInMasterDatabaseButNotLocal + " Available in Master Database]";
		else
			s = " [FULLY SYNCED]";
		lblSearchResults.setText(b.getItemCount(false) + " Items" + s);
	}

	/**
	 * Clears the search text so loadItems searches with no term and returns every item for the
	 * brand.
	 */
	private void loadAllItems()
	{
		txtSearch.setText("");
		loadItems(true);
	}

	/**
	 * First tries the input as a scanned barcode. Failing that, when loadItems is true it runs a
	 * search task for the term and brand in a progress dialog. When false, it only shows the
	 * brand's item count. Any previous rows and the edit panel are cleared first.
	 */
	private void loadItems(boolean loadItems)
	{
		btnSearchLoadAll.setBackgroundToDefault();
		tableItems.clear();
		panelItem.setVisible(false);
		String search = txtSearch.getText().trim();
		if (search.length() == 0)
			search = null;
		boolean foundItem = addItemFromBarcode(search);
		if (!foundItem)
		{
			Brand b = getSelectedBrand();
			if (loadItems)
			{
				// Without a brand, a search needs at least five characters. A 4-character term is
				// rejected, and so is an empty term, which becomes null.
				if (b == null && (search == null || search.length() < 5))
					Utils.showMessageError("Must enter at least 5 characters to search with no brand selected.<br><br>Alternatively, select a brand first.");
				else
				{
					TaskLoadItems task = new TaskLoadItems(tableItems, search, b, cbActiveOnly.isSelected());
					DialogProgressBar d = new DialogProgressBar(user, task, true);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
				}
			}
			else
			{
				// The false case comes only from setBrand, which is only called with a brand, so
				// the brand is set here.
				Integer items = db.getIntegerResult("select count(*) from cigar where brandId = ?", b.getId());
				Utils.showMessageInformation(items + " items available for this brand.<br><br>You can type in a item name to search within this brand,<br>or click 'Load All Items For this Brand'.");
				btnSearchLoadAll.setBackgroundGreen();
				Utils.requestFocus(txtSearch);
			}
			// Input that ended in "[CR]" but matched no barcode is cleared from the field so the
			// next scan starts fresh.
			if (search != null && search.endsWith("[CR]"))
			{
				txtSearch.setText("");
				Utils.showMessageError("No Items Found with this Barcode.");
			}
		}
	}

	/**
	 * Only input ending in "[CR]" is treated as a barcode. The whole string, suffix included, is
	 * handed to BarcodeFactory. On a match, the sku's item is added as a row and selected, which
	 * opens it for editing. Returns false for null, for other input or when no sku is found.
	 */
	protected boolean addItemFromBarcode(String input)
	{
		boolean success = false;
		if (input != null && input.endsWith("[CR]"))
		{
			ItemSku itemSku = BarcodeFactory.itemSkuGetFromBarcode(input);
			if (null != itemSku)
			{
				HBItem item = db.itemGetFromId(itemSku.getItemId());
				tableItems.addRow(item);
				txtSearch.setText("");
				success = true;
				tableItems.selectFirstRow();
			}
		}
		return success;
	}

	/**
	 * Handles row selection in both tables. The barcode buttons are re-evaluated on every
	 * selection and need permission, no unsaved edits and at least one selected sku row. A
	 * selection in the item table loads that item, unless edits are pending; then the previous
	 * item is re-selected and a warning is shown.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		btnBarcodeAddManufacturer.setEnabled(BarcodeFactory.userCanAddManufacturerBarcode(user) && changed.isEmpty() && tableItemSkus.getSelectedRowCount() > 0);
		btnBarcodeGenerateSystem.setEnabled(BarcodeFactory.userCanGenerateSystemBarcode(user) && changed.isEmpty() && tableItemSkus.getSelectedRowCount() > 0);
		// The two tables are told apart by their metadata index.
		if (table.getMetaDataIndex() == tableItems.getMetaDataIndex())
		{
			if (selectedObject != null)
			{
				boolean proceed = true;
				if (changed.size() > 0)
				{
					proceed = false;
					tableItems.selectObjectWithId(selectedItem);
					Utils.showMessageInformation("Must save your changes before loading another item.");
				}
				if (proceed)
				{
					selectedItem = (HBItem) selectedObject;
					itemSelected();
				}
			}
		}
	}

	/**
	 * Resets `changed` and fills the edit panel from the item and its master sku. If several skus
	 * are flagged as master, the last one in map order is used. An item with no master sku gets
	 * starter skus created before the panel is filled.
	 */
	private void itemSelected()
	{
		if (selectedItem == null)
			panelItem.setVisible(false);
		else
		{
			changed = new HashSet<>();
			panelItem.setVisible(true);
			txtItemName.setText(selectedItem.getName());
			ItemSku masterSku = null;
			for (ItemSku is : selectedItem.getItemSkus().values())
				if (is.isMasterSku())
					masterSku = is;
			if (masterSku == null)
			{
				selectedItem.createStarterItemSkus(db, true);
				masterSku = selectedItem.getMasterSku(false);
			}
			if (masterSku == null)
				Utils.showMessageError("Call Support Immediately. ERR-IS-6922");
			else
			{
				txtMasterSkuCost.setObject(masterSku.getCost());
				txtMasterSkuName.setObject(masterSku.getManfSku());
				txtMasterSkuItemPerSku.setObject(masterSku.getItemsPerSku());
				txtQOH.setObject(selectedItem.getQOH());
				cbActive.setSelected(selectedItem.isActive() && masterSku.isActive());
				// Items-per-sku can be edited only when SmokeUtils allows it for this master sku.
				// Otherwise the field stays read-only.
				boolean itemsPerSkuEditable = SmokeUtils.areItemsPerSkuEditable(db, masterSku.getItemSkuId(), true);
				txtMasterSkuItemPerSku.setEditable(itemsPerSkuEditable);
				// The increment button names the master sku's packaging and count, for example
				// "Add a Box of 25", matching the amount increment adds.
				btnIncrementQOH.setText("Add a " + SmokeUtils.getPackagingTypeString(masterSku.getPackagingType()) + " of " + masterSku.getItemsPerSku());
			}
			loadItemSkus();
			selectedItem.dontAllowEditViaRightClick();
			updateAddABoxButton();
			Utils.requestFocus(txtMasterSkuCost);
		}
	}

	/**
	 * Refills the sku table from the selected item and disables both barcode buttons. Preselecting
	 * the transaction sku fires the selection callback, which re-enables the buttons under its
	 * rules.
	 */
	private void loadItemSkus()
	{
		tableItemSkus.clear();
		for (ItemSku is : selectedItem.getItemSkus().values())
			tableItemSkus.addRow(is);
		btnBarcodeAddManufacturer.setEnabled(false);
		btnBarcodeGenerateSystem.setEnabled(false);
		ItemSku transSku = selectedItem.getTransactionSku(true);
		if (transSku != null)
			tableItemSkus.selectObjectWithId(transSku.getId());
	}

	/**
	 * Single clicks, double clicks and drag-and-drop on either table are ignored; all behaviour
	 * follows from selection changes.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}

	/**
	 * Input that fails the field's own validation is not recorded, so the save button is not
	 * enabled by an invalid value.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid)
	{
		if (inputValid)
			saveNeeded(id);
	}

	/**
	 * Records one edit key and switches the dialog into edit mode. Cost and items-per-sku share
	 * the pricing key and are repriced at once, so the sku table shows the new retail before
	 * saving. Pricing failures are only printed here; save validates the same fields again.
	 */
	private void saveNeeded(int id)
	{
		if (id == txtMasterSkuCost.hashCode() || id == txtMasterSkuItemPerSku.hashCode())
			id = UPDATED_PRICING;
		changed.add(id);
		updateEnabled(true);
		if (id == UPDATED_PRICING)
		{
			try
			{
				updatePricing();
			}
			catch (ExceptionSaveProblem e)
			{
				e.printStackTrace();
			}
		}
		// With auto-activate on, any edit other than the active box itself ticks active. Unticking
		// active therefore stays unticked.
		if (id != cbActive.hashCode())
			if (cbAutoActivateItemsWhenModified.isSelected())
				cbActive.setSelected(true);
	}

	/**
	 * Switches between edit mode (true), where only save is possible, and navigation mode (false),
	 * where close, search, brand, table and create are usable. Create also needs a brand. The
	 * barcode buttons need permission, navigation mode and exactly one selected sku row. The
	 * search text is cleared in either mode.
	 */
	private void updateEnabled(boolean saveNeeded)
	{
		btnSave.setSwitched(true);
		btnSave.setSwitchedButton(Constants.GREEN, true);
		btnSave.setEnabled(saveNeeded);
		if (btnSave.isEnabled())
			getRootPane().setDefaultButton(btnSave);
		else
			getRootPane().setDefaultButton(btnSearch);
		btnClose.setEnabled(!saveNeeded);
		tableItems.setEnabled(!saveNeeded);
		txtSearch.setEnabled(!saveNeeded);
		btnSelectBrand.setEnabled(!saveNeeded);
		btnCreateNewItem.setEnabled(!saveNeeded && getSelectedBrand() != null);
		btnBarcodeAddManufacturer.setEnabled(BarcodeFactory.userCanAddManufacturerBarcode(user) && !saveNeeded && tableItemSkus.getSelectedRowCount() == 1);
		btnBarcodeGenerateSystem.setEnabled(BarcodeFactory.userCanGenerateSystemBarcode(user) && !saveNeeded && tableItemSkus.getSelectedRowCount() == 1);
		txtSearch.setText("");
	}

	/**
	 * Refreshes and reselects the item's row in the table after it is edited elsewhere.
	 */
	@Override
	public void itemAdjusted(HBItem item, HBObject selectedObject)
	{
		tableItems.updateSelectedRow(item);
		tableItems.selectObjectWithId(item);
	}

	/**
	 * Generates a store barcode for the selected sku, excluding barcodes already on that sku. It
	 * adds the barcode in memory, redraws the row and shows the new code. A sku without an id has
	 * not been saved and is refused.
	 */
	private void barcodeCreateNew()
	{
		ItemSku itemSku = null;
		HBObject hbo = tableItemSkus.getSelectedObject();
		if (hbo != null)
			itemSku = (ItemSku) hbo;
		if (itemSku != null && itemSku.getId() != null)
		{
			Utils.setWaitCursor(this);
			HashSet<Long> barcodesNotToUse = BarcodeFactory.getBarcodesForItemSkuBarcodesOnly(itemSku.getId());
			ItemSkuBarcode isb = BarcodeFactory.generateBarcode(user, itemSku.getId(), barcodesNotToUse);
			itemSku.barcodeAdd(isb);
			tableItemSkus.updateSelectedRow(itemSku);
			Utils.showMessageInformation(isb.getBarcode() + "<br><br>Barcode added to the " + itemSku.getPackagingTypeWithQuantity() + " Item Sku!");
			Utils.setDefaultCursor(this);
		}
		else
			JOptionPane.showMessageDialog(this, "Must save the Item Sku before you can add barcodes.");
	}

	/**
	 * Appends the entered term to the item's search terms and marks the item as needing a save. A
	 * cancelled prompt adds nothing; an empty answer is not null, so it is added.
	 */
	protected void searchTermAdd()
	{
		if (selectedItem != null)
		{
			String s = Utils.getUserResponseText(this, "What is the search term?", "");
			if (s != null)
			{
				LinkedList<String> searchTerms = selectedItem.getSearchTerms();
				searchTerms.add(s);
				selectedItem.setSearchTerms(searchTerms);
				saveNeeded(UPDATED_SEARCH_TERMS);
			}
		}
		else
			Utils.showMessageError("Must select an item.");
	}

	/**
	 * Opens the manufacturer barcode dialog for the selected sku, excluding barcodes already on
	 * it. A sku needs both an item sku id and an id; each missing value gives its own error code.
	 * A null result from the dialog adds nothing.
	 */
	private void barcodeAdd()
	{
		ItemSku itemSku = null;
		HBObject hbo = tableItemSkus.getSelectedObject();
		if (hbo != null)
			itemSku = (ItemSku) hbo;
		if (itemSku != null && itemSku.getItemSkuId() != null)
		{
			if (itemSku.getId() == null)
				Utils.showMessageError("ERR-IS-MISSING-16 - Contact Support!");
			else
			{
				HashSet<Long> barcodesNotToUse = BarcodeFactory.getBarcodesForItemSkuBarcodesOnly(itemSku.getId());
				DialogItemSkuBarcodeAdd d = new DialogItemSkuBarcodeAdd(user, itemSku.getItemSkuId(), barcodesNotToUse);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				ItemSkuBarcode isb = d.getItemSkuBarcode();
				if (isb != null)
				{
					itemSku.barcodeAdd(isb);
					tableItemSkus.updateSelectedRow(itemSku);
					Utils.showMessageInformation(isb.getBarcode() + "<br><br>Barcode added to the " + itemSku.getPackagingTypeWithQuantity() + " Item Sku!");
				}
			}
		}
		else
			Utils.showMessageError("ERR-IS-MISSING-24 - Contact Support!");
	}
}
