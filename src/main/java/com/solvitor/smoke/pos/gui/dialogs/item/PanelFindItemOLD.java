/*
 * Swing panel for finding inventory items by scanned barcode, numeric item id or text within a
 * chosen brand, listing hits in an HBTable and passing a chosen item to a callback or to the item
 * detail view. The constructor lays out components, then setUser applies per-user permissions and
 * column choices, and setupGUI loads brands, attaches listeners once and runs a first load. search
 * tries the barcode, then the item id, then falls back to loadItems, which fills the table through
 * a TaskLoadItems run by a DialogProgressBar. Changing a column checkbox only marks the Rebuild
 * Table button; columns change when it is clicked. db stays null until setupGUI has run, and
 * selectedItem tracks the table selection and the last item acted on.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.aaaMainMethods.MainFunctionsTS;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class PanelFindItemOLD extends HBPanel implements CallbackHBTableItemAdjusted {
	private static final long serialVersionUID = -8377548700560153517L;

	public static final int SHOW_MASTER_SKU = 0;
	public static final int SHOW_TRANSACTION_SKU = 1;

	public static final int FUNCTION_SELECT_ITEM_CLOSE_WINDOW = 1;
	public static final int FUNCTION_VIEW_ITEM_DETAILS = 2;

	public static final int FILTER_ITEMS_ACTIVE_ONLY = 0;
	public static final int FILTER_ITEMS_INACTIVE_ONLY = 1;
	public static final int FILTER_ITEMS_ALL = 2;

	/**
	 * SHOW_MASTER_SKU or SHOW_TRANSACTION_SKU to force one retail column on in setUser; null or
	 * any other value keeps the stored per-user choice.
	 */
	private Integer skuRetailToShowByDefault = null;

	private CallbackItemSelected callback = null;
	private HBUser u = null;
	private Company company = null;
	/**
	 * FUNCTION_SELECT_ITEM_CLOSE_WINDOW or FUNCTION_VIEW_ITEM_DETAILS; any other value, including
	 * the default -1, makes doSomethingWithItem do nothing.
	 */
	private int whatToDoOnSelection = -1;
	/**
	 * True only while the constructor runs, so setUser skips its own setupGUI call and the
	 * constructor makes that call once with the caller's brand and search term.
	 */
	private boolean constructing = true;
	/**
	 * Guards addListeners so repeated setupGUI runs do not attach duplicate listeners.
	 */
	private boolean listenersAdded = false;

	private HBItem selectedItem = null;
	protected HBComboBox<Brand> cboBrand = new HBComboBox<Brand>("Brand");
	protected JScrollPane spInventoryItems = new JScrollPane();
	protected HBTable tableItems;
	private DatabaseAccessLocal db;
	protected HBCheckBox chkActiveBrandsOnly = new HBCheckBox("Show only brands with active items");
	private HBCheckBox chckbxShowOnlyBrandsForCompany = new HBCheckBox("Show only brands for ");
	private final HBLabel lblSelectABrand = new HBLabel("Select a brand:");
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
	 * Creates the panel.
	 */
	public PanelFindItemOLD(CallbackItemSelected callback, HBUser u, Integer brandToSelect, String searchTerm, Company company,
			int whatToDoOnSelection, Integer skuRetailToShowByDefault) {

		// Fields are stored before buildGUI because the table metadata built there reads u and the
		// checkboxes.
		this.u = u;
		this.callback = callback;
		this.skuRetailToShowByDefault = skuRetailToShowByDefault;
		this.company = company;
		this.whatToDoOnSelection = whatToDoOnSelection;

		buildGUI();
		initGUI();

		// With a null user neither brands nor listeners are set up and db stays null; a later
		// non-null setUser call runs setupGUI, since constructing is false by then.
		if (u != null) {
			setUser(u);
			setupGUI(brandToSelect, searchTerm);
		}
		constructing = false;
		
		txtSearch.grabFocus();
	}
	
	private void initGUI() {
		cboBrand.removeAllItems();
	}
	
	public HBUser getUser() {
		return u;
	}
	
	public void setUser(HBUser u) {
		this.u = u;
		// Runs before the null check, so the create button is enabled from the access check even
		// when u is null.
		btnCreateNewItem.setEnabled(SystemAccess.allowed(94,
				getUser()).isTrue());
		
		if (u != null) {
			Integer brandToSelect = null;
			// Current brand and search text are captured before the table rebuild so setupGUI can
			// restore them after a user change; an ExceptionSaveProblem leaves the brand null.
			try {
				brandToSelect = cboBrand.getSelectedObjectId();
			} catch (ExceptionSaveProblem e) {
				// This will be null...
			}
			String searchTerm = txtSearch.getText();

			btnCreateNewItem.setEnabled(SystemAccess.allowed(94,
					u).isTrue());

			// "Show All Brands" drops both the brand and the search text, "Select Last Searched
			// Brand" keeps only the brand, and a missing preference or any other value keeps both.
			UserPreference upBrandDefault = u.getPreference("item_finder_what_to_load");
			if (upBrandDefault != null) {
				if (upBrandDefault.getValue().equals("Show All Brands")) {
					brandToSelect = null;
					searchTerm = null;
				} else if (upBrandDefault.getValue().equals("Select Last Searched Brand")) {
					searchTerm = null;
				}
			}

			cbShowQOH.setVisible(SystemAccess.allowed(80,
					getUser()).isTrue());
			cbCostTransactionSku.setVisible(SystemAccess.allowed(AC.AC_ITEM_VIEW_DETAILS_VIEW_COST_TRANSACTION_SKU,
					getUser()).isTrue());
			cbCostMasterSku.setVisible(SystemAccess.allowed(AC.AC_ITEM_VIEW_DETAILS_VIEW_COST_MASTER_SKU,
					getUser()).isTrue());
			// Visible column checkboxes take their state from a per-user property key (the user id
			// is appended) with false passed as default; hidden ones are forced off so
			// getTableMetaData never requests a column the user may not see.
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
			// The retail checkboxes get no access check here, so their state is only controlled by
			// the stored property.
			if (cbRetailTransactionSku.isVisible()) {
				cbRetailTransactionSku
						.setProperty("PROPERTY_PANEL_FIND_ITEM_SHOW_RETAIL_TRANSACTION_SKU_" + u.getId(), false);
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

			// Overrides the stored retail choice: 0 shows only the master sku retail column, 1
			// only the transaction sku one.
			if (skuRetailToShowByDefault != null) {
				if (skuRetailToShowByDefault.equals(SHOW_MASTER_SKU)) {
					cbRetailTransactionSku.setSelected(false);
					cbRetailMasterSku.setSelected(true);
				} else if (skuRetailToShowByDefault.equals(SHOW_TRANSACTION_SKU)) {
					cbRetailTransactionSku.setSelected(true);
					cbRetailMasterSku.setSelected(false);
				}
			}
			
			// Rebuilt before setupGUI reloads items so the rows fit the column set just chosen.
			rebuildTable();

			if (!constructing) {
				setupGUI(brandToSelect, searchTerm);
			}
		}
		
	}
	
	private void setupGUI(Integer brandToSelect, String searchTerm) {
		// db is obtained here for the first time; reloadBrands and the id lookups depend on it.
		db = SmokeUtils.getDB();
		
		setupDefaults();
		selectBrand(brandToSelect);

		if (searchTerm != null) {
			txtSearch.setText(searchTerm);
		}
		// setupGUI runs again on every non-null setUser call, so the listeners are added to the
		// components only on the first call.
		if (!listenersAdded) {
			addListeners();
			listenersAdded = true;
		}
		
		// getSearchText also normalises the field text before the first load.
		loadItems(getSearchText(), null);
		
	}
	
	private void buildGUI() {
		// Absolute positioning is used throughout, so every component needs explicit bounds.
		setBounds(100, 100, 1410, 718);
				this.setLayout(null);
				
				setBorderWidth(0);
				cboBrand.setLocation(10, 60);
				cboBrand.setSize(1101, 65);
						
				this.add(cboBrand);
				// These bounds replace the location and size set just above.
				cboBrand.setBounds(10, 91, 1093, 65);
				
				this.add(spInventoryItems);
				spInventoryItems.setBounds(10, 214, 1390, 500);
				
				// At this point every column checkbox is still unselected and u may be null;
				// setUser rebuilds the table once the real choices are known.
				HBTableMetaData data = getTableMetaData();
			
				tableItems = new HBTable(data);
				spInventoryItems.setViewportView(tableItems);
				
				popupMenuInventoryCigarTable = new JPopupMenu();
		
				JMenuItem menuItemInventoryCigarTableUpdateCigarDetails = new JMenuItem("View Item...");
				menuItemInventoryCigarTableUpdateCigarDetails.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						viewItem();
					}
				});
				popupMenuInventoryCigarTable.add(menuItemInventoryCigarTableUpdateCigarDetails);
				
				chkActiveBrandsOnly.setBounds(6, 35, 287, 25);
				this.add(chkActiveBrandsOnly);
				chkActiveBrandsOnly.setSelected(true);
				
				lblSelectABrand.setBounds(10, 71, 114, 14);
				this.add(lblSelectABrand);
				
				chckbxShowOnlyBrandsForCompany.setSelected(true);
				chckbxShowOnlyBrandsForCompany.setBounds(6, 7, 476, 25);
				this.add(chckbxShowOnlyBrandsForCompany);
				
				panel.setBounds(789, 8, 611, 60);
				this.add(panel);
				panel.setLayout(null);
						
						// Replaces the JTextField created by the field initializer with one that
						// requests focus as soon as it is added to a displayed hierarchy.
						txtSearch = new JTextField() {
			                @Override
			                public void addNotify() {
			                    super.addNotify();
			                    requestFocus();
			                }
			            };
						
						Utils.highlightContentsWhenGainingFocusListener(txtSearch);
						txtSearch.setBounds(10, 20, 494, 29);
						panel.add(txtSearch);
						// Enter fires the action listener; the key listener below starts a search
						// once the text ends with "[CR]", whatever its case, without needing
						// Enter.
						txtSearch.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								search();
							}
						});
						txtSearch.addKeyListener(new KeyAdapter() {
							public void keyReleased(KeyEvent arg0) {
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
						// The three filter radio buttons get their listeners here, once, rather
						// than in addListeners, and each one reruns the current search.
						rdActiveOnly.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent arg0) {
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
				this.add(lblResults);
				lblResults.setFont(new Font("Tahoma", Font.PLAIN, 18));
				lblResults.setHorizontalAlignment(SwingConstants.RIGHT);
				
				btnCreateNewItem.setBorderWidth(2);
				btnCreateNewItem.setFontSize(25);
				btnCreateNewItem.setBounds(488, 11, 291, 54);
				add(btnCreateNewItem);
				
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
		
				btnNewButton.setSmallButton();
				// Starts the rebuild that the column checkboxes only request through
				// rebuildRequired.
				btnNewButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						rebuildClicked();
					}
				});
				btnNewButton.setBounds(153, 66, 121, 23);
				panel_1_1.add(btnNewButton);
	}
	
	private HBTableMetaData getTableMetaData() {
		// Column set follows the five checkboxes; the panel is passed along with the user to
		// HBItem.getMetaData.
		boolean showQOH = cbShowQOH.isSelected();
		boolean showCostTransactionSku = cbCostTransactionSku.isSelected();
		boolean showRetailTransactionSku = cbRetailTransactionSku.isSelected();
		boolean showCostMasterSku = cbCostMasterSku.isSelected();
		boolean showRetailMasterSku = cbRetailMasterSku.isSelected();
		
		return HBItem.getMetaData(u, this,
				HBItem.MDI_ITEM_INVENTORY_TABLE_PANEL_FIND_ITEM,
				showQOH, showCostTransactionSku, showRetailTransactionSku, showCostMasterSku, showRetailMasterSku);
	}
	
	private void rebuildTable() {
		HBTableMetaData data = getTableMetaData();
		tableItems.rebuild(data);
	}
	
	private void addListeners() {
		
		// The two brand filters reload the combo box, keeping the current brand when it is still
		// listed.
		chkActiveBrandsOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				LOGGER.info("LISTENER ACTIVE BRANDS ONLY");
				LOGGER.info("");
				reloadBrands();

			}
		});
		chckbxShowOnlyBrandsForCompany.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				reloadBrands();
			}
		});
		cboBrand.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				brandSelected(e);
			}
		});
		btnCreateNewItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				createNewItem();
			}
		});
		
		// Column checkboxes only turn the rebuild button green; the table keeps its columns until
		// rebuildClicked.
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
	 * Id of the brand whose items were last loaded by brandSelected, used to skip repeated
	 * selections of the same brand.
	 */
	Integer lastBrand = null;
	protected void brandSelected(ItemEvent e) {
		// Only SELECTED events act, so the paired DESELECTED event from the combo box does not
		// trigger a second load.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			
			Brand b = (Brand) e.getItem();
			if (b != null) {
				Integer selectedBrandId = b.getId();
				
				// Example: with lastBrand 5, selecting brand 5 again does nothing, while selecting
				// brand 7 clears the search text and loads all items of brand 7; the first
				// selection always loads since lastBrand starts null.
				if (lastBrand == null || (selectedBrandId != null && !lastBrand.equals(selectedBrandId))) {
					
					LOGGER.info("BRAND SELECTED -> " + e.getItem());
					LOGGER.info("BRAND SELECTED -> " + cboBrand.getItemAt(cboBrand.getSelectedIndex()));
					txtSearch.setText("");
					loadItems(getSearchText(), null);
					
					// Read back from the combo box after loading rather than taken from the event
					// item.
					lastBrand = cboBrand.getSelectedHBObjectId();
				}
			}
				
		}
	}
	protected void rebuildRequired() {
		// Green signals that checkbox changes are pending until Rebuild Table is clicked.
		btnNewButton.setBackgroundGreen();
	}
	protected void rebuildClicked() {
		// Rebuilds the columns and reruns the search so rows fit the new columns, then clears the
		// pending marker.
		rebuildTableAndSearch();
		btnNewButton.setBackgroundToDefault();
	}
	public void grabFocusToSearchBox() {
		// Focus goes to the enclosing panel first, then to the text field.
		panel.grabFocus();
		txtSearch.grabFocus();
	}
	private void setupDefaults() {
		
		// Without a company the company brand filter is hidden and turned off.
		if (company != null) {
			chckbxShowOnlyBrandsForCompany.setText("Show only brands for " + company.getName());
		} else {
			chckbxShowOnlyBrandsForCompany.setVisible(false);
			chckbxShowOnlyBrandsForCompany.setSelected(false);
		}
		
		// Brands load before the radio group is filled, so the brand list is ready when the filter
		// is set.
		reloadBrands();
		// Ids match the FILTER_ITEMS_* constants so the group can select a button by id;
		// active-only is the starting filter.
		rdActiveOnly.setId(FILTER_ITEMS_ACTIVE_ONLY);
		rdInactiveOnly.setId(FILTER_ITEMS_INACTIVE_ONLY);
		rdAll.setId(FILTER_ITEMS_ALL);
		bgActiveFilter.add(rdActiveOnly);
		bgActiveFilter.add(rdAll);
		bgActiveFilter.add(rdInactiveOnly);
		bgActiveFilter.setSelectedButtonId(FILTER_ITEMS_ACTIVE_ONLY);
	}
	protected void rebuildTableAndSearch() {
		rebuildTable();
		search();
	}

	public String getSearchText() {
		// Uppercases, strips every "[CR]" and trims, then writes the result back to the field; for
		// example " abc12[cr] " becomes "ABC12".
		String search = txtSearch.getText().toUpperCase().replace("[CR]", "").trim();
		txtSearch.setText(search);
		return search;
	}
	public void viewItem() {
		// Acts only when a row is selected; the row object is cast to HBItem.
		HBObject hbo = tableItems.getSelectedObject();
		if (hbo != null) {
			HBItem item = (HBItem) hbo;
			viewItem(item);
		} 
	}
	protected void viewItem(HBItem item) {
		
		// Shows the item detail view and reflects its result in the table; a null result or a null
		// viewed item leaves the table unchanged.
		HBViewedItemResults viewedItemResults = MainFunctionsTS.viewItemDetails(u, this, item.getId());
		if (viewedItemResults != null) {
      		HBItem viewedItem = viewedItemResults.getItemViewed();
			if (viewedItem != null) {
				// Same id means the row is refreshed in place; a different id puts the returned
				// item as a new row at the selected position and selects that row.
				if (viewedItem.getId().equals(item.getId())) {					
					tableItems.updateSelectedRow(viewedItem);
				} else {
					int row = tableItems.getSelectedRow();
					tableItems.insertRow(row, viewedItem);
					
					Utils.selectRow(tableItems, row);
				}
				
				// The brand list is reloaded only under the active-only filter, then the item's
				// brand and the item itself are selected.
				if (viewedItemResults.isNewBrandActivated()) {
					
					if (chkActiveBrandsOnly.isSelected()) {
						reloadBrands();
					}
					
					this.selectBrand(viewedItem.getBrandId(), viewedItem.getId());
				}
			}
		}
	}
	@Override
	public void itemAdjusted(HBItem item, HBObject selectedObject) {
		// Called back when an item is changed elsewhere; only the selected row is refreshed and a
		// null item is ignored.
		if (item != null) {
			tableItems.updateSelectedRow(item);
		}
	}
	protected void search() {
		// Table and selection are cleared first, so a failed lookup leaves an empty table.
		tableItems.clear();
		resetSelectedItem();

		// Must be read before getSearchText, which strips the "[CR]" marker from the field.
		boolean barcodeUsedForSearch = txtSearch.getText().endsWith("[CR]");
		
		// Try to add the cigar from the barcode first.
		// If Cigar item id is found, fine
		// If nothing is found, and barcodeUsedForSearch, stop
		// Else, try the brand
		
		
		String input = getSearchText();

		// addCigarFromBarcode adds the found item to the table itself.
		HBItem c = addCigarFromBarcode(input);
		
		if (c != null) {
			lblResults.setText("Item Found by barcode");
			txtSearch.setText("");
		} else if (barcodeUsedForSearch) {
			txtSearch.setText("");
			JOptionPane.showMessageDialog(this, "No items located using this barcode.");
		} else {
			c = addCigarFromItemId(input);
			if (c != null) {
				lblResults.setText("Item Found by ID");
				txtSearch.setText("");

				// The item's rows are loaded only when its brand is present in the combo box;
				// otherwise the table stays empty but the item is still acted on below.
				if (selectBrand(c.getBrandId())) {
					loadItems(input, c.getId());
				}
			} else {
				loadItems(input, null);
			}
			
		}
		
		// Any item found by barcode or id goes straight to the configured action, the same as a
		// double click.
		if (c != null) {
			doSomethingWithItem(c);
		}
		
		grabFocusToSearchBox();
	}
	private HBItem addCigarFromItemId(String input) {
		HBItem c = null;
		try {
			// Non-numeric input such as "ABC" returns null; numeric input such as "123" returns
			// whatever the database lookup gives, possibly null.
			Integer itemId = Integer.parseInt(input);
			c = db.itemGetFromId(itemId);
		} catch (NumberFormatException e) {
			// do nothing...
		}
		return c;
	}
	private Brand getSelectedBrand() {
		return cboBrand.getSelectedObject();
	}
	/**
	 * Search database for an item sku by given string.
	 * 
	 * If found, attempt to load the cigar from the Cigar Id
	 * belonging to that item sku
	 */
	protected HBItem addCigarFromBarcode(String input) {
		HBItem item = null;
		try {
			// An inactive sku still loads its item; the dialog only warns that the sku itself is
			// inactive.
			ItemSku is = BarcodeFactory.itemSkuGetFromBarcode(input);
			if (is != null) {
				if (!is.isActive()) {
					JOptionPane.showMessageDialog(this,
							"<html>Item found with barcode; however, the Item Sku is set to inactive."
							+ "<br><br>Be sure to click the checkbox to show inactive Item Skus if you" 
							+ "<br>you are looking for that exact Item Sku using the barcode you scanned.");
				}
				
				item = db.itemGetFromId(is.getItemId());
				if (null != item) {
					tableItems.addRow(item);
				}
			}
		} catch (NumberFormatException e) {
			// Do nothing...
		}
		return item;
	}

	/**
	 * Will load to itemIdToSelect. 
	 * 
	 * itemIdToSelect
	 * Set to NULL if you do not want an item to be selected.
	 */
	protected int loadItems(String search, Integer itemIdToSelect) {
		// Without an explicit flag the search stays within the selected brand unless that brand
		// has no id.
		return loadItems(search, itemIdToSelect, false);
	}
	protected int loadItems(String search, Integer itemIdToSelect, boolean checkWithoutBrandIfNoResultsWithBrand) {
		LOGGER.trace("ENTER METHOD - loadItems");
		
		// The wait cursor is reset at the end of the method, after every branch.
		Utils.setWaitCursor(this);
		
		tableItems.clear();
		int rowToSelect = 0;

			LOGGER.trace("Reset Selected Item");
			resetSelectedItem();
			
			Brand brand = getSelectedBrand();
			// && binds tighter than ||: items load when a brand with an id is selected, or when
			// there is search text with any or no brand.
			if (brand != null && brand.getId() != null || search.length() != 0) {
				if (brand == null) {
					brand = Brand.getAllBrandsObject();
				}
				
				boolean activeOnly = rdActiveOnly.isSelected();
				boolean inactiveOnly = rdInactiveOnly.isSelected();
				
				LOGGER.trace("Searching for item - SEARCH=" + search + " | BRAND=" + brand.getName() + " | ACTIVE ONLY=" + activeOnly + " | INACTIVE ONLY=" + inactiveOnly);
				
				boolean loadMetaData = false;
				boolean onlySellable = false;
				Integer brandId = brand.getId();
				// A brand with no id makes the load ignore the brand filter as well.
				if (brandId == null) {
					checkWithoutBrandIfNoResultsWithBrand = true;
				}
				Boolean reprintLabel = null;
				
				boolean showQOH = cbShowQOH.isSelected();
				boolean showCostTransactionSku = cbCostTransactionSku.isSelected();
				boolean showRetailTransactionSku = cbRetailTransactionSku.isSelected();
				boolean showCostMasterSku = cbCostMasterSku.isSelected();
				boolean showRetailMasterSku = cbRetailMasterSku.isSelected();
				
				// Column choices are passed to the task so the loaded rows carry the fields the
				// current columns show.
				TaskLoadItems taskLoadItems = new TaskLoadItems(tableItems, activeOnly, inactiveOnly, loadMetaData, search, brandId, onlySellable, reprintLabel, checkWithoutBrandIfNoResultsWithBrand,
						showQOH, showCostTransactionSku, showRetailTransactionSku, showCostMasterSku, showRetailMasterSku);
				
				DialogProgressBar d = new DialogProgressBar(u, taskLoadItems, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				
				// Row count is read as soon as setVisible returns on the progress dialog.
				int count = tableItems.getRowCount();
				
				// itemIdToSelect is applied after the rows are loaded.
				tableItems.selectObjectWithId(itemIdToSelect);
				
				if (count == 0) {
					LOGGER.trace("Nothing found");
					rowToSelect = -1;
					
					
					// A text search with no hits can be repeated across all brands: the company
					// filter is cleared, brands reload, brand id 0 is selected and this method
					// calls itself with the no-brand fallback set to true.
					if (search != null && search.length() > 0) {
						
						String s = "No items found. Would you like to search all brands for this text?";
						s += "\n\nCurrent Parameters:";
						s += "\nBrand: " + brand.getName() +
								"\nSearch Term: " + search +
								"\nActive Filter: ";
						
						if (rdActiveOnly.isSelected()) {
							s += "Active Only";
						} else if (rdInactiveOnly.isSelected()) {
							s += "Inactive Only";
						} else if (rdAll.isSelected()) {
							s += "Both Active and Inactive";
						}
						
						int fb = JOptionPane.showConfirmDialog(this,
								s, "Search again?", JOptionPane.YES_NO_OPTION);
						
						if (fb == JOptionPane.YES_OPTION) {
							chckbxShowOnlyBrandsForCompany.setSelected(false);
							reloadBrands();
							selectBrand(null);
							loadItems(search, itemIdToSelect, true);
						}
					}

				}			
				
				// Empty search text is shown as "N/A", giving a label such as "12 Results [Brand:
				// X] [Search Term: N/A]".
				if (search.length() == 0) {
					search = "N/A";
				}
				lblResults.setText(tableItems.getRowCount() + " Results [Brand: " + brand.getName()
						+ "] [Search Term: " + search + "]");
			} else {
				lblResults.setText("Search for an item or select a brand.");
			}
		
		
		LOGGER.trace("EXIT METHOD - loadItems");
		Utils.setDefaultCursor(this);
		
		// 0 when rows were found, -1 when none were.
		return rowToSelect;
	}
	protected void createNewItem() {
		try {
			// The creator starts from the brand selected here; whatever getLastCreatedItem returns
			// is inserted at the top, and insertItem ignores null.
			DialogItemCreatorMain d = new DialogItemCreatorMain(u, getSelectedBrand());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			insertItem(d.getLastCreatedItem());
			
		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}	
		
	}
	protected void reloadBrands() {
		LOGGER.trace("ENTER METHOD - Load Brands");
		// The current brand id is kept so it can be reselected after the list is rebuilt; when
		// nothing was selected, id 0 is used.
		Integer idToSelect = cboBrand.getSelectedHBObjectId();

		cboBrand.removeAllItems();
	
		Collection<Brand> brands = null;
		
		if (chkActiveBrandsOnly.isSelected()) {			
			brands = SMoKEMetaData.getBrandsWithActiveItems().values();		
		} else {
			brands = SMoKEMetaData.getBrands().values();
		}
		
		HashSet<Integer> brandsForCompany = new HashSet<Integer>();
		// The company filter needs company and db to be set; setupDefaults turns the filter off
		// when there is no company.
		if (chckbxShowOnlyBrandsForCompany.isSelected()) {
			LOGGER.trace("Get Brands for " + company.getName());
			brandsForCompany = db.getBrandsForCompany(company.getId());
			
		}
		
		
		// If the company lookup returns null, no brands are added at all.
		if (null != brandsForCompany) {
			LOGGER.trace("Loading brands to combo box");
			for (Brand b:brands) {
				boolean add = false;
				if (chckbxShowOnlyBrandsForCompany.isSelected()) {
					if (brandsForCompany.contains(b.getId())) {
						add = true;
					}
				} else {
					add = true;
				}
				
				if (add) {
					cboBrand.addItem(b);
				}
			}
		}
		
		// Only brands with a positive id are counted.
		int storeBrandCount = 0;
		for (int i = 0; i<cboBrand.getItemCount(); i++) {
			Brand b = cboBrand.getItemAt(i);
			if (b.getId() > 0) {
				storeBrandCount++;
			}
		}
		
		boolean addAll = false;
		// The all-brands entry goes first when the company filter is on, when more than one
		// counted brand exists, or when inactive brands are shown; with active-only on, no company
		// filter and one brand, it is left out.
		if (chckbxShowOnlyBrandsForCompany.isSelected()) {
			addAll = true;
		} else if (storeBrandCount > 1 || !chkActiveBrandsOnly.isSelected()) {
			addAll = true;
		}
		
		if (addAll) {
			cboBrand.insertItemAt(Brand.getAllBrandsObject(), 0);
		}		
		
		if (idToSelect == null) {
			idToSelect = 0;
		}
		
			cboBrand.setSelectedHBObjectId(idToSelect);

		LOGGER.trace("EXIT METHOD - Load Brands - " + cboBrand.getItemCount() + " Brands Loaded!");
	}
	
	protected boolean selectBrand(Integer brandIdToSelect) {
		return selectBrand(brandIdToSelect, null);		
	}
	
	protected boolean selectBrand(Integer brandIdToSelect, Integer itemIdToSelect) {
		// Null means brand id 0.
		if (brandIdToSelect == null) {
			brandIdToSelect = 0;
			LOGGER.info("BRAND TO SELECT WAS NULL");
		}
		
		LOGGER.info("Selecting Brand Id " + brandIdToSelect);
		
		cboBrand.setSelectedHBObjectId(brandIdToSelect);
		
		Integer selectedBrand = cboBrand.getSelectedHBObjectId();
		// True only when the combo box holds a brand with that id; for example id 42 missing from
		// a filtered list leaves another brand selected and returns false.
		boolean foundBrand = (selectedBrand != null && selectedBrand.equals(brandIdToSelect));
		
		// Applied to the current table rows; the brand change itself does not load rows here.
		tableItems.selectObjectWithId(itemIdToSelect);
		
		
		return foundBrand;
	}
	
	private void doSomethingWithItem(HBItem item) {
		// Select mode records the item and passes it to the callback if one exists; view mode
		// opens the detail view.
		if (whatToDoOnSelection == PanelFindItemOLD.FUNCTION_SELECT_ITEM_CLOSE_WINDOW) {
			selectedItem = item;
			
			if (callback != null) {
				callback.itemSelected(selectedItem);
			}
		} else if (whatToDoOnSelection == PanelFindItemOLD.FUNCTION_VIEW_ITEM_DETAILS) {
			viewItem(item);
		}
	}
	public HBItem getSelectedItem() {
		return selectedItem;
	}
	public Integer getSelectedBrandId() {
		Integer b = null;
		HBItem i = this.selectedItem;
		// Prefers the brand of the selected item and falls back to the combo box selection.
		if (i != null) {
			b = i.getBrandId();
		} else {
			b = getSelectedBrand().getId();
		}
		return b;
	}
	protected void deleteItemFromInventoryTable() {
		// Deletion needs confirmation and a selected row, and proceeds only when SmokeUtils
		// reports no references to the item id.
		int feedback = JOptionPane.showConfirmDialog(this, "Are you sure you wish to delete this item?",
				"Are you super duper sure?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		
		if (feedback == JOptionPane.YES_OPTION) {
			HBObject hbo = tableItems.getSelectedObject();
			if (hbo != null) {
				HBItem item = (HBItem) hbo;
				
				HashMap<String, Integer> map = SmokeUtils.checkIfUsedItemId(db, item.getId());
				
				// A null result only shows a support message; nothing is deleted.
				if (map == null) {
					JOptionPane.showMessageDialog(this, "Contact Support. Issue FI-3415");

				} else if (map.size() > 0) {
					// Each blocking reference is listed as its key followed by its value.
					String s = "<html>The following references prevent this item from being deleted:<br>";
					for (Map.Entry<String, Integer> m : map.entrySet()) {
						s += m.getKey() + " -> " + m.getValue() + "<br>";
					}
					s += "</html>";
					JOptionPane.showMessageDialog(this, s);
					
				} else {
					// Deleted from the database first, then the selected row is removed from the
					// table.
					db.deleteItem(item);
					tableItems.removeSelectedRow();
				}
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// Keeps selectedItem in step with the table selection, including null when nothing is
		// selected.
		if (selectedObject != null) {
			selectedItem = (HBItem) selectedObject;
		} else {
			selectedItem = null;
		}
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Double-clicking a row runs the same action as an item found by barcode or id.
		if (selectedObject != null) {
			HBItem item = (HBItem) selectedObject;
			doSomethingWithItem(item);
		}
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
	
	public void resetSelectedItem() {
		// Clears both the table selection and the stored item so getSelectedBrandId falls back to
		// the combo box.
		tableItems.clearSelection();
		selectedItem = null;
	}
	
	public void insertItem(HBItem item) {
		if (item != null) {
			// New items always go into the first row, whatever the current sort or selection.
			int rowToInsert = 0;
			tableItems.insertRow(rowToInsert, item);
		}
	}
}
