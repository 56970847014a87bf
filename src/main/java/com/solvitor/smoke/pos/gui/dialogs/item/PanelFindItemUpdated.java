/*
 * Provides a Swing panel for finding items: a brand combo box and a text box drive searches whose
 * results fill an item table, and a chosen item is either handed to a callback or opened in a
 * details view. The constructor lays out the widgets, and setUser then applies permission-based
 * visibility, restores the per-user column checkboxes, rebuilds the table and loads brands, which
 * selects a brand and runs a search. A search tries the text as a barcode, then a manufacturer
 * sku, then a whole-number item id, and only then runs a brand and text query through a progress
 * dialog. Selection state lives in selectedItem, kept current by table events, and the
 * brandListLoaded flag keeps combo box change events from calling selectBrand while the brand list
 * is being refilled.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.aaaMainMethods.MainFunctionsTS;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBComboBox;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackItemSelected;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBViewedItemResults;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadItems;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements the table callbacks (selection, double click, item adjusted) and the combo box
 * callback, so both the table and the brand list report back into this panel.
 */
public class PanelFindItemUpdated extends HBPanel implements CallbackHBTableItemAdjusted, CallbackHBComboBox {

	private static final long serialVersionUID = -8377548700560153517L;

	/**
	 * Values accepted for skuRetailToShowByDefault; setUser compares against them to force one of
	 * the two retail checkboxes on.
	 */
	public static final int SHOW_MASTER_SKU = 0;
	public static final int SHOW_TRANSACTION_SKU = 1;

	/**
	 * Values for whatToDoOnSelection, read by doSomethingWithItem; the select mode also lets the
	 * table select several rows, see getTableMetaData.
	 */
	public static final int FUNCTION_SELECT_ITEM_CLOSE_WINDOW = 1;
	public static final int FUNCTION_VIEW_ITEM_DETAILS = 2;

	/**
	 * Ids given to the three active-filter radio buttons in setupDefaults, so the button group can
	 * select the active-only button by id.
	 */
	public static final int FILTER_ITEMS_ACTIVE_ONLY = 0;
	public static final int FILTER_ITEMS_INACTIVE_ONLY = 1;
	public static final int FILTER_ITEMS_ALL = 2;

	/**
	 * Null leaves the stored retail checkbox choices alone; otherwise setUser forces master or
	 * transaction retail on.
	 */
	private Integer skuRetailToShowByDefault = null;

	private CallbackItemSelected callback = null;
	private HBUser u = null;
	private Company company = null;

	/**
	 * Starts at -1, which matches neither function constant; with any value other than the two
	 * constants a chosen item is neither passed on nor viewed.
	 */
	private int whatToDoOnSelection = -1;
	private boolean listenersAdded = false;
	/**
	 * Last item picked, set by table selection events and by doSomethingWithItem in select mode,
	 * and cleared by resetSelectedItem before each search.
	 */
	private HBItem selectedItem = null;

	protected HBComboBox<Brand> cboBrands = new HBComboBox<Brand>("Brand");
	protected JScrollPane spInventoryItems = new JScrollPane();
	protected HBTable tableItems;
	/**
	 * Assigned only in setupGUI, so the database lookups in search, loadBrands and item deletion
	 * rely on setUser having run with a non-null user first.
	 */
	private DatabaseAccessLocal db;

	protected HBCheckBox chkActiveBrandsOnly = new HBCheckBox("Show only brands with active items");
	private HBCheckBox chckbxShowOnlyBrandsForCompany = new HBCheckBox("Show only brands for ");

	private final HBLabel lblSelectABrand = new HBLabel("Select a brand:");

	/**
	 * Replaced in buildGUI by a subclass before anything is added, so this first instance is never
	 * placed in the panel.
	 */
	private JTextField txtSearch = new JTextField();
	private final HBLabel lblResults = new HBLabel("0 Results");
	protected JPopupMenu popupMenuInventoryCigarTable;
	private final HBPanel panel = new HBPanel("Search Item Name, Item ID or Scan Barcode", true);
	private final HBLabel lbltypePressenter = new HBLabel(true, "<center>Type & Press<br>Enter to Search");

	private HBRadioButton rdActiveOnly = new HBRadioButton("Active Only");
	private HBRadioButton rdInactiveOnly = new HBRadioButton("Inactive Only");
	private HBRadioButton rdAll = new HBRadioButton("All");
	private HBButtonGroupForRadioButton bgActiveFilter = new HBButtonGroupForRadioButton();
	private HBButton btnCreateNewItem = new HBButton("Create New Item");
	private HBCheckBox cbShowQOH = new HBCheckBox("Show QOH");
	private HBCheckBox cbCostTransactionSku = new HBCheckBox("Transaction Sku");
	private HBCheckBox cbCostMasterSku = new HBCheckBox("Master Sku");
	private HBCheckBox cbRetailTransactionSku = new HBCheckBox("Transaction Sku");
	private HBCheckBox cbRetailMasterSku = new HBCheckBox("Master Sku");
	private HBButton btnNewButton = new HBButton("Rebuild Table");

	/**
	 * Builds the widgets before hooking the combo box callback, so nothing reaches valueUpdated
	 * during layout. With a null user the panel stays unconfigured until setUser is called later.
	 */
	public PanelFindItemUpdated(CallbackItemSelected callback, HBUser u, Integer brandToSelect, String searchTerm, Company company, int whatToDoOnSelection, Integer skuRetailToShowByDefault) {
		this.u = u;
		this.callback = callback;
		this.skuRetailToShowByDefault = skuRetailToShowByDefault;
		this.company = company;
		this.whatToDoOnSelection = whatToDoOnSelection;

		buildGUI();
		cboBrands.setCallback(this);
		if (u != null) {
			setUser(u, brandToSelect);
		}
		txtSearch.grabFocus();
	}

	public HBUser getUser() {
		return u;
	}

	private Brand getSelectedBrand() {
		return cboBrands.getSelectedObject();
	}
	
	/**
	 * Selecting a specific id also runs search() right away; a null id selects index 0 without
	 * searching here, which is the all-brands entry whenever loadBrands inserted one.
	 */
	private void setSelectedBrand(String log, Integer brandIdToSelect) {
		if (brandIdToSelect != null) {
			LOGGER.info("************ SELECTING BRAND ID -> " + brandIdToSelect + " | CALLED BY: " + log);
			cboBrands.setSelectedHBObjectId(brandIdToSelect);
			search();
			LOGGER.info("BRAND SELECTED -> " + getSelectedBrand() + " [id: " + getSelectedBrandId() + "] | CALLED BY: " + log);
		} else {
			cboBrands.setSelectedIndex(0);
		}
	}

	/**
	 * Applies a user's permissions and saved preferences, then rebuilds the table columns and
	 * reloads brands. The item_finder_what_to_load preference can drop the requested brand and the
	 * carried-over text: "Show All Brands" clears both, "Select Last Searched Brand" clears only
	 * the text. A hidden checkbox is forced off, so a column the user may not see is never
	 * requested from getTableMetaData.
	 */
	public void setUser(HBUser u, Integer brandToSelect) {
		this.u = u;
		
		btnCreateNewItem.setEnabled(SystemAccess.allowed(94, getUser()).isTrue());
		
		if (u != null) {
			// Captures the text already in the box, so a repeated setUser keeps the last search
			// unless the preference below clears it.
			String searchTerm = txtSearch.getText();
			
			btnCreateNewItem.setEnabled(SystemAccess.allowed(94, this.u).isTrue());

			UserPreference upBrandDefault = u.getPreference("item_finder_what_to_load");
			if (upBrandDefault != null) {
				if (upBrandDefault.getValue().equals("Show All Brands")) {
					brandToSelect = null;
					searchTerm = null;
				} else if (upBrandDefault.getValue().equals("Select Last Searched Brand")) {
					searchTerm = null;
				}
			}

			cbShowQOH.setVisible(SystemAccess.allowed(80, getUser()).isTrue());
			cbCostTransactionSku.setVisible(SystemAccess.allowed(AC.AC_ITEM_VIEW_DETAILS_VIEW_COST_TRANSACTION_SKU, getUser()).isTrue());
			cbCostMasterSku.setVisible(SystemAccess.allowed(AC.AC_ITEM_VIEW_DETAILS_VIEW_COST_MASTER_SKU, getUser()).isTrue());

			// Each visible checkbox is bound to a property key built from the user id, with false
			// passed as the default, so choices are kept per user.
			if (cbShowQOH.isVisible()) {
				cbShowQOH.setProperty("PROPERTY_PANEL_FIND_ITEM_SHOW_QOH_" + u.getId(), false);
			} else {
				cbShowQOH.setSelected(false);
			}
			if (cbCostTransactionSku.isVisible()) {
				cbCostTransactionSku.setProperty("PROPERTY_PANEL_FIND_ITEM_SHOW_COST_TRANSACTION_SKU_" + u.getId(), false);
			} else {
				cbCostTransactionSku.setSelected(false);
			}
			if (cbRetailTransactionSku.isVisible()) {
				cbRetailTransactionSku.setProperty("PROPERTY_PANEL_FIND_ITEM_SHOW_RETAIL_TRANSACTION_SKU_" + u.getId(), false);
			} else {
				cbRetailTransactionSku.setSelected(false);
			}
			if (cbCostMasterSku.isVisible()) {
				cbCostMasterSku.setProperty("PROPERTY_PANEL_FIND_ITEM_SHOW_COST_MASTER_SKU_" + u.getId(), false);
			} else {
				cbCostMasterSku.setSelected(false);
			}
			if (cbRetailMasterSku.isVisible()) {
				cbRetailMasterSku.setProperty("PROPERTY_PANEL_FIND_ITEM_SHOW_RETAIL_MASTER_SKU_" + u.getId(), false);
			} else {
				cbRetailMasterSku.setSelected(false);
			}

			// A requested retail default overrides the stored retail choices.
			if (skuRetailToShowByDefault != null) {
				if (skuRetailToShowByDefault.equals(SHOW_MASTER_SKU)) {
					cbRetailTransactionSku.setSelected(false);
					cbRetailMasterSku.setSelected(true);
				} else if (skuRetailToShowByDefault.equals(SHOW_TRANSACTION_SKU)) {
					cbRetailTransactionSku.setSelected(true);
					cbRetailMasterSku.setSelected(false);
				}
			}

			// The table is rebuilt before brands are loaded because loading brands can select a
			// brand and search, and those rows must land in columns matching the checkboxes just
			// restored.
			rebuildTable();
			setupGUI(brandToSelect, searchTerm);
		}
	}

	/**
	 * The search text is filled before setupDefaults, because the brand selection made there runs
	 * search(), which reads the box.
	 */
	private void setupGUI(Integer brandToSelect, String searchTerm) {
		db = SmokeUtils.getDB();

		if (searchTerm != null) {
			txtSearch.setText(searchTerm);
		}
		setupDefaults(brandToSelect);
		// Listeners are attached here rather than in buildGUI(). Setting the checkboxes and
		// loading brands during setup therefore does not fire them. setUser runs again each time
		// the find item tab is opened, so they are attached only on the first call.
		if (!listenersAdded) {
			addListeners();
			listenersAdded = true;
		}
	}

	/**
	 * Places every widget at fixed pixel positions in null layouts and wires the listeners needed
	 * from the start: the search box, the three filter radio buttons, the popup menu entry and the
	 * rebuild button. The checkbox and create-item listeners are left to addListeners.
	 */
	private void buildGUI() {
		setBounds(100, 100, 1410, 718);
		setLayout(null);
		setBorderWidth(0);

		cboBrands.setLocation(10, 60);
		cboBrands.setSize(1101, 65);
		add(cboBrands);
		// This setBounds overrides the location and size set two lines above.
		cboBrands.setBounds(10, 91, 1093, 65);

		add(spInventoryItems);
		spInventoryItems.setBounds(10, 214, 1390, 500);

		// Columns come from the checkbox states at this point, all still unticked; setUser
		// rebuilds the table after the stored choices are applied.
		HBTableMetaData data = getTableMetaData();
		tableItems = new HBTable(data);
		spInventoryItems.setViewportView(tableItems);

		// Its only entry opens the selected row through viewItem().
		popupMenuInventoryCigarTable = new JPopupMenu();
		JMenuItem menuItemInventoryCigarTableUpdateCigarDetails = new JMenuItem("View Item...");
		menuItemInventoryCigarTableUpdateCigarDetails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				viewItem();
			}
		});
		popupMenuInventoryCigarTable.add(menuItemInventoryCigarTableUpdateCigarDetails);

		chkActiveBrandsOnly.setBounds(6, 35, 287, 25);
		add(chkActiveBrandsOnly);
		chkActiveBrandsOnly.setSelected(true);

		lblSelectABrand.setBounds(10, 71, 114, 14);
		add(lblSelectABrand);

		chckbxShowOnlyBrandsForCompany.setSelected(true);
		chckbxShowOnlyBrandsForCompany.setBounds(6, 7, 476, 25);
		add(chckbxShowOnlyBrandsForCompany);

		panel.setBounds(789, 8, 611, 60);
		add(panel);
		panel.setLayout(null);

		// The subclass requests focus as soon as the field becomes displayable, so the box has the
		// cursor when the panel first shows.
		txtSearch = new JTextField() {
			public void addNotify() {
				super.addNotify();
				requestFocus();
			}
		};
		Utils.highlightContentsWhenGainingFocusListener(txtSearch);
		txtSearch.setBounds(10, 20, 494, 29);
		panel.add(txtSearch);
		// Pressing Enter in the field fires this action and runs a search.
		txtSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});

		// Input ending in the marker [CR], in any letter case, runs a search on key release
		// without Enter; search() checks for that suffix to treat the input as a barcode.
		txtSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				if (txtSearch.getText().toUpperCase().endsWith("[CR]")) {
					search();
				}
			}
		});

		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtSearch.setColumns(10);

		lbltypePressenter.setHorizontalAlignment(SwingConstants.CENTER);
		lbltypePressenter.setFont(new Font("Tahoma", Font.BOLD, 11));
		lbltypePressenter.setBounds(505, 20, 96, 29);
		panel.add(lbltypePressenter);

		HBPanel panel_1 = new HBPanel("Item Active Filters", true);
		panel_1.setBounds(10, 160, 281, 48);
		add(panel_1);
		panel_1.setLayout(null);

		// Each filter button reruns the search so results match the newly chosen active or
		// inactive filter.
		rdActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				search();
			}
		});
		rdActiveOnly.setBounds(6, 18, 103, 23);
		panel_1.add(rdActiveOnly);

		rdInactiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		rdInactiveOnly.setBounds(111, 18, 117, 23);
		panel_1.add(rdInactiveOnly);

		rdAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		rdAll.setBounds(230, 18, 47, 23);
		panel_1.add(rdAll);

		lblResults.setBounds(301, 173, 1099, 30);
		add(lblResults);
		lblResults.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblResults.setHorizontalAlignment(SwingConstants.RIGHT);

		btnCreateNewItem.setBorderWidth(2);
		btnCreateNewItem.setFontSize(25);
		btnCreateNewItem.setBounds(488, 11, 291, 54);
		add(btnCreateNewItem);

		// Holds the cost, retail and QOH column checkboxes together with the rebuild button.
		HBPanel panel_1_1 = new HBPanel("Retail to Display", true);
		panel_1_1.setLayout(null);
		panel_1_1.setBounds(1113, 70, 287, 100);
		add(panel_1_1);

		cbCostTransactionSku.setBounds(147, 16, 131, 23);
		panel_1_1.add(cbCostTransactionSku);

		cbCostMasterSku.setBounds(56, 16, 95, 23);
		panel_1_1.add(cbCostMasterSku);

		HBLabel lblCost = new HBLabel("Cost:");
		lblCost.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCost.setBounds(6, 20, 44, 14);
		panel_1_1.add(lblCost);

		HBLabel lblRetail = new HBLabel("Retail:");
		lblRetail.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRetail.setBounds(6, 48, 44, 14);
		panel_1_1.add(lblRetail);

		cbRetailTransactionSku.setBounds(147, 44, 131, 18);
		panel_1_1.add(cbRetailTransactionSku);

		cbRetailMasterSku.setBounds(56, 44, 95, 23);
		panel_1_1.add(cbRetailMasterSku);
		cbShowQOH.setBounds(56, 70, 81, 14);
		panel_1_1.add(cbShowQOH);
		// Ticking a column checkbox only turns this button green through rebuildRequired; the
		// table columns change only when it is clicked.
		btnNewButton.setSmallButton();
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rebuildClicked();
			}
		});

		btnNewButton.setBounds(153, 66, 121, 23);
		panel_1_1.add(btnNewButton);

	}

	/**
	 * Columns depend on the five checkboxes and the user; in select-and-close mode the table
	 * allows several rows to be selected, which lets getSelectedItems return more than one item.
	 */
	private HBTableMetaData getTableMetaData() {
		boolean showQOH = cbShowQOH.isSelected();
		boolean showCostTransactionSku = cbCostTransactionSku.isSelected();
		boolean showRetailTransactionSku = cbRetailTransactionSku.isSelected();
		boolean showCostMasterSku = cbCostMasterSku.isSelected();
		boolean showRetailMasterSku = cbRetailMasterSku.isSelected();

		HBTableMetaData data = HBItem.getMetaData(u, this, HBItem.MDI_ITEM_INVENTORY_TABLE_PANEL_FIND_ITEM, showQOH, showCostTransactionSku, showRetailTransactionSku, showCostMasterSku, showRetailMasterSku);
		if (whatToDoOnSelection == FUNCTION_SELECT_ITEM_CLOSE_WINDOW) {
			data.setSelectionModeMultiple();
		}
		return data;
	}

	/**
	 * Only the column metadata is rebuilt here; rows come back through a later search, as
	 * rebuildTableAndSearch does.
	 */
	private void rebuildTable() {
		HBTableMetaData data = getTableMetaData();
		tableItems.rebuild(data);
	}

	/**
	 * The brand filter checkboxes reload the brand list with no preferred brand, while the column
	 * checkboxes only flag that a rebuild is needed instead of rebuilding at once.
	 */
	private void addListeners() {
		chkActiveBrandsOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				LOGGER.info("LISTENER ACTIVE BRANDS ONLY");
				LOGGER.info("");
				loadBrands("ACTIVE BRANDS ONLY CLICKED", null);
			}
		});

		chckbxShowOnlyBrandsForCompany.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				loadBrands("SHOW ONLY BRANDS FOR COMPANY CLICKED", null);
			}
		});

		btnCreateNewItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				createNewItem();
			}
		});

		cbShowQOH.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				rebuildRequired();
			}
		});
		cbCostTransactionSku.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				rebuildRequired();
			}
		});
		cbRetailTransactionSku.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				rebuildRequired();
			}
		});
		cbCostMasterSku.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				rebuildRequired();
			}
		});
		cbRetailMasterSku.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				rebuildRequired();
			}
		});
	}

	/**
	 * Id of the brand most recently picked in the combo box, written in valueUpdated.
	 */
	Integer lastBrand = null;

	protected void rebuildRequired() {
		btnNewButton.setBackgroundGreen();
	}

	/**
	 * Rebuilds the columns and reruns the current search, then clears the green hint set by
	 * rebuildRequired.
	 */
	protected void rebuildClicked() {
		rebuildTableAndSearch();
		btnNewButton.setBackgroundToDefault();
	}

	public void grabFocusToSearchBox() {
		panel.grabFocus();
		txtSearch.grabFocus();
	}

	/**
	 * Without a company the company-brand filter is hidden and unticked, so loadBrands does not
	 * ask for a company's brands. Radio ids are set before the group selects by id, and the group
	 * starts on active-only each time setup runs.
	 */
	private void setupDefaults(Integer brandIdToSelect) {

		if (company != null) {
			chckbxShowOnlyBrandsForCompany.setText("Show only brands for " + company.getName());
		} else {
			chckbxShowOnlyBrandsForCompany.setVisible(false);
			chckbxShowOnlyBrandsForCompany.setSelected(false);
		}

		LOGGER.info("SETUP DEFAULTS ABOUT TO CALL RELOAD BRANDS!");

		rdActiveOnly.setId(FILTER_ITEMS_ACTIVE_ONLY);
		rdInactiveOnly.setId(FILTER_ITEMS_INACTIVE_ONLY);
		rdAll.setId(FILTER_ITEMS_ALL);

		bgActiveFilter.add(rdActiveOnly);
		bgActiveFilter.add(rdAll);
		bgActiveFilter.add(rdInactiveOnly);
		bgActiveFilter.setSelectedButtonId(FILTER_ITEMS_ACTIVE_ONLY);

		loadBrands("SETUP DEFAULTS", brandIdToSelect);
	}

	protected void rebuildTableAndSearch() {
		rebuildTable();
		search();
	}

	/**
	 * Normalizes the box contents and writes them back: upper-cases, removes every [CR] marker and
	 * trims. For example " ab12[cr] " becomes " AB12[CR] ", then " AB12 ", then "AB12".
	 */
	public String getSearchText() {
		String search = txtSearch.getText().toUpperCase().replace("[CR]", "").trim();
		txtSearch.setText(search);
		return search;
	}

	/**
	 * Opens the row currently selected in the table; nothing happens when no row is selected.
	 */
	public void viewItem() {
		HBObject hbo = tableItems.getSelectedObject();
		if (hbo != null) {
			HBItem item = (HBItem) hbo;
			viewItem(item);
		}
	}

	/**
	 * Opens the details dialog and merges the result back into the table. The returned item gets
	 * the current column flags so its row shows the same columns as the rest. The same id replaces
	 * the selected row; a different id is inserted at the selected row's index and selected.
	 */
	protected void viewItem(HBItem item) {
		HBViewedItemResults viewedItemResults = MainFunctionsTS.viewItemDetails(u, this, item.getId());
		if (viewedItemResults != null) {
			HBItem viewedItem = viewedItemResults.getItemViewed();
			if (viewedItem != null) {

				boolean showQOH = cbShowQOH.isSelected();
				boolean showCostTransactionSku = cbCostTransactionSku.isSelected();
				boolean showRetailTransactionSku = cbRetailTransactionSku.isSelected();
				boolean showCostMasterSku = cbCostMasterSku.isSelected();
				boolean showRetailMasterSku = cbRetailMasterSku.isSelected();

				viewedItem.setWhatToShow(showQOH, showCostTransactionSku, showRetailTransactionSku, showCostMasterSku, showRetailMasterSku);

				if (viewedItem.getId().equals(item.getId())) {
					tableItems.updateSelectedRow(viewedItem);
				} else {
					int row = tableItems.getSelectedRow();
					tableItems.insertRow(row, viewedItem);
					Utils.selectRow(tableItems, row);
				}

				// If the dialog activated the item's brand and the list shows only brands with
				// active items, the list is reloaded so that brand appears; selectBrand then
				// searches under it and selects the item's row.
				if (viewedItemResults.isNewBrandActivated()) {
					if (chkActiveBrandsOnly.isSelected()) {
						loadBrands("VIEW ITEM FROM PANEL", null);
					}
					selectBrand("VIEW ITEM FROM PANEL", viewedItem.getBrandId(), viewedItem.getId());
				}
			}
		}
	}

	/**
	 * The changed item replaces the selected row; a null item is ignored.
	 */
	@Override
	public void itemAdjusted(HBItem item, HBObject selectedObject) {
		if (item != null) {
			tableItems.updateSelectedRow(item);
		}
	}

	/**
	 * Runs the lookups in a fixed order and stops at the first hit: barcode, manufacturer sku,
	 * whole-number item id, then a general load by brand and text. A hit clears the box and goes
	 * to doSomethingWithItem; the general load leaves the text in place.
	 */
	protected void search() {

		tableItems.clear();
		resetSelectedItem();

		// Read from the raw text before getSearchText strips the marker; when set and no barcode
		// matches, the sku and id lookups are skipped and the user is told.
		boolean barcodeUsedForSearch = txtSearch.getText().endsWith("[CR]");
		String input = getSearchText();

		// Only the barcode lookup adds its hit to the table itself; the sku and id hits are passed
		// on without a row.
		HBItem c = addCigarFromBarcode(input);
		if (c != null) {
			lblResults.setText("Item Found by barcode");
			txtSearch.setText("");
		} else if (barcodeUsedForSearch) {
			txtSearch.setText("");
			JOptionPane.showMessageDialog(this, "No items located using this barcode.");
		} else {

			c = addCigarManfSku(input);
			if (c != null) {
				lblResults.setText("Item Found by Manf Sku");
				txtSearch.setText("");
			} else {

				c = addCigarFromItemId(input);
				if (c != null) {
					lblResults.setText("Item Found by ID");
					txtSearch.setText("");
				} else {
					loadItems(input, null);
				}

			}
		}

		if (c != null) {
			doSomethingWithItem(c);
		}
		grabFocusToSearchBox();
	}

	private HBItem addCigarManfSku(String input) {
		return db.itemSkuGetFromManfSku(input);
	}

	/**
	 * Non-numeric input such as "AB12", or a number outside int range, throws
	 * NumberFormatException and yields null, so search falls through to the general load.
	 */
	private HBItem addCigarFromItemId(String input) {
		HBItem c = null;
		try {
			Integer itemId = Integer.parseInt(input);
			c = db.itemGetFromId(itemId);
		} catch (NumberFormatException e) {
			// Do Nothing
		}
		return c;
	}

	/**
	 * An inactive sku is still used after a warning dialog, and its item is added as a table row.
	 * A NumberFormatException during the barcode lookup counts as no match.
	 */
	protected HBItem addCigarFromBarcode(String input) {
		HBItem item = null;
		try {
			ItemSku is = BarcodeFactory.itemSkuGetFromBarcode(input);
			if (is != null) {
				if (is.isActive() == false) {
					JOptionPane.showMessageDialog(this, "<html>Item found with barcode; however, the Item Sku is set to inactive.<br>" + "<br>" + "Be sure to click the checkbox to show inactive Item Skus if you<br>" + "you are looking for that exact Item Sku using the barcode you scanned.");
				}
				item = db.itemGetFromId(is.getItemId());
				if (null != item) {
					tableItems.addRow(item);
				}
			}
		} catch (NumberFormatException e) {
			// Do nothing
		}
		return item;
	}

	/**
	 * Does not widen the search to all brands by itself; the flag is forced on later only when the
	 * brand has no id.
	 */
	protected int loadItems(String search, Integer itemIdToSelect) {
		return loadItems(search, itemIdToSelect, false);
	}

	/**
	 * Clears the table and selection, resolves the brand with the all-brands object as fallback
	 * for an empty combo box, and runs TaskLoadItems through a progress dialog before reading the
	 * row count. Returns -1 when no rows were found, otherwise 0.
	 */
	protected int loadItems(String search, Integer itemIdToSelect, boolean checkWithoutBrandIfNoResultsWithBrand) {
		LOGGER.trace("ENTER METHOD - loadItems");
		Utils.setWaitCursor(this);
		tableItems.clear();
		int rowToSelect = 0;

		LOGGER.trace("Reset Selected Item");
		resetSelectedItem();

		Brand brand = getSelectedBrand();
		if (brand == null) {
			brand = Brand.getAllBrandsObject();
		}
		// With no brand id and empty text there is nothing to query, so only a hint is shown in
		// the result label.
		if ((brand != null && brand.getId() != null) || search.length() != 0) {

			boolean activeOnly = rdActiveOnly.isSelected();
			boolean inactiveOnly = rdInactiveOnly.isSelected();

			LOGGER.trace("Searching for item - SEARCH=" + search + " | BRAND=" + brand.getName() + " | ACTIVE ONLY=" + activeOnly + " | INACTIVE ONLY=" + inactiveOnly);

			boolean loadMetaData = false;
			boolean onlySellable = false;
			Integer brandId = brand.getId();
			// With no brand id to filter by, the task is told to search without a brand.
			if (brandId == null) {
				checkWithoutBrandIfNoResultsWithBrand = true;
			}
			
			Boolean reprintLabel = null;
			
			boolean showQOH = cbShowQOH.isSelected();
			boolean showCostTransactionSku = cbCostTransactionSku.isSelected();
			boolean showRetailTransactionSku = cbRetailTransactionSku.isSelected();
			boolean showCostMasterSku = cbCostMasterSku.isSelected();
			boolean showRetailMasterSku = cbRetailMasterSku.isSelected();
			
			TaskLoadItems taskLoadItems = new TaskLoadItems(tableItems, activeOnly, inactiveOnly, loadMetaData, search, brandId, onlySellable, reprintLabel, checkWithoutBrandIfNoResultsWithBrand, showQOH, showCostTransactionSku, showRetailTransactionSku, showCostMasterSku, showRetailMasterSku);
			DialogProgressBar d = new DialogProgressBar(u, taskLoadItems, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			int count = tableItems.getRowCount();

			tableItems.selectObjectWithId(itemIdToSelect);
			
			if (count == 0) {
				LOGGER.trace("Nothing found");
				rowToSelect = -1;
				// Only non-empty text gets the offer to retry across all brands; yes unticks the
				// company filter, moves the combo box to its first entry and loads again with the
				// no-brand fallback on.
				if (search != null && search.length() > 0) {

					String s = "No items found. Would you like to search all brands for this text?";
					s += "\n\nCurrent Parameters:";
					s += "\nBrand: " + brand.getName() + "\nSearch Term: " + search + "\nActive Filter: ";

					if (rdActiveOnly.isSelected()) {
						s += "Active Only";
					} else if (rdInactiveOnly.isSelected()) {
						s += "Inactive Only";
					} else if (rdAll.isSelected()) {
						s += "Both Active and Inactive";
					}

					int fb = JOptionPane.showConfirmDialog(this, s, "Search again?", JOptionPane.YES_NO_OPTION);
					if (fb == JOptionPane.YES_OPTION) {
						chckbxShowOnlyBrandsForCompany.setSelected(false);
						selectBrand("LOAD ITEMS", null);
						loadItems(search, itemIdToSelect, true);
					}
				}
			}

			// An empty term is shown as N/A, for example "12 Results [Brand: X] [Search Term:
			// N/A]".
			if (search.length() == 0) {
				search = "N/A";
			}
			lblResults.setText(tableItems.getRowCount() + " Results [" + "Brand: " + brand.getName() + "] [Search Term: " + search + "]");
		} else {
			lblResults.setText("Search for an item or select a brand.");
		}
		LOGGER.trace("EXIT METHOD - loadItems");
		Utils.setDefaultCursor(this);

		return rowToSelect;

	}

	/**
	 * Opens the item creator with the current brand preselected; the item it last created goes to
	 * the top of the table, and a null result adds nothing.
	 */
	protected void createNewItem() {
		try {
			DialogItemCreatorMain d = new DialogItemCreatorMain(u, getSelectedBrand());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			insertItem(d.getLastCreatedItem());

		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * False while loadBrands refills the combo box; valueUpdated ignores combo box changes until
	 * it is true again.
	 */
	private boolean brandListLoaded = false;
	
	/**
	 * Refills the combo box from the cached brand maps, keeping only brands with active items when
	 * that box is ticked, and only the company's brands from the database when the company filter
	 * is ticked. A null set from the database leaves the list empty. It then decides whether to
	 * put the all-brands entry at index 0 and picks a brand.
	 */
	protected void loadBrands(String log, Integer brandIdToSelect) {
		brandListLoaded = false;
		LOGGER.info("LOAD BRANDS CALLED ------------> " + log);
		LOGGER.trace("ENTER METHOD - Load Brands");
		cboBrands.removeAllItems();
		Collection<Brand> brands = null;
		if (chkActiveBrandsOnly.isSelected()) {
			brands = SMoKEMetaData.getBrandsWithActiveItems().values();
		} else {
			brands = SMoKEMetaData.getBrands().values();
		}

		HashSet<Integer> brandsForCompany = new HashSet<Integer>();
		if (chckbxShowOnlyBrandsForCompany.isSelected()) {
			LOGGER.trace("Get Brands for " + company.getName());
			brandsForCompany = db.getBrandsForCompany(company.getId());
		}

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
					cboBrands.addItem(b);
				}
			}
		}
		// Counts entries with a positive id. For example, with the active filter on, no company
		// filter and one such brand, the count is 1, no all-brands entry is added, and index 0
		// selects that brand.
		int storeBrandCount = 0;
		for (int i = 0; i < cboBrands.getItemCount(); i++) {
			Brand b = cboBrands.getItemAt(i);
			if (b.getId() > 0) {
				storeBrandCount++;
			}
		}
		boolean addAll = false;
		if (chckbxShowOnlyBrandsForCompany.isSelected()) {
			addAll = true;
		} else if (storeBrandCount > 1 || chkActiveBrandsOnly.isSelected() == false) {
			addAll = true;
		}
		if (addAll) {
			cboBrands.insertItemAt(Brand.getAllBrandsObject(), 0);
		}

		// With the company filter on, index 0 is always the all-brands entry, so index 1 is the
		// first company brand; it becomes the default when no brand was requested.
		if (company != null && chckbxShowOnlyBrandsForCompany.isSelected()) {
			if (storeBrandCount > 0 && brandIdToSelect == null) {
				brandIdToSelect = cboBrands.getItemAt(1).getId();
			}
		}
		// Runs while brandListLoaded is still false, so combo box events raised by this selection
		// do not reach selectBrand; a non-null id searches through setSelectedBrand.
		setSelectedBrand("loadBrands", brandIdToSelect);
		
		brandListLoaded = true;
		LOGGER.trace("EXIT METHOD - Load Brands - " + cboBrands.getItemCount() + " Brands Loaded!");
	}

	protected boolean selectBrand(String log, Integer brandIdToSelect) {
		return selectBrand(log, brandIdToSelect, null);
	}
	
	/**
	 * Selects the brand, searching when the id is non-null, then reports whether the combo box
	 * ended on the requested id. It returns true when either id is null; if 7 is requested and the
	 * combo box still holds 3, it returns false.
	 */
	protected boolean selectBrand(String log, Integer brandIdToSelect, Integer itemIdToSelect) {
		LOGGER.info("Selecting Brand Id " + brandIdToSelect);
		setSelectedBrand(log + " -> selectBrand", brandIdToSelect);
		
		Integer selectedBrand = cboBrands.getSelectedHBObjectId();
		boolean foundBrand = true;
		if (selectedBrand != null && brandIdToSelect != null) {
			if (selectedBrand.equals(brandIdToSelect) == false) {
				foundBrand = false;
			}
		}
		tableItems.selectObjectWithId(itemIdToSelect);
		return foundBrand;
	}

	/**
	 * In select mode the item is remembered and sent to the callback; in view mode its details
	 * open; any other mode does nothing.
	 */
	private void doSomethingWithItem(HBItem item) {
		if (whatToDoOnSelection == FUNCTION_SELECT_ITEM_CLOSE_WINDOW) {
			selectedItem = item;
			if (callback != null) {
				callback.itemSelected(selectedItem);
			}
		} else if (whatToDoOnSelection == FUNCTION_VIEW_ITEM_DETAILS) {
			viewItem(item);
		}
	}

	public HBItem getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Returns every highlighted row in the order the table reports them; several rows are possible
	 * only in select mode.
	 */
	public LinkedList<HBItem> getSelectedItems() {
		LinkedList<HBItem> selectedItems = new LinkedList<HBItem>();
		for (HBObject hbo : tableItems.getSelectedObjects()) {
			selectedItems.add((HBItem) hbo);
		}
		return selectedItems;
	}

	/**
	 * Prefers the selected item's brand, so the result can differ from the combo box when an item
	 * of another brand is selected; falls back to the combo box entry, and returns null when
	 * neither is set.
	 */
	public Integer getSelectedBrandId() {
		Integer b = null;
		HBItem i = selectedItem;
		if (i != null) {
			b = i.getBrandId();
		} else {
			Brand brand = getSelectedBrand();
			if (brand != null) {
				b = brand.getId();
			}
		}
		return b;
	}

	/**
	 * After a yes, checks where the item id is still referenced: a null map shows a support
	 * message, a non-empty map lists each reference with its number and blocks deletion, and only
	 * an empty map deletes the item from the database and removes its row.
	 */
	protected void deleteItemFromInventoryTable() {
		int feedback = JOptionPane.showConfirmDialog(this, "Are you sure you wish to delete this item?", "Are you super duper sure?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (feedback == JOptionPane.YES_OPTION) {
			HBObject hbo = tableItems.getSelectedObject();
			if (hbo != null) {
				HBItem item = (HBItem) hbo;
				HashMap<String, Integer> map = SmokeUtils.checkIfUsedItemId(db, item.getId());
				if (map == null) {
					JOptionPane.showMessageDialog(this, "Contact Support. Issue FI-3415");
				} else if (map.size() > 0) {
					String s = "<html>The following references prevent this item from being deleted:<br>";
					for (Map.Entry<String, Integer> m : map.entrySet()) {
						s += m.getKey() + " -> " + m.getValue() + "<br>";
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

	/**
	 * Clears both the table highlight and the remembered item; search and loadItems call it so no
	 * stale item survives a new result set.
	 */
	public void resetSelectedItem() {
		tableItems.clearSelection();
		selectedItem = null;
	}

	/**
	 * Keeps selectedItem in step with the table; a cleared selection sets it to null.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (selectedObject != null) {
			selectedItem = (HBItem) selectedObject;
		} else {
			selectedItem = null;
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * A double click applies the panel's mode to the clicked row, the same as a single-hit search.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (selectedObject != null) {
			HBItem item = (HBItem) selectedObject;
			doSomethingWithItem(item);
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	/**
	 * Puts a new item at the top of the table; null is ignored.
	 */
	public void insertItem(HBItem item) {
		if (item != null) {
			tableItems.insertRow(0, item);
		}
	}

	/**
	 * Reacts only to the brand combo box, and only after loadBrands has finished; the pick is
	 * stored in lastBrand and passed to selectBrand, which runs a search under it.
	 */
	@Override
	public void valueUpdated(int id, Object newValue) {
		if (id == cboBrands.getId()) {
			if (newValue != null && brandListLoaded) {
				Brand b = (Brand) newValue;
				LOGGER.info("BRAND SELECTED -> " + b);
				lastBrand = b.getId();
				selectBrand("COMBO BOX UPDATED", lastBrand);
			}
		}
	}
}
