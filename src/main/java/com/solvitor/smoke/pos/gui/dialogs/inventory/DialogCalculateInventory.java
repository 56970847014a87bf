/*
 * Shows a window where the user chooses product types, brands, tags to include or exclude and item
 * filters, then runs a background task that fills the item table and reports inventory totals. The
 * product type list drives the brand list: resetting, adding or removing product types clears the
 * brand table and reloads it from a database query for the current types. calculate checks the
 * selections, passes them to TaskGettingInventoryTotal inside a progress dialog, sorts the filled
 * table and copies the task's ProfitCalculator figures into the result labels. export builds an
 * HTML report from those labels' text and the table. In barcode mode the title and table columns
 * change, and the numbers panel is hidden after each calculation.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.tools.ProfitCalculator;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ItemQOHCostRetail;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTagSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGettingInventoryTotal;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements CallbackHBTable because every table here is built from metadata that gets this dialog
 * as its callback, so clicks on any of them arrive here; only the single-click callback does any
 * work.
 */
public class DialogCalculateInventory extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 2289774802448237392L;
	
	/**
	 * Product type filter for the calculation; its rows are also the input that brandReset uses to
	 * rebuild the brand table.
	 */
	private HBTable tableProductTypes;
	
	/**
	 * Row-count labels for the product type and brand tables; updateLabels rewrites both after any
	 * change to either table.
	 */
	private HBLabel lblXProductTypes = new HBLabel("Count = 0");
	private HBLabel lblXBrands = new HBLabel("Count = 0");
	
	/**
	 * The three options share one ButtonGroup, but only rbActiveOnly and rbAnyItemWithPricing are
	 * passed to the task, so "All" reaches the task as both flags false.
	 */
	private HBRadioButton rbAnyItemWithPricing = new HBRadioButton("Any Item With Pricing ");
	private HBRadioButton rbActiveOnly = new HBRadioButton("Active Items Only");
	private HBRadioButton rbAll = new HBRadioButton("All (not recommended)");

	/**
	 * Both start selected in buildGUI; calculate passes their current state to the task.
	 */
	private HBCheckBox cbIgnoreItemsWithNegative = new HBCheckBox("Ignore Items with Negative Inventory ");
	private HBCheckBox cbIgnoreItemsWithZero = new HBCheckBox("Ignore Items with Zero Inventory");
	
	/**
	 * Result labels that calculate zeroes and then fills; export reads their text, so a report
	 * shows the figures of the most recent calculation, or empty text if none has run.
	 */
	private HBLabel lblItemCount = new HBLabel("");
	private HBLabel lblValueWholesale = new HBLabel("");
	private HBLabel lblValueRetail = new HBLabel("");
	private HBLabel lblValueProfitDollars = new HBLabel("");
	private HBLabel lblProfitPercentage = new HBLabel("");
	private HBLabel lblCostWholesale = new HBLabel("");
	private HBLabel lblProfitMargin = new HBLabel("");
	private HBLabel lblSpecialTaxes = new HBLabel("Special Taxes:");
	
	/**
	 * Starts at the time the dialog is built and is hidden whenever a user is given, yet export
	 * still reads it for the report heading.
	 */
	private PanelDateComponent datePanel = new PanelDateComponent("Date:", new DateTime(), true, false, false);
	
	/**
	 * Main result table that TaskGettingInventoryTotal fills; its columns are set again in
	 * setupGUI depending on barcode mode.
	 */
	private HBTable table;
	private HBTable tableBrands;
	private HBButton btnBrandReset = new HBButton("Reset");
	private HBButton btnBrandRemove = new HBButton("Remove");
	private HBButton btnBrandRemoveAll = new HBButton("Remove All");
	private HBButton btnProductTypeRemove = new HBButton("Remove");
	private HBButton btnProductTypeRemoveAll = new HBButton("Remove All");
	private HBButton btnProductTypeReset = new HBButton("Reset");
	
	/**
	 * Column indexes into the main table used by recalculateFinalColumn: it reads column 4 as a
	 * Double and writes the running sum into column 5, so they must match the ItemQOHCostRetail
	 * column layout.
	 */
	private static final int COLUMN_TOTAL_FOR_ITEM = 4;
	private static final int COLUMN_RUNNING_TOTAL = 5;
	private HBTable tableItemTagInclude;
	private HBTable tableItemTagExclude;
	/**
	 * Barcode mode flag; the constructor sets it before buildGUI because the title, the table
	 * metadata and the numbers panel depend on it.
	 */
	private boolean showBarcodesOnly = false;
	private HBLabel lblItemsInTableCount = new HBLabel("Item Count = 0");
	
	/**
	 * Holds the cost, value, profit and special tax labels; calculate shows it only when not in
	 * barcode mode.
	 */
	private HBPanel panelNumbers = new HBPanel(0);

	/**
	 * Delegates with barcode mode off.
	 */
	public DialogCalculateInventory(HBUser user) {
		this(user, true, false); 
	}
	
	/**
	 * Order matters here: the flag is stored first, buildGUI creates every component, and only
	 * then, when a user is given, setupGUI swaps in the right table columns and loads product
	 * types and brands.
	 */
	public DialogCalculateInventory(HBUser user, boolean showQOH, boolean showBarcodes) {
		super(user);
		this.showBarcodesOnly = showBarcodes;
		buildGUI();
		if (user != null) {
			setupGUI();
			cbIgnoreItemsWithZero.setProperty("PROPERTY_CALCULATE_INVENTORY_IGNORE_ITEMS_WITH_ZERO", true);
			cbIgnoreItemsWithNegative.setProperty("PROPERTY_CALCULATE_INVENTORY_IGNORE_ITEMS_WITH_NEGATIVE", true);
			datePanel.setVisible(false);
		}
	}
	
	/**
	 * The main table is first built with the QOH metadata in buildGUI; rebuilding it here applies
	 * the barcode column set when that mode is on.
	 */
	private void setupGUI() {
		int mdi = ItemQOHCostRetail.MDI_BASIC_QOH;
		if (showBarcodesOnly == true) {
			mdi = ItemQOHCostRetail.MDI_BASIC_BARCODES;
		}
		HBTableMetaData metaDataMain = ItemQOHCostRetail.getMetaData(user, this, mdi);
		table.rebuild(metaDataMain);
		
		// productTypesReset fills the product type table and reloads brands from it; brandReset
		// reads that table, so running it before the types exist would load brands for an empty
		// set.
		productTypesReset(); //must do before brands
		brandReset();
		updateLabels();
	}
	
	/**
	 * Uses absolute positioning (null layouts) with fixed pixel bounds inside a 1920 by 1000
	 * window, so moving or resizing any component means editing its bounds by hand.
	 */
	private void buildGUI() {
		if (showBarcodesOnly == true) {
			setTitle("Barcode Viewer");
		}
		else {
			setTitle("Calculate Inventory Total");
		}
		setBounds(1, 1, 1920, 1000);
		
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(1534, 888, 354, 60);
		contentPane.add(btnClose);
		
		HBPanel panel = new HBPanel("Which items to calculate?", true);
		panel.setBounds(22, 20, 338, 98);
		contentPane.add(panel);
		panel.setLayout(null);
		
		rbAnyItemWithPricing.setBounds(17, 69, 180, 23);
		panel.add(rbAnyItemWithPricing);
		
		rbActiveOnly.setBounds(17, 43, 152, 23);
		panel.add(rbActiveOnly);
		
		rbAll.setBounds(17, 17, 180, 23);
		panel.add(rbAll);
		
		HBButton btnCalculate = new HBButton("Calculate");
		btnCalculate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				calculate();
			}
		});
		btnCalculate.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnCalculate.setBounds(1651, 20, 237, 212);
		contentPane.add(btnCalculate);
		
		HBPanel panelProductTypes = new HBPanel("Which product types to include?", true);
		panelProductTypes.setLayout(null);
		panelProductTypes.setBounds(370, 20, 417, 212);
		contentPane.add(panelProductTypes);
		
		JScrollPane scrollProductTypes = new JScrollPane();
		scrollProductTypes.setBounds(13, 21, 271, 180);
		panelProductTypes.add(scrollProductTypes);
		
		HBTableMetaData metaDataProductTypes = ProductType.getMetaData(user, this, ProductType.MDI_NAME_ONLY);
		// Multiple selection lets Remove take out several product types in one step through
		// removeRowsSelected.
		metaDataProductTypes.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tableProductTypes = new HBTable(metaDataProductTypes);
		scrollProductTypes.setViewportView(tableProductTypes);
		
		HBButton btnAddProductType = new HBButton("Add");
		btnAddProductType.setBorderWidth(2);
		btnAddProductType.setFontSize(14);
		btnAddProductType.setBounds(294, 21, 105, 30);
		panelProductTypes.add(btnAddProductType);
		
		btnProductTypeRemove.setBorderWidth(2);
		btnProductTypeRemove.setFontSize(14);
		btnProductTypeRemove.setBounds(294, 62, 105, 30);
		panelProductTypes.add(btnProductTypeRemove);
		
		btnProductTypeReset.setBorderWidth(2);
		btnProductTypeReset.setFontSize(14);
		btnProductTypeReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				productTypesReset();
			}
		});
		btnProductTypeReset.setBounds(294, 144, 105, 30);
		panelProductTypes.add(btnProductTypeReset);
		
		btnProductTypeRemoveAll.setBorderWidth(2);
		btnProductTypeRemoveAll.setFontSize(14);
		btnProductTypeRemoveAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				productTypeRemoveAll();
			}
		});
		btnProductTypeRemoveAll.setBounds(294, 103, 105, 30);
		panelProductTypes.add(btnProductTypeRemoveAll);
		
		
		lblXProductTypes.setBounds(296, 176, 105, 25);
		panelProductTypes.add(lblXProductTypes);
		lblItemCount.setFont(new Font("Tahoma", Font.PLAIN, 40));
		lblItemCount.setBounds(1521, 290, 354, 49);
		contentPane.add(lblItemCount);
		
		btnProductTypeRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				productTypeRemove();
			}
		});
		btnAddProductType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				productTypeAdd();
			}
		});
		
		// The group keeps exactly one option selected; "Active Items Only" is the default.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(rbActiveOnly);
		buttonGroup.add(rbAll);
		buttonGroup.add(rbAnyItemWithPricing);
		rbActiveOnly.setSelected(true);
		
		JScrollPane scrollTable = new JScrollPane();
		scrollTable.setBounds(23, 269, 1488, 606);
		contentPane.add(scrollTable);
		
		// Placeholder columns; setupGUI rebuilds this table with the metadata for the current
		// mode.
		HBTableMetaData metaDataMain = ItemQOHCostRetail.getMetaData(user, this, ItemQOHCostRetail.MDI_BASIC_QOH);
		table = new HBTable(metaDataMain);
		scrollTable.setViewportView(table);
		
		HBButton btnViewItem = new HBButton("View Item");
		btnViewItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewItem();
			}
		});
		btnViewItem.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnViewItem.setBounds(23, 888, 354, 60);
		contentPane.add(btnViewItem);
		
		HBLabel lblItemCountTitle = new HBLabel("Item Count:");
		lblItemCountTitle.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblItemCountTitle.setBounds(1521, 270, 354, 30);
		contentPane.add(lblItemCountTitle);
		
		HBPanel panelBrands = new HBPanel("Which brands to include?", true);
		panelBrands.setLayout(null);
		panelBrands.setBounds(797, 20, 417, 212);
		contentPane.add(panelBrands);
		
		JScrollPane scrollBrands = new JScrollPane();
		scrollBrands.setBounds(13, 21, 271, 180);
		panelBrands.add(scrollBrands);
		
		// Brand table; its rows become the brand id set sent to the task.
		HBTableMetaData dataBrands = Brand.getMetaData(user, this, Brand.MDI_BASIC, true);
		tableBrands = new HBTable(dataBrands);
		scrollBrands.setViewportView(tableBrands);
		
		HBButton btnBrandAdd = new HBButton("Add");
		btnBrandAdd.setBorderWidth(2);
		btnBrandAdd.setFontSize(14);
		btnBrandAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				brandAdd();
			}
		});
		btnBrandAdd.setBounds(294, 21, 105, 30);
		panelBrands.add(btnBrandAdd);
		
		btnBrandRemove.setBorderWidth(2);
		btnBrandRemove.setFontSize(14);
		btnBrandRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				brandRemove();
			}
		});
		btnBrandRemove.setBounds(294, 62, 105, 30);
		panelBrands.add(btnBrandRemove);
		
		
		btnBrandReset.setBorderWidth(2);
		btnBrandReset.setFontSize(14);
		btnBrandReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				brandReset();
			}
		});
		btnBrandReset.setBounds(294, 144, 105, 30);
		panelBrands.add(btnBrandReset);
		
		btnBrandRemoveAll.setBorderWidth(2);
		btnBrandRemoveAll.setFontSize(14);
		btnBrandRemoveAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				brandRemoveAll();
			}
		});
		btnBrandRemoveAll.setBounds(294, 103, 105, 30);
		panelBrands.add(btnBrandRemoveAll);
		
		lblXBrands.setBounds(294, 176, 100, 25);
		panelBrands.add(lblXBrands);
		
		HBPanel panelItemTags = new HBPanel("Item Tag Filter", true);
		panelItemTags.setLayout(null);
		panelItemTags.setBounds(1224, 20, 417, 212);
		contentPane.add(panelItemTags);
		
		JScrollPane scrollTagsInclude = new JScrollPane();
		scrollTagsInclude.setBounds(13, 21, 271, 85);
		panelItemTags.add(scrollTagsInclude);
		
		// Both tag tables use the same Tag metadata with a renamed header, and calculate rejects
		// any tag id that appears in both.
		HBTableMetaData dataInclude = Tag.getMetaData(user, this, Tag.MDI_BASIC);
		dataInclude.setColumnName(0, "Include Only Items With This Tag");
		dataInclude.setSelectionModeMultiple();
		
		tableItemTagInclude = new HBTable(dataInclude);
		scrollTagsInclude.setViewportView(tableItemTagInclude);
		
		HBButton btnItemTagIncludeAdd = new HBButton("+");
		btnItemTagIncludeAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				itemTagAdd(tableItemTagInclude);
			}
		});
		btnItemTagIncludeAdd.setFontSize(14);
		btnItemTagIncludeAdd.setBorderWidth(2);
		btnItemTagIncludeAdd.setBounds(294, 21, 105, 30);
		panelItemTags.add(btnItemTagIncludeAdd);
		
		HBButton btnItemTagIncludeRemove = new HBButton("-");
		btnItemTagIncludeRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				itemTagRemove(tableItemTagInclude);
			}
		});
		btnItemTagIncludeRemove.setFontSize(14);
		btnItemTagIncludeRemove.setBorderWidth(2);
		btnItemTagIncludeRemove.setBounds(294, 62, 105, 30);
		panelItemTags.add(btnItemTagIncludeRemove);
		
		HBButton btnItemTagExcludeRemove = new HBButton("-");
		btnItemTagExcludeRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				itemTagRemove(tableItemTagExclude);
			}
		});
		btnItemTagExcludeRemove.setFontSize(14);
		btnItemTagExcludeRemove.setBorderWidth(2);
		btnItemTagExcludeRemove.setBounds(294, 157, 105, 30);
		panelItemTags.add(btnItemTagExcludeRemove);
		
		HBButton btnItemTagExcludeAdd = new HBButton("+");
		btnItemTagExcludeAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				itemTagAdd(tableItemTagExclude);
			}
		});
		btnItemTagExcludeAdd.setFontSize(14);
		btnItemTagExcludeAdd.setBorderWidth(2);
		btnItemTagExcludeAdd.setBounds(294, 116, 105, 30);
		panelItemTags.add(btnItemTagExcludeAdd);
		
		JScrollPane scrollTagsExclude = new JScrollPane();
		scrollTagsExclude.setBounds(13, 116, 271, 85);
		panelItemTags.add(scrollTagsExclude);
		
		HBTableMetaData dataExclude = Tag.getMetaData(user, this, Tag.MDI_BASIC);
		dataExclude.setColumnName(0, "Exclude Any Items With This Tag");
		dataExclude.setSelectionModeMultiple();
		
		tableItemTagExclude = new HBTable(dataExclude);
		scrollTagsExclude.setViewportView(tableItemTagExclude);
		
		// After each calculation this label is rewritten as "Item Count = " plus the table's row
		// count.
		lblItemsInTableCount.setText("Count = 0");
		lblItemsInTableCount.setBounds(22, 243, 566, 25);
		contentPane.add(lblItemsInTableCount);
		
		panelNumbers.setBounds(1513, 331, 362, 546);
		contentPane.add(panelNumbers);
		panelNumbers.setLayout(null);
		
		HBLabel lblWholesaleValueTitle = new HBLabel("Wholesale Value:");
		lblWholesaleValueTitle.setBounds(10, 91, 354, 30);
		panelNumbers.add(lblWholesaleValueTitle);
		lblWholesaleValueTitle.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		
		lblValueWholesale.setBounds(10, 111, 354, 49);
		panelNumbers.add(lblValueWholesale);
		lblValueWholesale.setFont(new Font("Tahoma", Font.PLAIN, 40));
		
		
		lblValueRetail.setBounds(10, 191, 354, 49);
		panelNumbers.add(lblValueRetail);
		lblValueRetail.setFont(new Font("Tahoma", Font.PLAIN, 40));
		
		HBLabel lblRetailValueTitle = new HBLabel("Retail Value:");
		lblRetailValueTitle.setBounds(10, 171, 354, 30);
		panelNumbers.add(lblRetailValueTitle);
		lblRetailValueTitle.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		HBLabel lblProfitDollarsTitle = new HBLabel("Profit $:");
		lblProfitDollarsTitle.setBounds(10, 251, 354, 30);
		panelNumbers.add(lblProfitDollarsTitle);
		lblProfitDollarsTitle.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		
		lblValueProfitDollars.setBounds(10, 271, 354, 49);
		panelNumbers.add(lblValueProfitDollars);
		lblValueProfitDollars.setFont(new Font("Tahoma", Font.PLAIN, 40));
		
		HBLabel lblProfitPercentageTitle = new HBLabel("Profit %:");
		lblProfitPercentageTitle.setBounds(10, 331, 354, 30);
		panelNumbers.add(lblProfitPercentageTitle);
		lblProfitPercentageTitle.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		
		lblProfitPercentage.setBounds(10, 351, 354, 49);
		panelNumbers.add(lblProfitPercentage);
		lblProfitPercentage.setFont(new Font("Tahoma", Font.PLAIN, 40));
		
		HBLabel lblWholesaleCostTitle = new HBLabel("Wholesale Cost:");
		lblWholesaleCostTitle.setBounds(10, 11, 354, 30);
		panelNumbers.add(lblWholesaleCostTitle);
		lblWholesaleCostTitle.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		lblCostWholesale.setBounds(10, 31, 354, 49);
		panelNumbers.add(lblCostWholesale);
		lblCostWholesale.setFont(new Font("Tahoma", Font.PLAIN, 40));
		
		HBLabel lblProfitMarginTitle = new HBLabel("Profit Margin:");
		lblProfitMarginTitle.setBounds(10, 411, 354, 30);
		panelNumbers.add(lblProfitMarginTitle);
		lblProfitMarginTitle.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		
		lblProfitMargin.setBounds(10, 431, 354, 49);
		panelNumbers.add(lblProfitMargin);
		lblProfitMargin.setFont(new Font("Tahoma", Font.PLAIN, 40));
		
		lblSpecialTaxes.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblSpecialTaxes.setBounds(10, 505, 354, 30);
		panelNumbers.add(lblSpecialTaxes);
		
		
		HBButton btnExport = new HBButton("Export");
		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});
		btnExport.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnExport.setBounds(1163, 888, 348, 60);
		contentPane.add(btnExport);
		
		
		datePanel.setBounds(22, 177, 347, 55);
		contentPane.add(datePanel);
		
		
		cbIgnoreItemsWithZero.setBounds(22, 147, 284, 23);
		contentPane.add(cbIgnoreItemsWithZero);
		// Both filters start selected.
		cbIgnoreItemsWithZero.setSelected(true);
		
		cbIgnoreItemsWithNegative.setBounds(22, 129, 284, 23);
		contentPane.add(cbIgnoreItemsWithNegative);
		cbIgnoreItemsWithNegative.setSelected(true);
	}
	
	/**
	 * Adds the tag chosen in the selector to the given include or exclude table; a null tag leaves
	 * the table unchanged. Adding the same tag twice is not blocked here, but tagGet collapses
	 * repeats into one id.
	 */
	protected void itemTagAdd(HBTable table) {
		DialogTagSelector d = new DialogTagSelector(user, 0);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Tag t = d.getTag();
		if (t != null) {
			table.addRow(t);
		}
	}
	
	/**
	 * Asks for confirmation before removing, with wording that depends on the count: three
	 * selected rows give "Are you sure you want to remove the 3 selected tags?". With nothing
	 * selected it only shows a message.
	 */
	protected void itemTagRemove(HBTable table) {
		LinkedList<HBObject> hbos = table.getSelectedObjects();
		if (hbos.size() > 0) {
			String s = "Are you sure you want to remove the ";
			if (hbos.size() == 1) {
				s += "selected tag?";
			}
			else {
				s += hbos.size() + " selected tags?";
			}
			
			int response = JOptionPane.showConfirmDialog(this, s, "Remove?", JOptionPane.YES_NO_OPTION);
			if (response == JOptionPane.YES_OPTION) {
				table.removeSelectedRow();
			}
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	
	/**
	 * Removes the selected brands without asking; the count label is refreshed whether or not
	 * anything was removed.
	 */
	protected void brandRemove() {
		LinkedList<HBObject> hbos = tableBrands.getSelectedObjects();
		if (hbos == null || hbos.size() == 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else {
			tableBrands.removeRowsSelected();
		}
		updateLabels();
	}
	
	/**
	 * Offers two ways to add brands. The first button, answered as YES_OPTION, opens the brand
	 * selector; any other response takes the company path, which adds every brand linked to the
	 * chosen company.
	 */
	protected void brandAdd() {
		String[] buttons = {"Add by Brand", "Add Brands by Company"};
		
		int response = Utils.getUserResponseCustom(this,
				"Add Brands",
				"Do you want to select brands or choose a company and add all the brands linked to that company?",
				buttons,
				JOptionPane.YES_OPTION);
		
		LinkedList<Brand> brandsToAdd = new LinkedList<Brand>();
		
		if (response == JOptionPane.YES_OPTION) {
			//add brand
			DialogBrandSelect d = new DialogBrandSelect(user, null, null, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			brandsToAdd = d.getSelectedBrands();
		}
		else {
			//add company
			
			DialogCompanyManagement d = new DialogCompanyManagement(user, null, true, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			Company c = d.getCompany();
			if (c != null) {
				// Brand ids for the company come from the database and are resolved through the
				// SMoKEMetaData brand map; ids missing from that map are skipped without notice.
				HashSet<Integer> brands = SmokeUtils.getDB().getBrandsForCompany(c.getId());
				for (Integer brandId : brands) {
					Brand b = SMoKEMetaData.getBrands().get(brandId);
					if (b != null) {
						brandsToAdd.add(b);
					}
				}
			}
		}
		
		LinkedList<Brand> thoseNotAdded = new LinkedList<Brand>();
		
		if (brandsToAdd.size() > 0) {
			// The set is seeded with the ids already in the table, so add returns false for brands
			// already listed and also for repeats within brandsToAdd. With brands 3 and 5 listed
			// and 5, 7, 7 to add, only 7 is added once and the message reports 2 brands not added.
			LinkedHashSet<Integer> brandsAlreadyInList = brandsGet();
			for (Brand b : brandsToAdd) {
				boolean added = brandsAlreadyInList.add(b.getId());
				if (added == false) {
					thoseNotAdded.add(b);
				}
				else {
					tableBrands.addRow(b);
				}
			}
		}
		
		if (thoseNotAdded.size() > 0) {
			JOptionPane.showMessageDialog(this, thoseNotAdded.size() + " Brands were not added because they were already in the list.");
		}
		updateLabels();
	}
	
	/**
	 * Clears the brands as well, because brands are derived from product types; calculate then
	 * refuses to run until both lists have rows again.
	 */
	protected void productTypeRemoveAll() {
		tableProductTypes.clear();
		tableBrands.clear();
		updateLabels();
	}
	
	/**
	 * Keeps the two count labels in step with the product type and brand tables.
	 */
	private void updateLabels() {
		lblXProductTypes.setText("Count = " + tableProductTypes.getRowCount());
		lblXBrands.setText("Count = " + tableBrands.getRowCount());
	}

	protected void brandRemoveAll() {
		tableBrands.clear();
		updateLabels();
	}

	/**
	 * Refills the table with every product type from ProductType.getProductTypes(true) except
	 * system product types, then reloads the brands for that set, which drops any brands the user
	 * added or removed by hand.
	 */
	private void productTypesReset() {
		tableProductTypes.clear();
		Collection<ProductType> pts = ProductType.getProductTypes(true).values();
		for (ProductType pt : pts) {
			if (pt.isSystemProductType() == false) {
				tableProductTypes.addRow(pt);
			}
		}
		brandReset();
		updateLabels();
	}
	
	
	/**
	 * Rewrites the running-total column top to bottom: item totals 2.0, 3.5 and 1.0 become running
	 * totals 2.0, 5.5 and 6.5. Each cell in the item-total column must hold a Double, because the
	 * cast would fail on anything else.
	 */
	protected void recalculateFinalColumn() {
		double total = 0;
		for (int i=0; i<table.getRowCount(); i++) {
			double totalForRow = (Double)table.getValueAt(i, COLUMN_TOTAL_FOR_ITEM);
			total += totalForRow;
			table.setValueAt(total, i, COLUMN_RUNNING_TOTAL);
		}
	}

	/**
	 * Opens the details dialog for the selected row, whose object is cast to ItemQOHCostRetail; an
	 * ExceptionUser thrown while building that dialog is shown to the user as a message.
	 */
	protected void viewItem() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else {
			Integer id = ((ItemQOHCostRetail)hbo).getId();
			try {
				DialogItemDetails d = new DialogItemDetails(user, true, id);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
			catch (ExceptionUser e1) {
				JOptionPane.showMessageDialog(this, e1.getMessage());	
			}
		}
	}

	/**
	 * Validates the selections, runs the inventory task and then shows its totals. The checks run
	 * before any label is touched, so a failed check leaves the previous figures on screen.
	 */
	protected void calculate() {
		Utils.setWaitCursor(this);
		try {
			LinkedHashSet<Integer> productTypes = productTypesGet();
			if (productTypes.size() == 0) {
				throw new ExceptionSmokeBasic("Must add at least one Product Type.");
			}
			
			LinkedHashSet<Integer> brands = brandsGet();
			if (brands.size() == 0) {
				throw new ExceptionSmokeBasic("Must add at least one Brand.");
			}
			
			LinkedHashSet<Integer> tagsInclude = tagGet(tableItemTagInclude);
			LinkedHashSet<Integer> tagsExclude = tagGet(tableItemTagExclude);
			
			
			// Counts tag ids present in both the include and exclude sets; any overlap at all
			// stops the calculation.
			int duplicates = 0;
			for (Integer i : tagsInclude) {
				if (tagsExclude.contains(i) == true) {
					duplicates++;
				}
			}
			if (duplicates > 0) {
				throw new ExceptionSmokeBasic("There are duplicate tags in the 'INCLUDE' and 'EXCLUDE' list.<br><br>Must remove any duplicates first.");
			}
			
			// Zeroes the result labels so figures from an earlier run are cleared before the task
			// fills the table again.
			lblItemCount.setText("0");
			lblCostWholesale.setText(Constants.CURRENCY.format(0.0));
			lblValueWholesale.setText(Constants.CURRENCY.format(0.0));
			lblValueRetail.setText(Constants.CURRENCY.format(0.0));
			lblValueProfitDollars.setText(Constants.CURRENCY.format(0.0));
			lblProfitPercentage.setText(Constants.PERCENTAGE.format(0.0));
			lblProfitMargin.setText(Constants.PERCENTAGE.format(0.0));

			// Passes the filters and the main table to the task, which fills the table and
			// accumulates the totals read below.
			TaskGettingInventoryTotal t = new TaskGettingInventoryTotal(table, productTypes, brands, tagsInclude, tagsExclude, rbActiveOnly.isSelected(), rbAnyItemWithPricing.isSelected(), 
					cbIgnoreItemsWithNegative.isSelected(), cbIgnoreItemsWithZero.isSelected(), showBarcodesOnly);
			// The results are read right after setVisible returns, so this relies on the progress
			// dialog staying open until the task has finished.
			DialogProgressBar d = new DialogProgressBar(user, t, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			// Sorts after the task has added all rows, so the table is not resorted on every
			// addition.
			table.sort();

			Utils.setDefaultCursor(this);
			
			ProfitCalculator pc = t.getProfitCalculator();
			
			lblItemCount.setText(String.valueOf(pc.getQuantity()));
			lblCostWholesale.setText(Constants.CURRENCY.format(pc.getCost()));
			// Wholesale value comes from the task itself, while the other figures come from its
			// ProfitCalculator.
			lblValueWholesale.setText(Constants.CURRENCY.format(t.getWholesaleValue()));
			lblValueRetail.setText(Constants.CURRENCY.format(pc.getRetail()));
			lblValueProfitDollars.setText(Constants.CURRENCY.format(pc.getProfit()));
			lblProfitPercentage.setText(Constants.PERCENTAGE.format(pc.getProfitPercentage()));
			lblProfitMargin.setText(Constants.PERCENTAGE.format(pc.getProfitMargin()));
			lblSpecialTaxes.setText("Special Taxes Total: " + Constants.CURRENCY.format(pc.getSpecialTaxes()));
			
			lblItemsInTableCount.setText("Item Count = " + table.getRowCount());
			
			//ONLY ENABLE THIS FEATURE IF VIEWING INVENTORY, NOT BARCODES
			panelNumbers.setVisible(showBarcodesOnly == false);
			
		}
		catch (ExceptionSmokeBasic e1) {
			// Validation failures land here, reset the cursor and show the message; the result
			// labels are not touched on this path.
			Utils.setDefaultCursor(this);
			JOptionPane.showMessageDialog(this, e1.getMessage());
		}
	}

	/**
	 * Collects the brand ids in table order; the cast assumes the brand table holds only Brand
	 * rows, and repeated ids collapse into one entry.
	 */
	private LinkedHashSet<Integer> brandsGet() {
		LinkedHashSet<Integer> brands = new LinkedHashSet<Integer>();
		for (HBObject hbo : tableBrands.getObjects()) {
			Brand b = (Brand)hbo;
			brands.add(b.getId());
		}
		return brands;
	}
	
	
	/**
	 * Collects the product type ids in table order; brandReset and calculate both use this set.
	 */
	private LinkedHashSet<Integer> productTypesGet() {
		LinkedHashSet<Integer> productTypes = new LinkedHashSet<Integer>();
		for (HBObject hbo : tableProductTypes.getObjects()) {
			ProductType pt = (ProductType)hbo;
			productTypes.add(pt.getId());
		}
		return productTypes;
	}
	
	/**
	 * Collects tag ids from either tag table; a tag added twice yields one id.
	 */
	private LinkedHashSet<Integer> tagGet(HBTable table) {
		LinkedHashSet<Integer> tags = new LinkedHashSet<Integer>();
		for (HBObject hbo : table.getObjects()) {
			Tag tag = (Tag)hbo;
			tags.add(tag.getId());
		}
		return tags;
	}

	/**
	 * Removes the selected product types without asking and then rebuilds the brand table from the
	 * types that remain, discarding any brand changes made by hand.
	 */
	private void productTypeRemove() {
		LinkedList<HBObject> hbos = tableProductTypes.getSelectedObjects();
		if (hbos == null || hbos.size() == 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else {
			tableProductTypes.removeRowsSelected();
			brandReset();
		}
		updateLabels();
	}
	
	/**
	 * Passes the types already listed so the selector leaves them off, which keeps repeats out of
	 * the table. A null result leaves everything unchanged; any non-null list, even an empty one,
	 * triggers a brand reload.
	 */
	protected void productTypeAdd() {
		LinkedHashMap<Integer, ProductType> productTypesToLeaveOffList = new LinkedHashMap<Integer, ProductType>();
		for (HBObject hbo : tableProductTypes.getObjects()) {
			ProductType pt = (ProductType)hbo;
			productTypesToLeaveOffList.put(pt.getId(), pt);
		}
		DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user, true, productTypesToLeaveOffList);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		List<ProductType> pts = d.getProductTypes();
		if (pts != null) {
			for (ProductType pt : pts) {
				tableProductTypes.addRow(pt);
			}
			brandReset();
		}
		updateLabels();
	}

	/**
	 * Rebuilds the brand table from one database query over all current product type ids instead
	 * of one query per type. Brand ids that the SMoKEMetaData map cannot resolve are logged and
	 * skipped, and the remaining brands are sorted before being added.
	 */
	private void brandReset() {
		Utils.setWaitCursor(this);
		tableBrands.clear();

		//need to get all the brands in one query...
		LinkedHashSet<Integer> productTypeIds = productTypesGet();
		
		ArrayList<Integer> brandIdsWithActiveAndSellableItems = SmokeUtils.getDB().getBrandIdsForProductTypeWithActiveAndSellableItemsX(productTypeIds);
		LinkedList<Brand> brandsWithActiveAndSellableItems = new LinkedList<Brand>();
		for (Integer brandId : brandIdsWithActiveAndSellableItems) {
			Brand brand = SMoKEMetaData.getBrands().get(brandId);
			if (brand != null) {
				brandsWithActiveAndSellableItems.add(brand);
			}
			else {
				LOGGER.error("COULD NOT LOCATE BRAND FOR BRANDID " + brandId + " BUT IT IS ASSOCIATED WITH AN ITEM!");
			}
		}
		
		brandsWithActiveAndSellableItems = Utils.sortArrayListOrLinkedList(brandsWithActiveAndSellableItems);
		for (Brand brand : brandsWithActiveAndSellableItems) {
			tableBrands.addRow(brand);
		}
		
		Utils.setDefaultCursor(this);
		updateLabels();
	}

	/**
	 * Delegates to the base class close.
	 */
	protected void close() {
		super.close();
	}

	/**
	 * Selection changes need no action here.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

	}

	/**
	 * Tells the product type table apart from the brand table by metadata index, then enables that
	 * table's Remove and Remove All buttons only when the click landed on a row; both buttons
	 * start enabled until the first click.
	 */
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (table.getMetaDataIndex() == ProductType.MDI_NAME_ONLY) {
			btnProductTypeRemove.setEnabled(selectedObject != null);
			btnProductTypeRemoveAll.setEnabled(selectedObject != null);
		} else if (table.getMetaDataIndex() == Brand.MDI_BASIC) {
			btnBrandRemove.setEnabled(selectedObject != null);
			btnBrandRemoveAll.setEnabled(selectedObject != null);
		}
	}

	/**
	 * Double clicks need no action here.
	 */
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}
	
	/**
	 * Drag and drop needs no action here.
	 */
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable t) {
	}

	/**
	 * Builds the report heading from the store name and the date panel's time, then copies the
	 * result labels' text and the whole main table, so the report matches what is on screen.
	 * Utils.emailOrPrint takes the finished report from there.
	 */
	private void export() {
		HTMLEmail e = new HTMLEmail();
		
		e.addLineCenterBoldLarge(SmokeUtils.getStore().getName());
		e.addLineCenterBoldLarge("Inventory Report");
		e.addLineCenterBoldLarge(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(datePanel.getDateTime().getMillis()));
		e.addBlankLine();
		
		e.addLineCenter("Item Count: " + lblItemCount.getText());
		e.addLineCenter("Wholesale Cost: " + lblCostWholesale.getText());
		e.addLineCenter("Wholesale Value: " + lblValueWholesale.getText());
		e.addLineCenter("Retail Value: " + lblValueRetail.getText());
		e.addLineCenter("Profit: " + lblValueProfitDollars.getText());
		e.addLineCenter("Profit %: " + lblProfitPercentage.getText());
		e.addLineCenter("Profit Margin: " + lblProfitMargin.getText());
		e.addBlankLine();
		e.addTable(table);
		
		Utils.emailOrPrint(user, this, "Inventory Report", e);
	}
}
