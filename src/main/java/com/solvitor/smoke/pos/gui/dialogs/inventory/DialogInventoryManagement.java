/*
 * Shows a dialog for counting stock and recording quantity-on-hand (QOH) changes for items listed
 * in one table. Rows come from one of four sources: a purchase order's lines, a brand chosen in
 * the combo box and filtered by the radio buttons, a brand picked in a selection dialog, or the
 * quick-count task that gathers negative, oldest-count and best-selling items. The selection
 * callback enables the row buttons on the right, and those buttons act on the selected rows.
 * Apply, "Current QOH is Correct" and the deactivate action each save one Inventory record first,
 * then save one InventoryEntry per item that points to that record's id. tableInventory is created
 * only in setupGUI, so every table-using method depends on a non-null user having been passed at
 * construction.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.BrandForInventory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemInventoryNumbers;
import com.solvitor.smoke.pos.data.item.HBItemSkuForInventory;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.ordering.Return;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.tools.CallbackNotes;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskExportInventory;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskInventoryLoadingAllBrandsWithItems;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskInventoryLoadingItemsForBrand;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskInventoryLoadingQuickInventoryItems;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogInventoryManagement extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackNotes {
	
	private static final long serialVersionUID = 2914434655418216734L;

	/**
	 * Opens the dialog on its own, outside the main application; setupGUI runs only if
	 * SystemAccess returns a non-null user.
	 */
	public static void main(String... args) {
		DialogInventoryManagement d = new DialogInventoryManagement(SystemAccess.getKosta());
		d.setVisible(true);
	}
	
	private HBPanel contentPanel = new HBPanel(new Object());
	
	private HBButton btnAdjustSelectedItemQOH = new HBButton("Adjust Selected<br>Item QOH");
	private HBButton btnViewItem = new HBButton("View<br>Item Details");
	private HBButton btnDoInventoryLater = new HBButton("Do Inventory<br>Later");
	private HBButton btnNoLongerNeedingInventoried = new HBButton("Change to<br>Uninventoried<br>Item");
	private HBButton btnCurrentQOHIsCorrect = new HBButton("Current QOH<br>is Correct");
	private HBButton btnDeactivateSetQOHToZero = new HBButton("Active -> OFF<br>Do Inventory -> OFF<br>QOH -> 0");
	
	
	private HBRadioButton rdbtnLoadOnlyActive = new HBRadioButton("Load Only Active Items");
	private HBRadioButton rdbtnShowAllItems = new HBRadioButton("Show All Items For Brand");
	private HBRadioButton rdbtnLoadAllItemsAtOnePoint = new HBRadioButton("Load All Items In Inventory At One Point");
	private final HBRadioButton rdbtnLoadAllItemsNeedingInventoried = new HBRadioButton("Load All Items Needing Inventoried");

	protected JComboBox<Brand> cboInventoryBrands = new JComboBox<>();
	protected JScrollPane spInventory = new JScrollPane();
	protected HBTable tableInventory;
	
	//SYSTEM
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBButton btnCreatespreadsheetForInventory = new HBButton("Create Spreadsheet<br>For Inventory");
	private HBButton btnInventoryBrand = new HBButton("Inventory Items<br>with<br>Inventory Incomplete");
	private HBButton btnResetAllProducts = new HBButton("Reset All<br>Products For<br>Inventory");
	private HBButton btnQuickInventoryPurchaseOrder = new HBButton("Quick Inventory Items<br>on a Purchase Order");
	private HBButton btnQuickInventoryBrand = new HBButton("Quick Inventory Items<br>on a Brand");

	private HBButton btnApply = new HBButton("Apply");
	
	private HBPanel panelByBrand = new HBPanel("Inventory Items By Brand", true);
	
	private HBButtonGroupForRadioButton buttonGroupItemsToAdd = new HBButtonGroupForRadioButton();
	
	/**
	 * Action command that setupGUI gives Apply when the dialog is opened for a purchase order;
	 * applyInventory compares against it to decide whether to hide the dialog after saving.
	 */
	private static final String CLOSE = "CLOSE";

	/**
	 * The three count fields and txtIgnoreDays are filled from properties in setupGUI and written
	 * back in inventoryThoseNeedingItMost, so values the user enters carry over to the next
	 * session.
	 */
	private HBTextField txtCountNegative = new HBTextField("Count of Items with Negative Inventory", 0, null, false, false, true);
	private HBTextField txtCountBestSellers = new HBTextField("Count of Best Selling Items", 0, null, false, false, true);
	private HBTextField txtCountOldestInventory = new HBTextField("Count of Items with Oldest Inventory", 0, null, false, false, true);
	private HBCheckBox cbIgnoreIfQOHWasProvidedInLastXXXDays = new HBCheckBox("Ignore if QOH was provided in last &nbsp;&nbsp;&nbsp;&nbsp; days.");
	private HBTextField txtIgnoreDays = new HBTextField("Ignore item if inventory was completed in last X Days", 0, null, false, false, true);

	public DialogInventoryManagement(HBUser user) {
		this(user, null);
	}
	
	/**
	 * buildGUI always runs, but setupGUI runs only with a user; with a null user tableInventory
	 * stays null and any table action would fail.
	 */
	public DialogInventoryManagement(HBUser user, PurchaseOrder purchaseOrder) {
		super(user);
		
		this.buildGUI();
		
		if(user != null) {
			this.setupGUI(purchaseOrder);
		}
	}
	
	/**
	 * The metadata is built with this dialog as its callback, which routes the table's click and
	 * selection events to the CallbackHBTable methods at the end of the class.
	 */
	private void setupGUI(PurchaseOrder purchaseOrder) {
		HBTableMetaData data = HBItemInventoryNumbers.getMetaData(user, this, HBItemInventoryNumbers.MDI_BASIC);
		tableInventory = new HBTable(data);
		
		spInventory.setViewportView(tableInventory);
		
		// With a purchase order the table is filled straight away, and buttons that load other
		// sources or reset products are disabled; Apply is switched to CLOSE so one apply ends the
		// session.
		if(purchaseOrder != null) {
			this.loadPO(purchaseOrder);
			
			btnCreatespreadsheetForInventory.setEnabled(false);
			btnInventoryBrand.setEnabled(false);
			btnResetAllProducts.setEnabled(false);
			btnQuickInventoryPurchaseOrder.setEnabled(false);
			
			btnApply.setActionCommand(CLOSE);
		}
		
		// Grouping the four radios makes exactly one of them selected, so updateInventoryItemTable
		// always passes the task exactly one true loading flag.
		buttonGroupItemsToAdd.add(this.rdbtnLoadAllItemsAtOnePoint);
		buttonGroupItemsToAdd.add(this.rdbtnLoadAllItemsNeedingInventoried);
		buttonGroupItemsToAdd.add(this.rdbtnLoadOnlyActive);
		buttonGroupItemsToAdd.add(this.rdbtnShowAllItems);
		buttonGroupItemsToAdd.setSelectedButton(this.rdbtnLoadAllItemsNeedingInventoried);
		
		// Row actions stay disabled until doSomethingWhenTableIsSelected sees a selection; this
		// also keeps them from running on an empty selection.
		btnAdjustSelectedItemQOH.setEnabled(false);
		btnViewItem.setEnabled(false);
		btnDoInventoryLater.setEnabled(false);
		btnDeactivateSetQOHToZero.setEnabled(false);
		btnNoLongerNeedingInventoried.setEnabled(false);
		btnCurrentQOHIsCorrect.setEnabled(false);
		
		// The brand panel and btnInventoryBrand share the same bounds; the panel starts hidden and
		// inventoryByBrand swaps the two.
		panelByBrand.setVisible(false);
		
		// Defaults used when the property is missing are 5 for each count and 30 days for the
		// ignore window.
		this.txtCountNegative.setObject(SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_INVENTORY_QUICK_COUNT_NEGATIVE", 5));
		this.txtCountOldestInventory.setObject(SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_INVENTORY_QUICK_COUNT_OLDEST_INVENTORY", 5));
		this.txtCountBestSellers.setObject(SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_INVENTORY_QUICK_COUNT_BEST_SELLERS", 5));
		this.txtIgnoreDays.setObject(SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_INVENTORY_QUICK_COUNT_IGNORE_IF_INVENTORY_COMPLETED_IN_LAST_XXX_DAYS_VALUE", 30));
		
		// The checkbox gets the same property key as txtIgnoreDays without the _VALUE suffix.
		this.cbIgnoreIfQOHWasProvidedInLastXXXDays.setProperty("PROPERTY_INVENTORY_QUICK_COUNT_IGNORE_IF_INVENTORY_COMPLETED_IN_LAST_XXX_DAYS");
	}
	
	private void buildGUI() {
		this.setTitle("Inventory Management");
		this.setBounds(0, 0, 1826, 974);
		// The null layout means every component is placed by the absolute setBounds values below,
		// so moving one needs its coordinates changed by hand.
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		{
			btnInventoryBrand.setBounds(18, 17, 582, 174);
			contentPanel.add(btnInventoryBrand);
			btnInventoryBrand.setFont(new Font("Tahoma", Font.PLAIN, 30));
			btnInventoryBrand.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					inventoryByBrand();
				}
			});
		}
		{
			spInventory.setBounds(18, 202, 1573, 627);
			contentPanel.add(spInventory);
		}
		{
			btnApply.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The button's action command is passed on so applyInventory can tell a normal
					// apply from one that should also close the dialog.
					applyInventory(e.getActionCommand());
				}
			});
			btnApply.setBounds(1601, 840, 191, 76);
			contentPanel.add(btnApply);
		}
		{
			btnResetAllProducts.setFont(new Font("Tahoma", Font.BOLD, 14));
			btnResetAllProducts.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// The table is reloaded only when the reset reports success; on false, the
					// rows already shown are left as they are.
					if(SmokeUtils.resetProductsForInventory()) {
						updateInventoryItemTable();
					}
				}
			});
			btnResetAllProducts.setBounds(215, 840, 191, 76);
			contentPanel.add(btnResetAllProducts);
		}
		{
			btnCreatespreadsheetForInventory.setFont(new Font("Tahoma", Font.BOLD, 14));
			btnCreatespreadsheetForInventory.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					exportItemsThatNeedInventoried();
				}
			});
			btnCreatespreadsheetForInventory.setBounds(18, 840, 187, 76);
			contentPanel.add(btnCreatespreadsheetForInventory);
		}
		{
			// Placed exactly over btnInventoryBrand, so only one of the two is visible at a time.
			panelByBrand.setBounds(18, 17, 582, 174);
			contentPanel.add(panelByBrand);
			panelByBrand.setLayout(null);
			{
				// Replaces the combo made by the field initializer; the action listener is
				// attached at the end of buildGUI, after this replacement, so it lands on the
				// combo actually shown.
				cboInventoryBrands = new JComboBox<Brand>();
				cboInventoryBrands.setBounds(16, 92, 550, 65);
				panelByBrand.add(cboInventoryBrands);
			}
			{
				HBLabel lblSelectABrand = new HBLabel("Select a brand to inventory");
				lblSelectABrand.setVerticalAlignment(SwingConstants.TOP);
				lblSelectABrand.setBounds(16, 68, 242, 23);
				panelByBrand.add(lblSelectABrand);
			}
			rdbtnLoadAllItemsAtOnePoint.setBounds(16, 44, 305, 20);
			panelByBrand.add(rdbtnLoadAllItemsAtOnePoint);
			// Each radio reloads the table on its own, so changing the filter immediately queries
			// again for the selected brand.
			rdbtnLoadAllItemsAtOnePoint.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					updateInventoryItemTable();
				}
			});
			this.rdbtnLoadAllItemsNeedingInventoried.setBounds(16, 19, 274, 20);
			panelByBrand.add(this.rdbtnLoadAllItemsNeedingInventoried);
			this.rdbtnLoadAllItemsNeedingInventoried.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					updateInventoryItemTable();
				}
			});
			rdbtnLoadOnlyActive.setBounds(360, 20, 206, 20);
			panelByBrand.add(rdbtnLoadOnlyActive);
			
			rdbtnLoadOnlyActive.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					updateInventoryItemTable();
				}
			});
			rdbtnShowAllItems.setBounds(360, 43, 206, 23);
			panelByBrand.add(rdbtnShowAllItems);
			
			rdbtnShowAllItems.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					updateInventoryItemTable();
				}
			});
			rdbtnShowAllItems.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					updateInventoryItemTable();
				}
			});
		}
		{
			btnQuickInventoryPurchaseOrder.setFont(new Font("Tahoma", Font.PLAIN, 30));
			btnQuickInventoryPurchaseOrder.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					findPO();
				}
			});
			btnQuickInventoryPurchaseOrder.setBounds(610, 17, 486, 82);
			contentPanel.add(btnQuickInventoryPurchaseOrder);
		}
		{
			HBButton btnCancel = new HBButton("Cancel");
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
			btnCancel.setBounds(1400, 840, 191, 76);
			contentPanel.add(btnCancel);
		}
		{
			btnViewItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewItem();
				}
			});
			btnViewItem.setBounds(416, 840, 191, 76);
			contentPanel.add(btnViewItem);
		}
		{
			btnAdjustSelectedItemQOH.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					adjustSelectedItemQOH();
				}
			});
			btnAdjustSelectedItemQOH.setBounds(1601, 202, 191, 76);
			contentPanel.add(btnAdjustSelectedItemQOH);
		}
		{
			btnDoInventoryLater.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeSelectedFromList();
				}
			});
			btnDoInventoryLater.setBounds(1601, 288, 191, 76);
			contentPanel.add(btnDoInventoryLater);
		}
		{
			btnNoLongerNeedingInventoried.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					setToNoLongerNeedingInventoried();
				}
			});
			btnNoLongerNeedingInventoried.setBounds(1601, 375, 191, 124);
			contentPanel.add(btnNoLongerNeedingInventoried);
		}
		{
			btnCurrentQOHIsCorrect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					currentQOHisCorrect();
				}
			});
			btnCurrentQOHIsCorrect.setBounds(1601, 753, 191, 76);
			contentPanel.add(btnCurrentQOHIsCorrect);
		}
		{
			
			btnDeactivateSetQOHToZero.setFontSize(18);
			btnDeactivateSetQOHToZero.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					activeOFFinventoryOFFqoh0();
				}
			});
			btnDeactivateSetQOHToZero.setBounds(1601, 560, 191, 113);
			contentPanel.add(btnDeactivateSetQOHToZero);
		}
		{
			btnQuickInventoryBrand.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					findBrand();
				}
			});
			btnQuickInventoryBrand.setFont(new Font("Tahoma", Font.PLAIN, 30));
			btnQuickInventoryBrand.setBounds(610, 109, 486, 82);
			contentPanel.add(btnQuickInventoryBrand);
		}
		{
			// This button and the Load button in the panel below both call
			// inventoryThoseNeedingItMost, which reads the count fields next to them.
			HBButton btnQuickInventoryBrand_1 = new HBButton("Quick Inventory Items<br>Items Needing Inventoried<br>The Most");
			btnQuickInventoryBrand_1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					inventoryThoseNeedingItMost();
				}
			});
			btnQuickInventoryBrand_1.setFont(new Font("Tahoma", Font.PLAIN, 30));
			btnQuickInventoryBrand_1.setBounds(1601, 17, 191, 174);
			contentPanel.add(btnQuickInventoryBrand_1);
		}
		{
			HBPanel panelByBrand_1 = new HBPanel("Inventory Items By Brand", true);
			panelByBrand_1.setLayout(null);
			panelByBrand_1.setBounds(1106, 17, 485, 174);
			contentPanel.add(panelByBrand_1);
			
			HBLabel lblSelectABrand = new HBLabel("Items with negative inventory");
			lblSelectABrand.setHorizontalAlignment(SwingConstants.RIGHT);
			lblSelectABrand.setVerticalAlignment(SwingConstants.TOP);
			lblSelectABrand.setBounds(10, 25, 189, 19);
			panelByBrand_1.add(lblSelectABrand);
			
			HBLabel lblSelectABrand_1 = new HBLabel("Items with highest sales");
			lblSelectABrand_1.setHorizontalAlignment(SwingConstants.RIGHT);
			lblSelectABrand_1.setVerticalAlignment(SwingConstants.TOP);
			lblSelectABrand_1.setBounds(10, 86, 189, 20);
			panelByBrand_1.add(lblSelectABrand_1);
			
			HBLabel lblItemsWithOldestQoh= new HBLabel("Items with oldest QOH count");
			lblItemsWithOldestQoh.setHorizontalAlignment(SwingConstants.RIGHT);
			lblItemsWithOldestQoh.setVerticalAlignment(SwingConstants.TOP);
			lblItemsWithOldestQoh.setBounds(10, 55, 189, 20);
			panelByBrand_1.add(lblItemsWithOldestQoh);
			
			
			// Each count field sits beside its label at the same y value (25, 55, 86); the fields
			// were added in a different order from the labels.
			txtCountNegative.setBounds(209, 25, 44, 20);
			panelByBrand_1.add(txtCountNegative);
			txtCountNegative.setColumns(10);
			
			txtCountBestSellers.setColumns(10);
			txtCountBestSellers.setBounds(209, 86, 44, 20);
			panelByBrand_1.add(txtCountBestSellers);
			
			txtCountOldestInventory.setColumns(10);
			txtCountOldestInventory.setBounds(209, 55, 44, 20);
			panelByBrand_1.add(txtCountOldestInventory);
			
			
			txtIgnoreDays.setColumns(10);
			txtIgnoreDays.setBounds(126, 132, 38, 20);
			panelByBrand_1.add(txtIgnoreDays);
			
			this.cbIgnoreIfQOHWasProvidedInLastXXXDays.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ignoreClicked();
				}

			});
			cbIgnoreIfQOHWasProvidedInLastXXXDays.setVerticalAlignment(SwingConstants.TOP);
			cbIgnoreIfQOHWasProvidedInLastXXXDays.setBounds(54, 113, 222, 39);
			panelByBrand_1.add(cbIgnoreIfQOHWasProvidedInLastXXXDays);
			{
				HBButton btnQuickInventoryBrand_1_1 = new HBButton("Load");
				btnQuickInventoryBrand_1_1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						inventoryThoseNeedingItMost();
					}
				});
				btnQuickInventoryBrand_1_1.setFont(new Font("Tahoma", Font.PLAIN, 30));
				btnQuickInventoryBrand_1_1.setBounds(282, 25, 191, 138);
				panelByBrand_1.add(btnQuickInventoryBrand_1_1);
			}
		}
		
		// Fires on every selection change, including the automatic selection made when
		// loadBrandForInventory adds the first entry.
		cboInventoryBrands.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateInventoryItemTable();
			}
		});
	}
	
	/**
	 * Checking the box makes the days field required and validates it at once. A validation
	 * failure is only printed, and unchecking does not undo the requirement.
	 */
	protected void ignoreClicked() {
		if(cbIgnoreIfQOHWasProvidedInLastXXXDays.isSelected()) {
			txtIgnoreDays.setRequireValue(true);
			try {
				this.txtIgnoreDays.validateInteger();
			}
			catch (ExceptionSaveProblem e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The brand dialog is opened with a true flag and read right after setVisible returns; a null
	 * result means nothing was chosen, and the table is left unchanged.
	 */
	protected void findBrand() {
		DialogBrandSelect d = new DialogBrandSelect(this.user, null, null, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		Brand b = d.getSelectedBrand();
		
		if(b != null) {
			this.quickInventoryOnABrand(b);
		} else  {
			JOptionPane.showMessageDialog(this, "No brand selected.");
		}
	}

	protected void inventoryThoseNeedingItMost() {
		// If any of the four fields fails validation, ExceptionSaveProblem jumps straight to the
		// error message, so no property is saved and no task runs.
		try {
			Integer cNegative = this.txtCountNegative.validateInteger();
			Integer cOldest = this.txtCountOldestInventory.validateInteger();
			Integer cBestSellers = this.txtCountBestSellers.validateInteger();
			Integer ignoreDays = this.txtIgnoreDays.validateInteger();
			
			SMoKEProperties.setValue("PROPERTY_INVENTORY_QUICK_COUNT_NEGATIVE", cNegative);
			SMoKEProperties.setValue("PROPERTY_INVENTORY_QUICK_COUNT_OLDEST_INVENTORY", cOldest);
			SMoKEProperties.setValue("PROPERTY_INVENTORY_QUICK_COUNT_BEST_SELLERS", cBestSellers);
			SMoKEProperties.setValue("PROPERTY_INVENTORY_QUICK_COUNT_IGNORE_IF_INVENTORY_COMPLETED_IN_LAST_XXX_DAYS_VALUE", ignoreDays);


			// The task constructor takes no arguments. The counts are saved to properties just
			// before it is built, and the results are read from its getters after the progress
			// dialog returns.
			TaskInventoryLoadingQuickInventoryItems t = new TaskInventoryLoadingQuickInventoryItems();
			DialogProgressBar d = new DialogProgressBar(this.user, t, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			HashMap<Integer, HBItem> itemsNegative = t.getItemsNegative();
			HashMap<Integer, HBItem> itemsOld = t.getItemsOld();
			HashMap<Integer, HBItem> itemsBestSellers = t.getItemsBestSellers();
			
			// The three id sets can overlap, so itemIds may hold duplicates;
			// quickInventoryForItemIds merges them by item id. Example: negative {5,7}, oldest
			// {7,9}, best sellers {5} give [5,7,7,9,5], which becomes three rows: 5, 7, 9.
			ArrayList<Integer> itemIds = new ArrayList<>();
			itemIds.addAll(itemsNegative.keySet());
			itemIds.addAll(itemsOld.keySet());
			itemIds.addAll(itemsBestSellers.keySet());
			
			this.quickInventoryForItemIds(itemIds);
		}
		catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
	}
	
	/**
	 * Builds one row per distinct item id, in the order each id first appears. The rows use only
	 * the items' master SKUs. Unlike loadPO, no count is ever added to the map entries here, so
	 * the counts copied onto rows are those the new objects start with.
	 */
	protected void quickInventoryForItemIds(Collection<Integer> itemIds) {
		Utils.setWaitCursor(this);

		LinkedHashMap<Integer, HBItemSkuForInventory> map = new LinkedHashMap<>();
		LinkedHashMap<Integer, HBItem> items = new LinkedHashMap<>();
		
		for (Integer itemId : itemIds) {
			
			// Items come from the quick-inventory task's static getItem for both the quick-count
			// and the brand paths; a null result would fail on the next line.
			HBItem i = TaskInventoryLoadingQuickInventoryItems.getItem(itemId);
			
			ItemSku is = i.getMasterSku();
		
			int itemSkuId = is.getId();
			// Keying by item id means a repeated id replaces the same entry instead of adding a
			// second row.
			items.put(itemId, i);
			
			HBItemSkuForInventory inventory = map.get(itemSkuId);
			
			if(inventory == null) {
				inventory = new HBItemSkuForInventory(itemSkuId, is.getPackagingType(), is.getItemsPerSku());
			}
			
			map.put(itemSkuId, inventory);
		}

		// Clearing happens only after all lookups finish, so a failure above leaves the previous
		// rows in the table.
		this.tableInventory.clear();
		
		for(Map.Entry<Integer, HBItem> e : items.entrySet()) {
			// Each row object is built from the item; its SKUs are then matched by SKU id against
			// the map so the counts line up with the right packaging.
			HBItemInventoryNumbers item = HBItem.getInventoryObject(e.getValue());

			for(HBItemSkuForInventory itemSku : item.getItemSkus()) {
				HBItemSkuForInventory inventory = map.get(itemSku.getItemSkuId());

				if(null != inventory) {
					itemSku.setCountOnPO(inventory.getCountOnPO());
				}
			}
			this.tableInventory.addRow(item);
		}
		Utils.setDefaultCursor(this);
	}
	
	protected void quickInventoryOnABrand(Brand b) {
		// Passes true to getItemIds and hands the ids to the shared quick-inventory path.
		Collection<Integer> itemIds = b.getItemIds(true);
		this.quickInventoryForItemIds(itemIds);
	}

	/**
	 * Needs a non-empty selection, which the button's enable rule ensures. After confirmation and
	 * a reason prompt, one Inventory record covers all selected items. Each item is then marked
	 * not needing inventory, counted to zero, and deactivated along with its SKUs.
	 */
	protected void activeOFFinventoryOFFqoh0() {
		LinkedList<HBObject> objects = tableInventory.getSelectedObjects();
		
		int answer = JOptionPane.showConfirmDialog(this, "<html>"
				+ "Are you sure you want to deactivate, remove it from being an inventoried<br>"
				+ "item and set the QOH to zero for the selected items?</html>", "Are you sure?", JOptionPane.YES_NO_OPTION);
		
		if(answer == JOptionPane.YES_OPTION) {
			String input=Utils.getUserResponseText(this, "What is your reason for doing this?", "");
			
			// The note records how many items were affected, followed by the user's reason on a
			// new line.
			Inventory inventory = new Inventory(this.user.getId(), "[Inventory Management|SET " + objects.size() + " ITEMS TO INACTIVE AND QOH OF ZERO]\n" + input);

			// The Inventory record is saved before the loop because each InventoryEntry below
			// needs its id.
			inventory.updateOrInsert(db);
			
			for(HBObject object : objects) {
				HBItemInventoryNumbers item = (HBItemInventoryNumbers)object;
				
				db.itemSetInventoryComplete(item.getItemId(), false);
				
				//do inventory things
				int diff = 0 - item.getQOHOriginal();
				
				// Records original, new and difference: an item with QOH 4 produces the entry (4,
				// 0, -4).
				InventoryEntry ie = new InventoryEntry(null, item.getItemId(), inventory.getId(), item.getQOHOriginal(), 0, diff);
				ie.updateOrInsert(db);
				
				//set to inactive
				int itemId = item.getItemId();

				// The item id is an int from the row object, so only a number is put into these
				// update statements.
				String queryDeactivateItem = "update cigar set active = 0 where id = " + itemId;
				String queryDeactivateItemSkus = "update itemSku set active = 0 where itemId = " + itemId;
				db.executeUpdateOrDelete(queryDeactivateItem);
				db.executeUpdateOrDelete(queryDeactivateItemSkus);
				
				LOGGER.info("Inventory updated for " + item.getItemName());
			}
			// Only the selected rows are removed from the table; the other rows keep any counts
			// already entered.
			this.removeSelectedFromList();
		}
	}
	
	/**
	 * Marks the selected items as counted without changing their stock. Each gets an entry whose
	 * original and new QOH are equal and whose difference is 0, all under one Inventory record.
	 */
	protected void currentQOHisCorrect() {
		LinkedList<HBObject> objects = tableInventory.getSelectedObjects();
		
		int answer = JOptionPane.showConfirmDialog(this, "<html>"
				+ "Are you sure you want to set the selected items to their current QOH?</html>", "QOH is same as current?", JOptionPane.YES_NO_OPTION);
		
		if(answer == JOptionPane.YES_OPTION) {
			Inventory inventory = new Inventory(this.user.getId(), "[Inventory Management|SET CURRENT QOH AS CORRECT]");

			inventory.updateOrInsert(db);
			
			for(HBObject object : objects) {
				HBItemInventoryNumbers item = (HBItemInventoryNumbers)object;
				
				// Uses the one-argument overload, unlike the two-argument call with false used by
				// the uninventoried and deactivate actions.
				db.itemSetInventoryComplete(item.getItemId());
				
				//do inventory things
				InventoryEntry ie = new InventoryEntry(null, item.getItemId(), inventory.getId(), item.getQOHOriginal(), item.getQOHOriginal(), 0);
				ie.updateOrInsert(db);
				
				LOGGER.info("Inventory updated for " + item.getItemName());
			}
			this.removeSelectedFromList();
		}
	}
	
	/**
	 * Only the inventory flag is changed with false; no Inventory record or entry is written, so
	 * QOH stays as it is.
	 */
	protected void setToNoLongerNeedingInventoried() {
		LinkedList<HBObject> objects = tableInventory.getSelectedObjects();
		
		int answer = JOptionPane.showConfirmDialog(this, "<html>"
				+ "Are you sure you want to set the selected items to no longer needing inventoried?</html>", "No longer inventory?", JOptionPane.YES_NO_OPTION);
		
		if(answer == JOptionPane.YES_OPTION) {
			for(HBObject object : objects) {
				HBItemInventoryNumbers item = (HBItemInventoryNumbers)object;
				db.itemSetInventoryComplete(item.getItemId(), false);
				LOGGER.info("Inventory updated for " + item.getItemName());
			}
			this.removeSelectedFromList();
		}
	}

	/**
	 * Removes rows from the table only and writes nothing, which is what "Do Inventory Later"
	 * does. Utils.removeRowsAndSelectNewRow also picks the next row to select.
	 */
	protected void removeSelectedFromList() {
		int[] rows = tableInventory.getSelectedRows();
		
		Utils.removeRowsAndSelectNewRow(tableInventory, rows);
	}

	/**
	 * The button requires exactly one selected row, but a table double-click also calls this. The
	 * row is replaced only when the SKU dialog reports an update, and the new row comes from that
	 * dialog.
	 */
	protected void adjustSelectedItemQOH() {
		HBItemInventoryNumbers item = (HBItemInventoryNumbers) this.tableInventory.getSelectedObject();
		
		try {
			DialogItemSkuInventory d = new DialogItemSkuInventory(this.user, item, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			if(d.isUpdated()) {
				this.tableInventory.updateSelectedRow(d.getItemSkuForInventory());
			}
		}
		catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
		
	}

	/**
	 * Opens the item's details for the single selected row; a user exception from the details
	 * dialog is only printed.
	 */
	protected void viewItem() {
		HBItemInventoryNumbers item = (HBItemInventoryNumbers) this.tableInventory.getSelectedObject();
		
		try {
			DialogItemDetails d = new DialogItemDetails(user, true, item.getItemId());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		catch (ExceptionUser e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the button for the brand panel and loads the brand list, which in turn fills the combo
	 * and triggers a first table refresh.
	 */
	protected void inventoryByBrand() {
		this.btnInventoryBrand.setVisible(false);
		this.panelByBrand.setVisible(true);
		
		loadBrandForInventory();
	}

	/**
	 * The viewer can return a purchase order, a return or neither; only a purchase order is
	 * loaded, a return gets a message, and anything else is ignored.
	 */
	protected void findPO() {
		DialogInventoryPurchaseOrderViewer d = new DialogInventoryPurchaseOrderViewer(this.user, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		OrderSuperClass o = d.getSelectedPurchaseOrder();
		
		if(o instanceof PurchaseOrder) {
			PurchaseOrder po = (PurchaseOrder) o;
			this.loadPO(po);
		}
		else if (o instanceof Return) {
			JOptionPane.showMessageDialog(this, "Returns cannot be inventoried. Select a Purchase Order.");
		}
	}

	/**
	 * Switches the dialog back to PO mode by showing the brand button and hiding the brand panel.
	 * It collects the distinct item ids and totals the ordered quantity per SKU id, then builds
	 * one row per item from the database.
	 */
	private void loadPO(PurchaseOrder po) {
		Utils.setWaitCursor(this);

		btnInventoryBrand.setVisible(true);
		this.panelByBrand.setVisible(false);
		
		LinkedHashMap<Integer, HBItemSkuForInventory> map = new LinkedHashMap<>();
		
		LinkedHashSet<Integer> itemIds = new LinkedHashSet<Integer>();
		for (OrderDetails od : po.getOrderDetails()) {
			int itemId = od.getItemId();
			int itemSkuId = od.getItemSkuId();
			
			//Ignore these special item ids
			if(itemId == -103 || itemId == -102 || itemId == -101) {
				continue;
			}
			
			itemIds.add(itemId);
			
			HBItemSkuForInventory inventory = map.get(itemSkuId);
			
			if(inventory == null) {
				inventory = new HBItemSkuForInventory(itemSkuId, od.getPackagingType(), od.getItemsPerSku());
			}
			
			// Each line's quantity is added to its SKU's entry, so two lines for the same SKU with
			// quantities 3 and 2 both add to that one object before it is copied onto the row.
			inventory.incrementCountOnPO(od.getQuantity());
			
			map.put(itemSkuId, inventory);
		}

		this.tableInventory.clear();
		
		for(Integer itemId : itemIds) {
			HBItemInventoryNumbers item = HBItem.getInventoryObject(SmokeUtils.getDB(), itemId);

			for(HBItemSkuForInventory itemSku : item.getItemSkus()) {
				HBItemSkuForInventory inventory = map.get(itemSku.getItemSkuId());

				// Only the item's SKUs that appear on the order get a count copied; its other SKUs
				// keep whatever the row object started with.
				if(null != inventory) {
					itemSku.setCountOnPO(inventory.getCountOnPO());
				}
			}
			this.tableInventory.addRow(item);
		}
		Utils.setDefaultCursor(this);
	}
	
	private void loadBrandForInventory() {
		Utils.setWaitCursor(this);
		
		TaskInventoryLoadingAllBrandsWithItems task = new TaskInventoryLoadingAllBrandsWithItems();
		DialogProgressBar d = new DialogProgressBar(this.user, task);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		LinkedHashSet<BrandForInventory> brands = task.getBrands();
		
		// The all-brands entry goes in first; adding it to an empty combo selects it, and
		// updateInventoryItemTable then clears the table and loads nothing for that entry.
		this.cboInventoryBrands.addItem(Brand.getAllBrandsObject());
		
		for(BrandForInventory b : brands) {
			this.cboInventoryBrands.addItem(b);
		}

		Utils.setDefaultCursor(this);
	}
	
	private void exportItemsThatNeedInventoried() {
		// The export task gets this dialog and the user; the progress dialog runs it, and nothing
		// here reads a result afterwards.
		TaskExportInventory t = new TaskExportInventory(this, this.user);
		DialogProgressBar d = new DialogProgressBar(this.user, t);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Always clears the table first. It loads only when a specific brand is selected, so the
	 * all-brands entry or an empty combo leaves the table empty.
	 */
	protected void updateInventoryItemTable() {
		
		Utils.setWaitCursor(this);
	
		this.tableInventory.clear();

		Brand brand = (Brand) this.cboInventoryBrands.getSelectedItem();

		if(brand != null && brand.getId() != Brand.ALL_BRANDS_ID) {
			boolean loadActiveOnly = this.rdbtnLoadOnlyActive.isSelected();
			boolean loadAll = this.rdbtnShowAllItems.isSelected();
			boolean loadAllActiveAtOnePoint = this.rdbtnLoadAllItemsAtOnePoint.isSelected();
			boolean loadItemsNeedingInventoried = this.rdbtnLoadAllItemsNeedingInventoried.isSelected();
			
			// The four flags come from one button group, so exactly one is true; the task then
			// returns the row objects that are added in order.
			TaskInventoryLoadingItemsForBrand task = new TaskInventoryLoadingItemsForBrand(loadItemsNeedingInventoried, loadAll, loadActiveOnly, loadAllActiveAtOnePoint, brand);
			DialogProgressBar d = new DialogProgressBar(this.user, task);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			ArrayList<HBItemInventoryNumbers> itemSkusForInventory = task.getItemSkusForInventory();
			
			for(HBItemInventoryNumbers itemSkuForInventory : itemSkusForInventory) {
				
				this.tableInventory.addRow(itemSkuForInventory);
			}
		}

		Utils.setDefaultCursor(this);
	}
	
	/**
	 * After confirmation, warns about rows with no updated QOH and asks for a reason. It then
	 * saves one Inventory record and one entry for each adjusted row, reloads the brand view, and
	 * hides the dialog when invoked with CLOSE.
	 */
	protected void applyInventory(String actionCommand) {
		
		int answer = JOptionPane.showConfirmDialog(this, "Are you sure you want to apply these inventory changes?", "Apply inventory adjustments?", JOptionPane.YES_NO_OPTION);
		
		if(answer == JOptionPane.YES_OPTION) {
			//count items that were not updated
			
			int itemsNotAdjusted = 0;
			LinkedList<HBObject> objects = this.tableInventory.getObjects();
			
			for(HBObject object : objects) {
				HBItemInventoryNumbers item = (HBItemInventoryNumbers)object;
				if(item.getQOHUpdated() == null) {
					itemsNotAdjusted++;
				}
			}
			
			// The warning's result is not used, so saving continues after it either way. Example:
			// with 10 rows, 3 of them uncounted, the warning says 3, the note says 10 items and 7
			// entries are written.
			if(itemsNotAdjusted > 0) {
				Utils.showMessageWarning(this, "There are " + itemsNotAdjusted + " items that were not inventoried.<br><br>No changes will be made for these items. "
						+ "<br><br>Are you sure you want to apply these inventory changes?");
			}
			
			
			String input=Utils.getUserResponseText(this, "What is your reason for doing these adjustments?", "");
			
			Inventory inventory = new Inventory(this.user.getId(), "[Inventory Management|ADJUSING INVENTORY ON " + objects.size() + " ITEMS]\n" + input);

			inventory.updateOrInsert(db);
			
			for(HBObject object : objects) {
				HBItemInventoryNumbers item = (HBItemInventoryNumbers)object;
				
				// A row is saved only when both its updated QOH and its difference are set; the
				// other rows are skipped and keep their current inventory flag.
				if(item.getQOHUpdated() != null && item.getQOHDifference() != null) {
					db.itemSetInventoryComplete(item.getItemId());
					InventoryEntry ie = new InventoryEntry(null, item.getItemId(), inventory.getId(), item.getQOHOriginal(), item.getQOHUpdated(), item.getQOHDifference());
					ie.updateOrInsert(db);
					
					LOGGER.info("Inventory updated for " + item.getItemName());
				}
			}
			
			// This reload goes through the brand combo, so after applying a purchase order's rows
			// the table is cleared unless a specific brand is selected.
			this.updateInventoryItemTable();
			
			if(actionCommand.equals(CLOSE)) {
				this.setVisible(false);
			}
		}
	}

	@Override
	public void saveText(String text) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Double-clicking any row opens the QOH adjustment for the row that is currently selected.
		this.adjustSelectedItemQOH();
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		
		// Adjust and View need exactly one selected row because they read a single object; the
		// bulk actions need at least one.
		this.btnAdjustSelectedItemQOH.setEnabled(table.getSelectedRowCount() == 1);
		this.btnViewItem.setEnabled(table.getSelectedRowCount() == 1);
		this.btnDoInventoryLater.setEnabled(table.getSelectedRowCount() > 0);
		this.btnNoLongerNeedingInventoried.setEnabled(table.getSelectedRowCount() > 0);
		this.btnCurrentQOHIsCorrect.setEnabled(table.getSelectedRowCount() > 0);
		this.btnDeactivateSetQOHToZero.setEnabled(table.getSelectedRowCount() > 0);
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
