/*
 * A Swing panel for finding inventory items by brand, free text, numeric item id or scanned
 * barcode, listing matches in an HBTable and acting on the item the user picks. The constructor
 * builds fixed-position widgets first, then setupGUI applies user preferences, fills and selects
 * the brand combo, attaches listeners and runs one initial load. search() tries a barcode lookup,
 * then an item-id lookup, then a text search through loadItems. A matched or double-clicked item
 * goes to doSomethingWithItem, which either hands it to the callback or opens its details. State
 * shared across these paths includes selectedItem, skuToUse and the brand combo, which
 * reloadBrands repopulates.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.aaaMainMethods.MainFunctionsTS;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBViewedItemResults;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackItemSelected;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements CallbackHBTableItemAdjusted and passes itself into the table metadata, so the table
 * reports selections, clicks and item adjustments back to this panel.
 */
public class PanelFindItem extends HBPanel implements CallbackHBTableItemAdjusted {

	private static final long serialVersionUID = -8377548700560153517L;
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Values for whatToDoOnSelection, read by doSomethingWithItem; any other value, such as the
	 * field's -1 default, makes a match only list the item.
	 */
	public static final int FUNCTION_SELECT_ITEM_CLOSE_WINDOW = 1;
	public static final int FUNCTION_VIEW_ITEM_DETAILS = 2;
		
	private CallbackItemSelected callback = null;
	private HBUser u = null;
	private Company company = null;	
	private int whatToDoOnSelection = -1;	
	/**
	 * Set by table selection or by the select-and-close path, and cleared by resetSelectedItem
	 * before each search and load.
	 */
	private HBItem selectedItem = null;
				
	protected JComboBox<Brand> cboBrands = new JComboBox<Brand>();
	protected JScrollPane spInventoryItems = new JScrollPane();
	protected HBTable tableItems;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	protected HBCheckBox chkActiveBrandsOnly = new HBCheckBox("Show only brands with active items");
	private HBCheckBox chckbxShowOnlyBrandsForCompany = new HBCheckBox("Show only brands for ");
	/**
	 * False while reloadBrands is emptying and refilling the combo, and true once it finishes.
	 */
	private boolean brandsLoaded = false;
	private final HBLabel lblSelectABrand = new HBLabel("Select a brand:");
	/**
	 * Replaced in buildGUI by a subclass that requests focus, so listeners must be attached to the
	 * instance created there.
	 */
	private JTextField txtSearch = new JTextField();
	private final HBLabel lblResults = new HBLabel("0 Results");
	protected JPopupMenu popupMenuInventoryCigarTable;
	private final HBPanel panel = new HBPanel("Search Item Name, Item ID or Scan Barcode",true);
	private final HBLabel lbltypePressenter = new HBLabel(true, "<center>Type & Press<br>Enter to Search");
	private HBRadioButton rdbtnActiveOnly = new HBRadioButton("Active Only");
	private HBRadioButton rdbtnInactiveOnly = new HBRadioButton("Inactive Only");
	private HBRadioButton rdbtnAll = new HBRadioButton("All");	
	private HBButton btnCreateNewItem = new HBButton("Create New Item");	
	private HBCheckBox chckbxShowQOHAndCost = new HBCheckBox("Show QOH & Cost [slower]");
	
	/**
	 * Create the panel.
	 */
	public PanelFindItem(CallbackItemSelected callback, HBUser u, Integer brandToSelect, String searchTerm, Company company, int whatToDoOnSelection, int skuToDisplay) {
		// set variables
		this.u = u;
		this.callback = callback;
		// skuToUse must be assigned before buildGUI, which chooses the table's column metadata
		// from it; its field initializer has already run, so this value overrides the default.
		this.skuToUse = skuToDisplay;
		this.company = company;
		this.whatToDoOnSelection = whatToDoOnSelection;
		
		// build & setup gui
		buildGUI();
		// Must follow buildGUI, because setupGUI fills and selects the widgets that buildGUI
		// creates.
		setupGUI(brandToSelect, searchTerm);
	}

	private void setupGUI(Integer brandToSelect, String searchTerm) {	
		// setup stuff - defaults to no brand selected
		setupDefaults();
				
		// get the user's preference for the brand to select
		if (u != null) {
			// "Show All Brands" drops both the brand and the search term, and "Select Last
			// Searched Brand" keeps the brand but drops the term. Any other value, or no
			// preference at all, keeps both.
			UserPreference upBrandDefault = u.getPreference("item_finder_what_to_load");
			if (upBrandDefault != null) {
				if (upBrandDefault.getValue().equals("Show All Brands")) {
					brandToSelect = null;
					searchTerm = null;
				} else if (upBrandDefault.getValue().equals("Select Last Searched Brand")) {
					searchTerm = null;
				}
			}
			
			// When this preference is on, the table is rebuilt with the QOH and cost columns
			// before the first load, so that load fills the wider layout.
			boolean selectCostQOHCheckbox = u.getPreferenceValueAsBoolean(true, "item_finder_default_cost_and_qoh_selected");
			chckbxShowQOHAndCost.setSelected(selectCostQOHCheckbox);
			if (selectCostQOHCheckbox)
				rebuildTable();
		}
		
		// select brand
		selectBrand(brandToSelect);
		// The search term is placed only after the brand has been selected, so the initial load
		// below uses both.
		if (searchTerm != null)
			txtSearch.setText(searchTerm);		
		
		// Listeners are attached only after brands are loaded and selected. Otherwise the combo's
		// action listener would fire during setup, clear the search text and load items extra
		// times.
		addListeners();
		
		// The single initial load; getSearchText also normalises whatever text is in the box.
		loadItems(getSearchText(), null);
	}
	
	/**
	 * Uses absolute positioning throughout (null layout), so every widget needs explicit bounds.
	 */
	private void buildGUI() {
		// setup frame
		setBounds(100, 100, 1410, 718);		
		setLayout(null);
		
		// SET DEFAULT BORDER PROPERTIES
		setBorderWidth(0);
		
		// setup combo box
		cboBrands.setLocation(10, 60);
		cboBrands.setSize(1101, 65);
		
		add(cboBrands);
		cboBrands.setBounds(10, 91, 1390, 65);
		
		// add spinventory items
		add(spInventoryItems);
		spInventoryItems.setBounds(10, 214, 1390, 500);
		HBTableMetaData data = null;
		// Starts with the columns that have no QOH or cost; rebuildTable swaps the metadata later
		// when that checkbox is on.
		if (skuToUse == SHOW_MASTER_SKU)
			data = HBItem.getMetaData(u,this,HBItem.MDI_ITEM_INVENTORY_TABLE_MASTER_SKU);
		else
			data = HBItem.getMetaData(u,this,HBItem.MDI_ITEM_INVENTORY_TABLE_TRANSACTION_SKU);
		tableItems = new HBTable(data);
		spInventoryItems.setViewportView(tableItems);
		
		// Its only entry opens the details of the currently selected row through viewItem().
		popupMenuInventoryCigarTable = new JPopupMenu();
		JMenuItem menuItemInventoryCigarTableUpdateCigarDetails = new JMenuItem("View Item...");
		menuItemInventoryCigarTableUpdateCigarDetails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewItem();
			}
		});
		popupMenuInventoryCigarTable.add(menuItemInventoryCigarTableUpdateCigarDetails);

		// The combo starts empty here and is filled by reloadBrands, which setupDefaults calls.
		cboBrands.removeAllItems();
		
		// setup show only brands with active items
		chkActiveBrandsOnly.setBounds(6, 35, 287, 25);
		add(chkActiveBrandsOnly);
		// Both brand filters start checked; setupDefaults unchecks and hides the company filter
		// when no company was given.
		chkActiveBrandsOnly.setSelected(true);
		
		lblSelectABrand.setBounds(10, 71, 114, 14);
		add(lblSelectABrand);
		
		chckbxShowOnlyBrandsForCompany.setSelected(true);
		chckbxShowOnlyBrandsForCompany.setBounds(6, 7, 476, 25);
		add(chckbxShowOnlyBrandsForCompany);
		
		panel.setBounds(789, 8, 611, 60);
		add(panel);
		panel.setLayout(null);
		
		// requestFocus in addNotify gives the search box focus as soon as it joins a displayable
		// hierarchy, so the user can type or scan right away.
		txtSearch = new JTextField() {			
			public void addNotify() {
			    super.addNotify();
			    requestFocus();
			}
		};
		Utils.highlightContentsWhenGainingFocusListener(txtSearch);
		txtSearch.setBounds(10, 20, 494, 29);
		panel.add(txtSearch);
		// Pressing Enter in the box fires this action and runs a search.
		txtSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		txtSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				// Text ending in "[CR]", in any case, triggers a search on key release without
				// Enter, and search() then treats the input as a barcode lookup.
				if (txtSearch.getText().toUpperCase().endsWith("[CR]")) {
					search();
				}
			}
		});
		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtSearch.setColumns(10);
		
		lbltypePressenter.setHorizontalAlignment(SwingConstants.CENTER);
		lbltypePressenter.setFont(new Font("Tahoma", Font.BOLD, 11));
		lbltypePressenter.setBounds(491, 20, 127, 29);
		panel.add(lbltypePressenter);
		
		HBPanel panel_1 = new HBPanel("Item Active Filters",true);
		panel_1.setBounds(10, 160, 299, 48);
		add(panel_1);
		panel_1.setLayout(null);
		
		// Each filter button reruns the whole search, so a filter change applies to the text
		// currently in the box.
		rdbtnActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				search();
			}
		});
		rdbtnActiveOnly.setBounds(6, 18, 109, 23);
		panel_1.add(rdbtnActiveOnly);
		
		rdbtnInactiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		rdbtnInactiveOnly.setBounds(117, 18, 124, 23);
		panel_1.add(rdbtnInactiveOnly);
		
		rdbtnAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		rdbtnAll.setBounds(243, 18, 48, 23);
		panel_1.add(rdbtnAll);				
		
		txtSearch.grabFocus();							
	}

	private void addListeners() {
		// add listener to the show active brands checkbox
		chkActiveBrandsOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Either brand-filter checkbox rebuilds the combo contents from scratch.
				reloadBrands();
			}
		});
		
		// add listener to the show only brands for company checkbox
		chckbxShowOnlyBrandsForCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				reloadBrands();
			}
		});
		
		// add listener to the combo box
		cboBrands.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Choosing a brand clears the text so that the whole brand is listed. JComboBox
				// also fires this action when the selection changes programmatically, for example
				// through setSelectedIndex in selectBrand.
				txtSearch.setText("");
				loadItems(getSearchText(), null);
			}
		});
		
		// add listener to the create new cigar button
		btnCreateNewItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				createNewItem();
			}
		});
		
		chckbxShowQOHAndCost.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showQOHAndCost();
			}
		});
	}

	public void grabFocusToSearchBox() {
		// Focusing the enclosing panel first and then the text field returns keyboard focus to the
		// box even after it has moved to the table.
		panel.grabFocus();
		txtSearch.grabFocus();
	}
	
	private void setupDefaults() {
		rdbtnActiveOnly.setSelected(true);
		
		// The company checkbox must be unchecked when company is null. reloadBrands reads
		// company.getName() and getId() whenever that box is checked, and would fail on a null
		// company.
		if (company != null)
			chckbxShowOnlyBrandsForCompany.setText("Show only brands for "+company.getName());
		else {
			chckbxShowOnlyBrandsForCompany.setVisible(false);
			chckbxShowOnlyBrandsForCompany.setSelected(false);
		}
		
		reloadBrands();
		
		// Makes the three filter buttons exclusive. loadItems reads only active and inactive, so
		// "All" means neither flag is set.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdbtnActiveOnly);
		bg.add(rdbtnAll);
		bg.add(rdbtnInactiveOnly);
		
		lblResults.setBounds(494, 173, 906, 30);
		add(lblResults);
		lblResults.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblResults.setHorizontalAlignment(SwingConstants.RIGHT);
		
		btnCreateNewItem.setBorderWidth(2);
		btnCreateNewItem.setFontSize(25);
		btnCreateNewItem.setBounds(488, 11, 291, 54);
		add(btnCreateNewItem);
		
		// Create New Item is enabled only if access right 94 is granted to the current user.
		btnCreateNewItem.setEnabled(SystemAccess.allowed(94,getUser()).isTrue());
		
		chckbxShowQOHAndCost.setBounds(329, 180, 199, 23);
		add(chckbxShowQOHAndCost);
	}

	/**
	 * Defaults to the transaction SKU; it only decides which metadata variant rebuildTable and
	 * buildGUI pick.
	 */
	private int skuToUse = SHOW_TRANSACTION_SKU;
	
	public static final int SHOW_MASTER_SKU = 1;
	public static final int SHOW_TRANSACTION_SKU = 2;

	protected void showMasterSku() {
		// Switching the SKU view rebuilds the columns and reruns the search so the rows match the
		// new layout.
		skuToUse = SHOW_MASTER_SKU;
		showQOHAndCost();
	}

	protected void showTransactionSku() {
		skuToUse = SHOW_TRANSACTION_SKU;
		showQOHAndCost();
	}
	
	/**
	 * The table rebuild comes before the search, so the new rows are added under the new columns.
	 */
	protected void showQOHAndCost() {
		rebuildTable();
		search();
	}
	
	private void rebuildTable() {
		HBTableMetaData data = null;
		// Four layouts come from two flags. For example, QOH checked with the master SKU gives
		// WITH_QOH_AND_COST_MASTER_SKU, and unchecked with the transaction SKU gives the plain
		// transaction layout.
		if (chckbxShowQOHAndCost.isSelected()) {
			if (skuToUse == SHOW_MASTER_SKU)
				data = HBItem.getMetaData(u,this,HBItem.MDI_ITEM_INVENTORY_TABLE_WITH_QOH_AND_COST_MASTER_SKU);
			else
				data = HBItem.getMetaData(u,this,HBItem.MDI_ITEM_INVENTORY_TABLE_WITH_QOH_AND_COST_TRANSACTION_SKU);
		} else {
			if (skuToUse == SHOW_MASTER_SKU)
				data = HBItem.getMetaData(u,this,HBItem.MDI_ITEM_INVENTORY_TABLE_MASTER_SKU);
			else
				data = HBItem.getMetaData(u,this,HBItem.MDI_ITEM_INVENTORY_TABLE_TRANSACTION_SKU);
		}
		tableItems.rebuild(data);		
	}

	public String getSearchText() {
		// Upper-cases the text, removes every "[CR]" and trims, then writes the result back to the
		// box; " abc12[cr] " becomes "ABC12". Callers that need to know whether the marker was
		// present must read the raw text first.
		String search = txtSearch.getText().toUpperCase().replace("[CR]", "").trim();
		txtSearch.setText(search);
		return search;
	}
	
	public void viewItem() {
		// With no selected row, nothing happens.
		HBObject hbo = (HBObject)tableItems.getSelectedObject();
		if (hbo != null) {
			HBItem item = (HBItem)hbo;
			viewItem(item);
		}
	}
	
	protected void viewItem(HBItem item) {
		// Opens the details view for this item. If the returned item has the same id, it replaces
		// the selected row; otherwise the returned item is inserted at the selected row's position
		// and selected.
		HBViewedItemResults viewedItemResults = MainFunctionsTS.viewItemDetails(u, this, item.getId());
		if (viewedItemResults != null) {
			HBItem viewedItem = viewedItemResults.getItemViewed();
			if (viewedItem != null) {
				if (viewedItem.getId().equals(item.getId())) {
					tableItems.updateSelectedRow(viewedItem);
				} else {				
					int row = tableItems.getSelectedRow();
					tableItems.insertRow(row, viewedItem);
					Utils.selectRow(tableItems, row);
				}
				
				// if there is a new brand that was activated because of this cigar
				if (viewedItemResults.isNewBrandActivated()) {
					// reload brands
					if (chkActiveBrandsOnly.isSelected())
						reloadBrands();
					
					// select the brand
					selectBrand(viewedItem.getBrandId(), viewedItem.getId());
				}
			}
			
		}
	}

	@Override
	public void itemAdjusted(HBItem item, HBObject selectedObject) {
		// Replaces the selected row with the adjusted item; a null item leaves the table as it is.
		if (item != null) {
			tableItems.updateSelectedRow(item);
		}
	}

	protected void search() {						
		// clear table rows
		tableItems.clear();	
		
		// reset the selected item
		resetSelectedItem();

		// get input
		boolean barcodeUsedForSearch = txtSearch.getText().endsWith("[CR]");
		// getSearchText strips the "[CR]" marker, which is why barcodeUsedForSearch is read from
		// the raw text just before this call.
		String input = getSearchText();
		// Numeric input tries the barcode first. Input such as "12345" matches a SKU barcode 12345
		// if one exists; otherwise it falls back to item id 12345, unless the input ended in
		// "[CR]".
		HBItem c = addCigarFromBarcode(input);
		if (c != null) {
			// items found with barcode
			lblResults.setText("Item Found by barcode");
			txtSearch.setText("");
		} else {
			// no results found
			if (barcodeUsedForSearch) {
				// do not load items if barcode was used
				txtSearch.setText("");
				// A failed barcode search ends here, with no id lookup and no text search, so the
				// table stays empty.
				JOptionPane.showMessageDialog(this, "No items located using this barcode.");
			} else {
				// attempt to find cigar item using item id
				c = addCigarFromItemId(input);
				if (c != null) {
					lblResults.setText("Item Found by ID");
					txtSearch.setText("");
					
					// addCigarFromItemId adds no row itself. The table is filled with the brand's
					// items matching the id text only when selectBrand finds the item's brand in
					// the combo.
					if (selectBrand(c.getBrandId())) {
						loadItems(input, c.getId());						
					}
				} else {
					// normal text search
					loadItems(input, null);
				}
			}
		}
		
		// if there was a match
		if (c != null)
			doSomethingWithItem(c);				
		
		// grab focus to search box, in case it was moved to the table
		grabFocusToSearchBox();
	}
	
	/**
	 * Input that is not a number, or is outside int range, makes parseInt throw, and the method
	 * returns null.
	 */
	private HBItem addCigarFromItemId(String input) {
		HBItem c = null;
		try {
			Integer itemId = Integer.parseInt(input);		
			c = db.itemGetFromId(itemId);
		} catch (NumberFormatException e) {
			// input is not an item id
		}
		return c;
	}

	private Brand getSelectedBrand() {
		return cboBrands.getItemAt(cboBrands.getSelectedIndex());
	}
	
	/**
	 * Parses the input as a long and looks up the SKU. An inactive SKU only triggers a warning;
	 * its item is still fetched and added as a row. If no SKU is found, or the input is not a
	 * number, the method returns null.
	 */
	protected HBItem addCigarFromBarcode(String input) {
		HBItem item = null;
		try {
			long barcode = Long.parseLong(input);
			ItemSku is = db.itemSkuGetFromBarcode(barcode);
			if (is != null) {
				// yeah, we don't see inactive items by default
				if (!is.isActive()) {
					JOptionPane.showMessageDialog(this, "<html>Item found with barcode; however, the Item Sku is set to inactive.<br><br>Be sure to click the checkbox to show inactive Item Skus if you<br>you are looking for that exact Item Sku using the barcode you scanned.");
				}
												
				item = db.itemGetFromId(is.getItemId());
				if (null != item)
					tableItems.addRow(item);
			}
		} catch (NumberFormatException e) {
			// catches errors parsing long
		}
		
		return item;
	}
	
	/**
	 * Returns the index of the row holding itemIdToSelect: 0 when no id matches, and -1 when
	 * nothing is found.
	 */
	protected int loadItems(String search, Integer itemIdToSelect) {
		LOGGER.trace("ENTER METHOD - loadItems");
		Utils.setWaitCursor(this);
		tableItems.clear();
		int rowToSelect = 0;
		
		// reset selected cigar
		LOGGER.trace("Reset Selected Item");
		resetSelectedItem();
		
		// make sure there is a brand selected
		Brand brand = getSelectedBrand();
		// An empty combo gives no selection, so the search falls back to the all-brands object.
		if (brand == null) {
			brand = Brand.getAllBrandsObject();
		}
		// && binds tighter than ||, so the query runs when the brand has an id or the search text
		// is non-empty. A brand with a null id and an empty search shows the prompt label instead.
		if (brand != null && brand.getId() != null || search.length() != 0) {
			// get search parameters
			boolean activeOnly = rdbtnActiveOnly.isSelected();
			boolean inactiveOnly = rdbtnInactiveOnly.isSelected();
			
			// search for cigars
			LOGGER.trace("Searching for item - SEARCH="+search+" | BRAND="+brand.getName()+" | ACTIVE ONLY="+activeOnly+" | INACTIVE ONLY="+inactiveOnly);
			// The LinkedHashMap keeps the order returned by searchItems, so rows are added in that
			// order.
			LinkedHashMap<Integer, HBItem> items = db.searchItems(activeOnly, inactiveOnly, false /* pre-owned only */, search, brand.getId(), false /* ignore item deleteds */);
			
			// add cigars to table
			int count = 0;
			LOGGER.trace("Adding items");
			for (HBItem item : items.values()) {
				tableItems.addRow(item);
				// The row index counts from zero; if the requested item is the third row added,
				// rowToSelect becomes 2.
				if (itemIdToSelect != null && item.getItemId().equals(itemIdToSelect)) {
					rowToSelect = count;
				}
				count++;
			}
			
			// if no items found
			if (count == 0) {
				LOGGER.trace("Nothing found");
				rowToSelect = -1;
				// ask if they would like to search all brands
				if (brand.getName().equals(Brand.ALL_BRANDS_NAME) || search == null || search.length() <= 0) {
					//nothing
				} else {
					String s = "No items found. Would you like to search all brands for this text?";
					s += "\n\nCurrent Parameters:";
					s += "\nBrand: "+brand.getName()+"\nSearch Term: "+search+"\nActive Filter: ";
					if (rdbtnActiveOnly.isSelected()) {
						s += "Active Only";
					} else if (rdbtnInactiveOnly.isSelected()) {
						s += "Inactive Only";
					} else if (rdbtnAll.isSelected()) {
						s += "Both Active and Inactive";
					}
										
					int fb = JOptionPane.showConfirmDialog(this, s, "Search again?", JOptionPane.YES_NO_OPTION);
					if (fb == JOptionPane.YES_OPTION) {
						// Answering yes turns off the company filter and reloads the brands, which
						// puts the all-brands entry at index 0. selectBrand(null) then selects
						// index 0 and the same search runs again, and that run does not prompt
						// once the brand name equals Brand.ALL_BRANDS_NAME.
						chckbxShowOnlyBrandsForCompany.setSelected(false);
						reloadBrands();
						selectBrand(null);
						loadItems(search, itemIdToSelect);
					}
				}
			}
						
			// "N/A" is used only in the label text; the search itself has already run.
			if (search.length() == 0)
				search = "N/A";
			lblResults.setText(count+" Results [Brand: "+brand.getName()+"] [Search Term: "+search+"]");
		} else {
			lblResults.setText("Search for an item or select a brand.");
		}
		LOGGER.trace("EXIT METHOD - loadItems");
		Utils.setDefaultCursor(this);
		
		return rowToSelect;
	}

	protected void createNewItem() {
		try {
			// With no user, a user is requested for right 94 and kept in u for later calls; a null
			// result shows Access Denied.
			if (u == null) {
				u = SmokeUtils.getUser(this, 94);
			}
			
			if (u != null) {
				String itemName = JOptionPane.showInputDialog(this, "What is the name of this item?");
				if (itemName != null && itemName.trim().length() != 0) {
					Brand b = getSelectedBrand();
					// The default of NO means that with no brand, or a system brand, selected, the
					// brand dialog opens directly. Answering No opens it too, while closing the
					// confirm dialog keeps the selected brand.
					int useSelectedBrand = JOptionPane.NO_OPTION;
					if (b != null && !b.isSystemBrand()) {
						useSelectedBrand = JOptionPane.showConfirmDialog(this, "<html>Do you want to use the selected brand?<br><br>Selected brand: "+b.getName(), "Use Selected Brand?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);						
					}
					if (useSelectedBrand == JOptionPane.NO_OPTION) {
						DialogBrandSelect d = new DialogBrandSelect(u,null,null,false);
						d.setLocationRelativeTo(this);
						d.setVisible(true);
						b = d.getSelectedBrand();
					}
					if (b != null) {
						// choose product type 
						DialogProductTypeSelectorMultiple d2 = new DialogProductTypeSelectorMultiple(u);
						d2.setLocationRelativeTo(this);
						d2.setVisible(true);
						ProductType pt = d2.getProductType();
						if (pt != null) {
							itemName = itemName.trim();
							HBItem item = new HBItem();
							item.setBrandId(b.getId());
							item.setProductType(db,pt.getId());
							item.setName(itemName);
							String receiptName = SmokeUtils.createReceiptName(itemName);
							item.setNameShort(receiptName);
							// The current time in milliseconds is the slug fallback when
							// createSlug throws ExceptionSaveProblem.
							String slug = String.valueOf(System.currentTimeMillis());
							try {
								slug = SmokeUtils.createSlug(db, "cigar", itemName, item.getId());
							} catch (ExceptionSaveProblem e) {
								e.printStackTrace();
							}
							item.setSlug(slug);
							// The item is stored here, before the starter SKUs are created and
							// before the details dialog, which opens it by id.
							item.updateOrInsert(db);
							
							item.createStarterItemSkus(db);
							
							// get data for final receipt name & finalize item
							DialogItemDetails d3 = new DialogItemDetails(u,true,item.getId(),true);
							d3.setLocationRelativeTo(this);
							d3.setVisible(true);
							// The item is already stored, so a null last-saved item leaves it in
							// the database but not listed in the table.
							item = d3.getLastSavedItem();
							
							// added new item to inventory table
							if (item != null) {
								insertItem(item);
							}
						} else {
							JOptionPane.showMessageDialog(this, "Must select a product type.");
						}
					} else {
						JOptionPane.showMessageDialog(this, "Must select a brand.");					
					}
				} else {
					JOptionPane.showMessageDialog(this, "Must provide a name for the item.");
				}				
			} else {
				JOptionPane.showMessageDialog(this, "Access Denied.");
			}
		} catch (ExceptionUser ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	protected void reloadBrands() {		
		LOGGER.trace("ENTER METHOD - Load Brands");
		brandsLoaded = false;

		cboBrands.removeAllItems();

		// get brands to load
		Collection<Brand> brands = null;
		LOGGER.trace("Get brands to load");
		// Brands come from SMoKEMetaData, either only those with active items or all of them.
		if (chkActiveBrandsOnly.isSelected()) {
			brands = SMoKEMetaData.getBrandsWithActiveItems().values();
		} else {
			brands = SMoKEMetaData.getBrands().values();
		}
				
		// get brands if we are displaying for particular company
		LOGGER.trace("Get Brands for Company");
		HashSet<Integer> brandsForCompany = new HashSet<Integer>();
		// Depends on company being non-null whenever this box is checked, which setupDefaults
		// ensures.
		if (chckbxShowOnlyBrandsForCompany.isSelected()) {
			LOGGER.trace("Get Brands for "+company.getName());
			brandsForCompany = db.getBrandsForCompany(company.getId());
		} else {
			LOGGER.trace("Not displaying a specific company, add ALL BRANDS to combo box");
			// not showing a particular company, so add the all brands option
			cboBrands.addItem(Brand.getAllBrandsObject());
		}
		
		// load brands
		if (null != brandsForCompany) {
			LOGGER.trace("Loading brands to combo box");
			for (Brand b : brands) {
				boolean add = false;
				
				if (chckbxShowOnlyBrandsForCompany.isSelected()) {
					if (brandsForCompany.contains(b.getId())) {
						add = true;
					}
				} else {
					add = true;
				}
				
				if (add) {
					LOGGER.trace("Loading "+b.getName());
					cboBrands.addItem(b);
				}
			}
		}
				
		brandsLoaded = true;
		LOGGER.trace("EXIT METHOD - Load Brands");
	}
	
	protected boolean selectBrand(Integer brandIdToSelect) {
		return selectBrand(brandIdToSelect, null);
	}
	
	/**
	 * Returns true only when a combo entry's id equals brandIdToSelect.
	 */
	protected boolean selectBrand(Integer brandIdToSelect, Integer itemIdToSelect) {
		LOGGER.trace("Selecting Brand Id "+brandIdToSelect);
		
		boolean foundBrand = false;
		
		// determine which brand to select
		Integer indexToSelect = null;
		if (brandIdToSelect != null) {
			for (int i=0;i<cboBrands.getItemCount();i++) {
				Brand b = (Brand)cboBrands.getItemAt(i);
				if (b.getId() != null && b.getId().equals(brandIdToSelect)) {
					LOGGER.trace("Brand Found "+b.getName());
					foundBrand = true;
					indexToSelect = i;
					break;
				}
			}
		}
		
		LOGGER.trace("Brand Combobox Index to Select = "+indexToSelect);
		// select non null brand, if any
		if (indexToSelect == null && cboBrands.getItemCount() > 0) {
			indexToSelect = 0;
			LOGGER.trace("Setting Brand Combobox Index to Select to 0");
		}
		
		if (indexToSelect != null) { 
			cboBrands.setSelectedIndex(indexToSelect);
		} else {
			// could cause problems if there are no brands...
			if (cboBrands.getItemCount() > 0) {
				cboBrands.setSelectedIndex(0);
			}
		}
		
		if (itemIdToSelect != null) {
			Integer rowToSelect = null;
			int count=0;
			for(HBObject hbo : tableItems.getObjects()) {
				// When several rows share the item id, the last matching row is the one selected.
				if (hbo.getItemId().equals(itemIdToSelect)) {
					rowToSelect = count;
				}
				count++;
			}
			
			if (rowToSelect != null) {
				Utils.selectRow(tableItems, rowToSelect);
			}
		}
		
		return foundBrand;
	}

	private void doSomethingWithItem(HBItem item) {
		// Select-and-close stores the item and notifies the callback when one is set; details mode
		// opens the details view.
		if (whatToDoOnSelection == FUNCTION_SELECT_ITEM_CLOSE_WINDOW) {
			// set selected cigar
			selectedItem = item;
			
			// notify callback
			if (callback != null)
				callback.itemSelected(selectedItem);
		} else if (whatToDoOnSelection == FUNCTION_VIEW_ITEM_DETAILS) {
			// view item details
			viewItem(item);							
		}			
	}

	public HBItem getSelectedItem() {
		return selectedItem;		
	}

	/*
	 * deletes the selected item, unless it is still referenced elsewhere
	 */
	protected void deleteItemFromInventoryTable() {		
		// After the user confirms, the selected row's item is checked for references. A null map
		// shows a support message, a non-empty map lists each reference and blocks the delete, and
		// an empty map deletes the item and removes its row.
		int feedback = JOptionPane.showConfirmDialog(this, "Are you sure you wish to delete this item?", "Are you super duper sure?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (feedback == JOptionPane.YES_OPTION) {
			HBObject hbo = (HBObject)tableItems.getSelectedObject();
			if (hbo != null) {
				HBItem item = (HBItem)hbo;
				
				// determine if this cigar is used or reference by anything
				HashMap<String,Integer> map = SmokeUtils.checkIfUsedItemId(db, item.getId());
				if (map == null) {
					JOptionPane.showMessageDialog(this, "Contact Support. Issue FI-3415");
				} else if (map.size() > 0) {
					// used, do not allow delete
					String s = "<html>The following references prevent this item from being deleted:<br>";
					for (Map.Entry<String, Integer> m : map.entrySet()) {
						s += m.getKey()+" -> "+m.getValue()+"<br>";
					}
					s += "</html>";
					JOptionPane.showMessageDialog(this, s);
				} else {				
					db.deleteItem(item);					
					tableItems.removeSelectedRow();
				}
			}
		}		
	}
	
	public void resetSelectedItem() {
		// Clears both the table selection and selectedItem, so getSelectedItem returns null until
		// a new pick is made.
		tableItems.clearSelection();
		selectedItem = null;
	}

	public HBUser getUser() {
		return u;
	}
	public void setUser(HBUser u) {
		this.u = u;
		// Access rights are recomputed for the new user: right 94 enables Create New Item, and
		// right 80 shows the QOH & Cost checkbox.
		btnCreateNewItem.setEnabled(SystemAccess.allowed(94,this.u).isTrue());
		chckbxShowQOHAndCost.setVisible(SystemAccess.allowed(80,getUser()).isTrue());
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Keeps selectedItem in step with the table, including clearing it when the selection is
		// emptied.
		if (selectedObject != null)
			selectedItem = (HBItem)selectedObject;
		else
			selectedItem = null;
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// nothing right now
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click runs the same selection action as a barcode or id match.
		if (selectedObject != null) {
			HBItem item = (HBItem)selectedObject;
			doSomethingWithItem(item);
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// nothing
	}

	public void insertItem(HBItem item) {
		if (item != null) { 
			// New items go in as the top row, whatever the current sort or filter.
			tableItems.insertRow(0, item);
		}
	}	
}
