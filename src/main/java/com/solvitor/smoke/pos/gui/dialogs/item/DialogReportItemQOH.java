/*
 * Shows how one item's quantity on hand is made up: the inventory count it starts from, the totals
 * that raise or lower stock over a date window, and the calculated QOH at the end of that window.
 * The constructor lays out fixed-position labels and buttons, then calls setItem. setItem fills
 * the item labels and passes the baseline inventory to setInventory, then calls refresh. refresh
 * builds a QOH object from the item id and the inventory field and copies its totals, dates and
 * result into the labels. Changing the item or the baseline inventory always goes through
 * setInventory then refresh, and the view buttons read their date window from the qoh field that
 * refresh last stored.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryHistory;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Of the two callbacks this dialog implements, only the date-change one does anything: it
 * recomputes the breakdown.
 */
public class DialogReportItemQOH extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {
	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 6677016178847164984L;
	/**
	 * The item being reported on. setInventory and refresh dereference it without a null check, so
	 * it must be set by the first setItem call and is never cleared afterwards.
	 */
	private HBItem item = null;
	/**
	 * Baseline inventory snapshot that the QOH is counted from. It may be null when the item has
	 * never been inventoried; the inventory panel then shows UNKNOWN in red.
	 */
	private Inventory inventory = null;
	/**
	 * Result of the latest refresh. The view methods read its start and end dates, so they rely on
	 * refresh having run, which the constructor ensures.
	 */
	private QOH qoh = null;
	/**
	 * Database handle used for the item lookup by id and for fetching an item's latest inventory.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	private final HBPanel contentPanel = new HBPanel(new Object());

	/**
	 * Value labels that later code rewrites are kept as fields; captions that never change are
	 * locals in the constructor. The initial texts here are overwritten before the dialog is
	 * shown, because the constructor ends with setItem, which runs refresh.
	 */
	private HBLabel
			lblItem = new HBLabel("Item"),
			lblBrand = new HBLabel("Brand"),
			lblItemSku = new HBLabel("Item Sku"),
			lblStartDate = new HBLabel("0"),
			lblInventoriedQOH = new HBLabel("0"),
			lblInventoriedBy = new HBLabel("Alex Example"),
			lblTotalPurchased = new HBLabel("0"),
			lblTotalReturned = new HBLabel("0"),
			lblTotalWholesaled = new HBLabel(""),
			lblTotalSales = new HBLabel("0"),
			lblCalculatedQOH = new HBLabel("0"),
			lblInventoriedQOH2 = new HBLabel("0"),
			lblEndDate = new HBLabel("0"),
			lblInventoryAdjustments = new HBLabel("0"),
			lblCustomerReturnsResellable = new HBLabel("0"),
			lblTotalSKUTransfers = new HBLabel("0"),
			lblTotalAccountItems = new HBLabel("0"),
			lblTotalDamagedItems = new HBLabel("0"),
			lblWholesaledExcluded = new HBLabel(),
			lblReturnsExcluded = new HBLabel(),
			lblPurchasesExcluded = new HBLabel(),
			lblEndDate2 = new HBLabel("0"),
			lblCalculatedQOH2 = new HBLabel("100000")
			;
	
	/**
	 * One button per QOH term. Each listener delegates to a view method, so the listener wiring
	 * and the button layout stay separate.
	 */
	private HBButton 
			btnViewPurchases = new HBButton("View Purchases"),
			btnViewSkuTransfers = new HBButton("View Sku Transfers"),
			btnViewReturns = new HBButton("View Returns"),
			btnViewCustomerReturns = new HBButton("View Customer Returns"),
			btnViewDamagedItems = new HBButton("View Damaged Items"),
			btnViewWholesaled = new HBButton("View Wholesaled"),
			btnViewInventoryAdjustments = new HBButton("View Adjustments"),
			btnViewSales = new HBButton("View Sales"),
			btnViewItemsOnAccounts = new HBButton("View Items")
			;
	/**
	 * Create the dialog.
	 */
	public DialogReportItemQOH(HBUser user, HBItem item) {
		// The user passed to super is the inherited user field that every child dialog opened from
		// here receives.
		super(user);
		
		// Registers the access function ids of the three report dialogs this dialog can open,
		// alongside the dialog's own access.
		addAccesses(SystemAccess.getAccessFunctionId(DialogReportItemTransactions.class));
		addAccesses(SystemAccess.getAccessFunctionId(DialogInventoryHistory.class));
		addAccesses(SystemAccess.getAccessFunctionId(DialogReportItemPurchaseOrdersAndInvoices.class));

		setTitle("QOH Details");
		setBounds(0, 0, 959, 1000);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every child is placed by its setBounds call, so moving or resizing
		// one element means editing its coordinates by hand.
		contentPanel.setLayout(null);
		
		{
			lblBrand.setVerticalAlignment(SwingConstants.TOP);
			lblBrand.setHorizontalAlignment(SwingConstants.CENTER);
			lblBrand.setFont(new Font("Tahoma", Font.PLAIN, 28));
			lblBrand.setBounds(10, 13, 818, 40);
			contentPanel.add(lblBrand);
		}
		
		{
			lblItemSku.setBounds(10, 91, 818, 40);
			contentPanel.add(lblItemSku);
			lblItemSku.setVerticalAlignment(SwingConstants.TOP);
			lblItemSku.setHorizontalAlignment(SwingConstants.CENTER);
			lblItemSku.setFont(new Font("Tahoma", Font.PLAIN, 28));
		}
		
		{
			lblItem.setVerticalAlignment(SwingConstants.TOP);
			lblItem.setHorizontalAlignment(SwingConstants.CENTER);
			lblItem.setFont(new Font("Tahoma", Font.PLAIN, 28));
			lblItem.setBounds(10, 51, 818, 40);
			contentPanel.add(lblItem);
		}
		
		
		{
			// Start-inventory panel on the left. The "Current Inventory" panel created inside the
			// next brace block is added to contentPanel, not to this panel, so the two sit side by
			// side at the same y of 135.
			HBPanel inventoryPanel = new HBPanel("Inventory @ Start", true);
			inventoryPanel.setBounds(20, 135, 525, 247);
			contentPanel.add(inventoryPanel);
			inventoryPanel.setLayout(null);
			{
				HBPanel currentPanel = new HBPanel("Current Inventory", true);
				currentPanel.setBounds(555, 135, 379, 247);
				contentPanel.add(currentPanel);
				currentPanel.setLayout(null);
				
				
				{
					lblEndDate2.setHorizontalAlignment(SwingConstants.CENTER);
					lblEndDate2.setFontSize(25);
					lblEndDate2.setBounds(43, 61, 292, 40);
					currentPanel.add(lblEndDate2);
				}
				
				{
					HBLabel lblComputedQohAs = new HBLabel("Calculated QOH as of");
					lblComputedQohAs.setHorizontalAlignment(SwingConstants.CENTER);
					lblComputedQohAs.setFontSize(25);
					lblComputedQohAs.setBounds(43, 21, 292, 40);
					currentPanel.add(lblComputedQohAs);
				}
				{
					// Large display of the calculated QOH. refresh writes the same value here and
					// into lblCalculatedQOH in the lower breakdown.
					lblCalculatedQOH2.setHorizontalAlignment(SwingConstants.CENTER);
					lblCalculatedQOH2.setFontSize(100);
					lblCalculatedQOH2.setBounds(21, 99, 336, 124);
					lblCalculatedQOH2.setFontColorToSolvitorBAEPrimary();
					currentPanel.add(lblCalculatedQOH2);
				}
			}
			
			{
				HBLabel lblInventoryDateCaption = new HBLabel("Inventory Date:");
				lblInventoryDateCaption.setBounds(10, 21, 204, 40);
				inventoryPanel.add(lblInventoryDateCaption);
				lblInventoryDateCaption.setFontSize(25);
				lblInventoryDateCaption.setHorizontalAlignment(SwingConstants.RIGHT);
			}
			
			{
				lblStartDate.setBounds(224, 21, 292, 40);
				inventoryPanel.add(lblStartDate);
				lblStartDate.setFontSize(25);
			}
			
			{
				HBLabel inventoriedByCaption = new HBLabel("Inventoried By:");
				inventoriedByCaption.setHorizontalAlignment(SwingConstants.RIGHT);
				inventoriedByCaption.setFontSize(25);
				inventoriedByCaption.setBounds(10, 61, 204, 40);
				inventoryPanel.add(inventoriedByCaption);
			}
			
			{
				HBLabel inventoriedQohCaption = new HBLabel("Inventoried QOH:");
				inventoriedQohCaption.setHorizontalAlignment(SwingConstants.RIGHT);
				inventoriedQohCaption.setFontSize(25);
				inventoriedQohCaption.setBounds(10, 101, 204, 40);
				inventoryPanel.add(inventoriedQohCaption);
			}
			
			{
				lblInventoriedQOH.setBounds(224, 101, 360, 40);
				inventoryPanel.add(lblInventoriedQOH);
				lblInventoriedQOH.setFontSize(25);
				lblInventoriedQOH.setFontColor(Color.BLACK);
			}
			
			{
				lblInventoriedBy.setFontSize(25);
				lblInventoriedBy.setBounds(224, 61, 292, 40);
				inventoryPanel.add(lblInventoriedBy);
			}
			
			{
				// Both inventory-choice buttons change only the baseline inventory. Each one ends
				// in refresh, so every total below is recomputed from the new starting point.
				HBButton btnUseLastInventory = new HBButton("<html><center>Use Most<br>Recent<br>Inventory</html>");
				btnUseLastInventory.setBounds(20, 142, 236, 83);
				inventoryPanel.add(btnUseLastInventory);
				btnUseLastInventory.setFont(new Font("Tahoma", Font.PLAIN, 18));
				
				{
					HBButton btnChoosePreviousInventory = new HBButton("<html><center>Choose<br>Previous<br>Inventory</html>");
					btnChoosePreviousInventory.setBounds(266, 142, 236, 83);
					inventoryPanel.add(btnChoosePreviousInventory);
					btnChoosePreviousInventory.setFont(new Font("Tahoma", Font.PLAIN, 18));
					btnChoosePreviousInventory.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							useInventoryDate();
						}
					});
				}
				
				btnUseLastInventory.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						useLastInventoryDate();
					}
				});
				
				{
					// The Close button is built inside the inventory block, but it is added to
					// contentPanel and spans the bottom of the dialog. Making it the root pane's
					// default button means Enter closes the dialog.
					HBButton okButton = new HBButton("Close");
					okButton.setBounds(22, 913, 912, 47);
					contentPanel.add(okButton);
					okButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							close();
						}
					});
					okButton.setActionCommand("OK");
					getRootPane().setDefaultButton(okButton);
				}
			}
		}
		
		// The two item buttons at the top right swap the reported item. Both end in setItem(item,
		// null), so the baseline resets to the new item's latest inventory.
		HBButton btnFindItemById = new HBButton("<html><center>Find Item<br>by ID</html>");
		btnFindItemById.setBorderWidth(2);
		btnFindItemById.setBounds(838, 17, 94, 58);
		contentPanel.add(btnFindItemById);
		btnFindItemById.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		
		HBButton btnSelectItem = new HBButton("<html><center>Select<br>Item</html>");
		btnSelectItem.setBorderWidth(2);
		btnSelectItem.setBounds(838, 80, 94, 52);
		contentPanel.add(btnSelectItem);
		btnSelectItem.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		{
			// Breakdown rows use a 40-pixel pitch, from End Date at y 393 down to Calculated QOH
			// at y 830. Each row has a caption at x 10, a value at x 250 and, where one exists, a
			// view button at x 754 on the same row. For example, Total Purchased sits at y 470 and
			// its button at y 474.
			HBLabel lblTotalPurchasedCaption = new HBLabel("Total Purchased:");
			lblTotalPurchasedCaption.setBounds(10, 470, 230, 40);
			contentPanel.add(lblTotalPurchasedCaption);
			lblTotalPurchasedCaption.setFontSize(25);
			lblTotalPurchasedCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		{
			lblTotalPurchased.setBounds(250, 470, 96, 40);
			contentPanel.add(lblTotalPurchased);
			lblTotalPurchased.setFontSize(25);
		}
		
		
		{
			lblTotalReturned.setBounds(250, 590, 96, 40);
			contentPanel.add(lblTotalReturned);
			lblTotalReturned.setFontSize(25);
		}
		
		{
			HBLabel lblTotalReturnedCaption = new HBLabel("Total Returned:");
			lblTotalReturnedCaption.setBounds(10, 590, 230, 40);
			contentPanel.add(lblTotalReturnedCaption);
			lblTotalReturnedCaption.setFontSize(25);
			lblTotalReturnedCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		{
			HBLabel lblTotalWholesaledCaption = new HBLabel("Total Wholesaled:");
			lblTotalWholesaledCaption.setBounds(10, 630, 230, 40);
			contentPanel.add(lblTotalWholesaledCaption);
			lblTotalWholesaledCaption.setFontSize(25);
			lblTotalWholesaledCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		{
			HBLabel lblTotalSalesCaption = new HBLabel("Total Sales:");
			lblTotalSalesCaption.setBounds(10, 750, 230, 40);
			contentPanel.add(lblTotalSalesCaption);
			lblTotalSalesCaption.setFontSize(25);
			lblTotalSalesCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		{
			HBLabel lblCalculatedQohCaption = new HBLabel("Calculated QOH:");
			lblCalculatedQohCaption.setBounds(10, 830, 230, 40);
			contentPanel.add(lblCalculatedQohCaption);
			lblCalculatedQohCaption.setFontSize(25);
			lblCalculatedQohCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		{
			lblCalculatedQOH.setBounds(250, 830, 96, 40);
			lblCalculatedQOH.setFontColorToSolvitorBAEPrimary();
			contentPanel.add(lblCalculatedQOH);
			lblCalculatedQOH.setFontSize(25);
		}
		
		{
			lblTotalSales.setBounds(250, 750, 96, 40);
			contentPanel.add(lblTotalSales);
			lblTotalSales.setFontSize(25);
		}
		
		{
			// Temporary text only; refresh replaces it first with ERROR and then with the
			// wholesale total.
			lblTotalWholesaled.setText("00000");
			lblTotalWholesaled.setBounds(250, 630, 96, 40);
			contentPanel.add(lblTotalWholesaled);
			lblTotalWholesaled.setFontSize(25);
		}
		
		{
			HBLabel lblInventoriedQohTotalCaption = new HBLabel("Inventoried QOH:");
			lblInventoriedQohTotalCaption.setBounds(10, 430, 230, 40);
			contentPanel.add(lblInventoriedQohTotalCaption);
			lblInventoriedQohTotalCaption.setFontSize(25);
			lblInventoriedQohTotalCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		{
			lblInventoriedQOH2.setBounds(250, 430, 96, 40);
			lblInventoriedQOH2.setFontColor(Color.BLACK);
			contentPanel.add(lblInventoriedQOH2);
			lblInventoriedQOH2.setFontSize(25);
		}
		
		{
			HBLabel lblEndDateCaption = new HBLabel("End Date:");
			lblEndDateCaption.setBounds(10, 393, 230, 40);
			contentPanel.add(lblEndDateCaption);
			lblEndDateCaption.setFontSize(25);
			lblEndDateCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		{
			lblEndDate.setBounds(250, 393, 314, 40);
			contentPanel.add(lblEndDate);
			lblEndDate.setFontSize(25);
		}
		
		{
			HBLabel lblAdjustmentsCaption = new HBLabel("Total Adjustments:");
			lblAdjustmentsCaption.setBounds(10, 790, 230, 40);
			contentPanel.add(lblAdjustmentsCaption);
			lblAdjustmentsCaption.setFontSize(25);
			lblAdjustmentsCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		{
			lblInventoryAdjustments.setBounds(250, 790, 96, 40);
			contentPanel.add(lblInventoryAdjustments);
			lblInventoryAdjustments.setFontSize(25);
		}
		
		{
			HBLabel lblCustomerReturnsCaption = new HBLabel("Customer Returns:");
			lblCustomerReturnsCaption.setBounds(10, 550, 230, 40);
			contentPanel.add(lblCustomerReturnsCaption);
			lblCustomerReturnsCaption.setFontSize(25);
			lblCustomerReturnsCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		{
			lblCustomerReturnsResellable.setBounds(250, 550, 96, 40);
			contentPanel.add(lblCustomerReturnsResellable);
			lblCustomerReturnsResellable.setFontSize(25);
		}
		
		{
			HBLabel lblSkuTransfersCaption = new HBLabel("Total SKU Transfer:");
			lblSkuTransfersCaption.setBounds(10, 510, 230, 40);
			contentPanel.add(lblSkuTransfersCaption);
			lblSkuTransfersCaption.setFontSize(25);
			lblSkuTransfersCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		{
			lblTotalSKUTransfers.setBounds(250, 510, 96, 40);
			contentPanel.add(lblTotalSKUTransfers);
			lblTotalSKUTransfers.setFontSize(25);
		}
		
		{
			HBLabel lblItemsOnAccountsCaption = new HBLabel("Items on Accounts:");
			lblItemsOnAccountsCaption.setBounds(10, 710, 230, 40);
			contentPanel.add(lblItemsOnAccountsCaption);
			lblItemsOnAccountsCaption.setFontSize(25);
			lblItemsOnAccountsCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		{
			lblTotalAccountItems.setBounds(250, 710, 96, 40);
			contentPanel.add(lblTotalAccountItems);
			lblTotalAccountItems.setFontSize(25);
		}
		
		{
			HBLabel lblDamagedItemsCaption = new HBLabel("Damaged Items:");
			lblDamagedItemsCaption.setBounds(10, 670, 230, 40);
			contentPanel.add(lblDamagedItemsCaption);
			lblDamagedItemsCaption.setFontSize(25);
			lblDamagedItemsCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		{
			lblTotalDamagedItems.setBounds(250, 670, 96, 40);
			contentPanel.add(lblTotalDamagedItems);
			lblTotalDamagedItems.setFontSize(25);
		}
		
		
		{
			// The excluded-amount labels sit at x 332, to the right of the value column. This one
			// shares the Total Wholesaled row; the returns and purchases ones share the y 590 and
			// y 470 rows.
			lblWholesaledExcluded.setBounds(332, 630, 412, 40);
			contentPanel.add(lblWholesaledExcluded);
			lblWholesaledExcluded.setFontSize(16);
		}
		
		{
			// Legend for the colours that refresh gives the breakdown values. Green and red depend
			// on each value's sign and on whether its term adds to or subtracts from QOH.
			HBPanel legendPanel = new HBPanel("Legend", true);
			legendPanel.setBounds(788, 383, 146, 87);
			contentPanel.add(legendPanel);
			legendPanel.setLayout(null);
			
			{
				HBLabel lblGreen = new HBLabel("Increases QOH");
				lblGreen.setBounds(0, 17, 146, 23);
				legendPanel.add(lblGreen);
				lblGreen.setFontColorToGreen();
				lblGreen.setHorizontalAlignment(SwingConstants.CENTER);
				lblGreen.setFontSize(15);
				
			}
			
			{
				HBLabel lblRed = new HBLabel("Decreases QOH");
				lblRed.setBounds(0, 38, 146, 23);
				legendPanel.add(lblRed);
				lblRed.setFontColorToRed();
				lblRed.setHorizontalAlignment(SwingConstants.CENTER);
				lblRed.setFontSize(15);
				
			}
			
			{
				HBLabel lblYellow = new HBLabel("Excluded from QOH");
				lblYellow.setBounds(0, 59, 146, 23);
				legendPanel.add(lblYellow);
				lblYellow.setFontColorToYellow();
				lblYellow.setHorizontalAlignment(SwingConstants.CENTER);
				lblYellow.setFontSize(15);
				
			}
		}
		
		
		{
			
			btnViewPurchases.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewPurchases();
				}
			});
			
			btnViewPurchases.setFontSize(16);
			btnViewPurchases.setBorderWidth(2);
			btnViewPurchases.setBounds(754, 474, 178, 32);
			contentPanel.add(btnViewPurchases);
		}
		
		{
			btnViewSkuTransfers.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewSkuTransfers();
				}
			});
			btnViewSkuTransfers.setFontSize(16);
			btnViewSkuTransfers.setBorderWidth(2);
			btnViewSkuTransfers.setBounds(754, 514, 178, 32);
			contentPanel.add(btnViewSkuTransfers);
		}
		
		{
			btnViewReturns.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewReturns();
				}
			});
			btnViewReturns.setFontSize(16);
			btnViewReturns.setBorderWidth(2);
			btnViewReturns.setBounds(754, 594, 178, 32);
			contentPanel.add(btnViewReturns);
		}
		
		{
			btnViewCustomerReturns.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewCustomerReturns();
				}
			});
			btnViewCustomerReturns.setFontSize(16);
			btnViewCustomerReturns.setBorderWidth(2);
			btnViewCustomerReturns.setBounds(754, 554, 178, 32);
			contentPanel.add(btnViewCustomerReturns);
		}
		
		{
			btnViewDamagedItems.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewDamagedItems();
				}
			});
			btnViewDamagedItems.setFontSize(16);
			btnViewDamagedItems.setBorderWidth(2);
			btnViewDamagedItems.setBounds(754, 674, 178, 32);
			contentPanel.add(btnViewDamagedItems);
		}
		
		{
			btnViewWholesaled.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewWholesaled();
				}
			});
			btnViewWholesaled.setFontSize(16);
			btnViewWholesaled.setBorderWidth(2);
			btnViewWholesaled.setBounds(754, 634, 178, 32);
			contentPanel.add(btnViewWholesaled);
		}
		
		{
			btnViewInventoryAdjustments.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewInventoryAdjustments();
				}
			});
			btnViewInventoryAdjustments.setFontSize(16);
			btnViewInventoryAdjustments.setBorderWidth(2);
			btnViewInventoryAdjustments.setBounds(754, 794, 178, 32);
			contentPanel.add(btnViewInventoryAdjustments);
		}
		
		{
			btnViewSales.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewSales();
				}
			});
			btnViewSales.setFontSize(16);
			btnViewSales.setBorderWidth(2);
			btnViewSales.setBounds(754, 754, 178, 32);
			contentPanel.add(btnViewSales);
		}
		
		{
			btnViewItemsOnAccounts.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewItemsOnAccounts();
				}
			});
			btnViewItemsOnAccounts.setFontSize(16);
			btnViewItemsOnAccounts.setBorderWidth(2);
			btnViewItemsOnAccounts.setBounds(754, 714, 178, 32);
			contentPanel.add(btnViewItemsOnAccounts);
		}
		
		{
			lblReturnsExcluded.setText((String) null);
			lblReturnsExcluded.setFontSize(16);
			lblReturnsExcluded.setBounds(332, 590, 412, 40);
			contentPanel.add(lblReturnsExcluded);
		}
		
		{
			lblPurchasesExcluded.setText((String) null);
			lblPurchasesExcluded.setFontSize(16);
			lblPurchasesExcluded.setBounds(332, 470, 412, 40);
			contentPanel.add(lblPurchasesExcluded);
		}
		// Uses the legend's "Excluded from QOH" colour for the wholesale exclusions.
		lblWholesaledExcluded.setFontColorToYellow();
		
		btnSelectItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseItemSku();
			}
		});
		
		btnFindItemById.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findItemSkuByItemId();
			}
		});
		
		// A null inventory makes setInventory load the item's latest inventory. The item argument
		// must not be null here: setItem would then leave the item field null, and setInventory
		// would fail when it dereferences it.
		setItem(item, null);
	}
	
	protected void viewItemsOnAccounts() {
		JOptionPane.showMessageDialog(this, "Not quite ready for you yet.......");
	}

	protected void viewSales() {
		// The sales report covers exactly the window the current QOH was computed over, so its
		// lines match the Total Sales figure.
		DialogReportItemTransactions dialog = new DialogReportItemTransactions(user, qoh.getStartDate(), qoh.getEndDate(), item);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	protected void viewInventoryAdjustments() {
		// The adjustments history is opened from a fixed start date with an open end (null), so it
		// is not limited to the QOH window.
		DialogInventoryHistory dialog = new DialogInventoryHistory(user, new DateTime(2016,1,1,0,0),null, item, false);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	protected void viewWholesaled() {
		// A single-entry map is passed: the array QOH exposes for wholesale types under its key.
		// This filters the purchase-order and invoice report to that type list over the QOH date
		// window.
		HashMap<Integer, String[]> typesToSelect = new HashMap<>();
		typesToSelect.put(2, QOH.typesIncludedInQOH_WI);
		DialogReportItemPurchaseOrdersAndInvoices dialog = new DialogReportItemPurchaseOrdersAndInvoices(user, qoh.getStartDate(), qoh.getEndDate(), item, 
				typesToSelect); 
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	protected void viewDamagedItems() {
		JOptionPane.showMessageDialog(this, "Not quite ready for you yet.......");
	}

	protected void viewCustomerReturns() {
		JOptionPane.showMessageDialog(this, "Not quite ready for you yet.......");
	}

	protected void viewReturns() {
		// Same pattern as viewWholesaled, using the returns type list under its own key.
		HashMap<Integer, String[]> typesToSelect = new HashMap<>();
		typesToSelect.put(1, QOH.typesIncludedInQOH_RET);
		DialogReportItemPurchaseOrdersAndInvoices dialog = new DialogReportItemPurchaseOrdersAndInvoices(user, qoh.getStartDate(), qoh.getEndDate(), item, 
				typesToSelect); 
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	protected void viewSkuTransfers() {
		JOptionPane.showMessageDialog(this, "Not quite ready for you yet.......");
	}

	protected void viewPurchases() {
		// Same pattern again, using the purchase-order type list. The window again comes from qoh.
		HashMap<Integer, String[]> typesToSelect = new HashMap<>();
		typesToSelect.put(0, QOH.typesIncludedInQOH_PO);
		DialogReportItemPurchaseOrdersAndInvoices dialog = new DialogReportItemPurchaseOrdersAndInvoices(user, qoh.getStartDate(), qoh.getEndDate(), item, 
				typesToSelect); 
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	protected void useLastInventoryDate() {
		// Looks up the latest inventory directly and passes it on, so setInventory does not do its
		// own lookup. If the lookup finds nothing, null is passed, which also leads setInventory
		// to search for the latest inventory.
		setInventory(db.getLastInventoryEntryForItem(item.getItemId(), null));
		refresh();
	}

	protected void useInventoryDate() {
		// Opens the inventory history for this item with a fixed start date and an open end. The
		// final true differs from the false used when only viewing adjustments.
		DialogInventoryHistory dialog = new DialogInventoryHistory(user, new DateTime(2016,1,1,0,0), null, item, true);
		dialog.setLocationRelativeTo(DialogReportItemQOH.this);
		dialog.setVisible(true);
		
		// Read after setVisible returns. A null result, such as when the user closes the history
		// without choosing, leaves the current baseline and figures unchanged.
		Inventory selected = dialog.getInventory();
		if(selected != null){
			LOGGER.info(selected.getDatetime() +" Inventory Selected.");
			setInventory(selected);
			refresh();
		}
	}


	protected void findItemSkuByItemId() {
		// showInputDialog returns null when the user cancels, and the method then does nothing.
		String input = JOptionPane.showInputDialog(this, "What is the ID?");
		if (input != null) {
			try {
				// Input is trimmed before parsing, so " 42 " looks up id 42; an empty or
				// non-numeric entry reaches the catch block. The local item shadows the field;
				// only setItem assigns the field.
				HBItem item = db.itemGetFromId(Integer.parseInt(input.trim()));
				if (item != null) {
					setItem(item, null);
				} else {
					JOptionPane.showMessageDialog(this, "No item was located.");
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "ID must be a number");
			}
		}
	}


	protected void chooseItemSku() {
		DialogFindItem dialog = new DialogFindItem(user, 1, null, 0);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// The chosen item is read once the find dialog's setVisible has returned. A null result
		// leaves the current item and figures as they are.
		HBItem item = dialog.getItem();
		if (item != null) {
			setItem(item, null);
		}
	}




	private void setItem(HBItem itemParam, Inventory inventoryParam) {
		// With a null item the current item is kept, but the inventory is still reset from
		// inventoryParam and the figures are recomputed.
		if (null != itemParam) {
			item = itemParam;
			// The brand name comes from the cached brand metadata, keyed by the item's brand id.
			lblBrand.setText(SMoKEMetaData.getBrands().get(itemParam.getBrandId()).getName());
			lblItem.setText(item.getItemName());
			// The SKU line is cleared, because the report is per item.
			lblItemSku.setText("");
			setTitle("Transactions For " + item.getItemName() + " [Item Id: " + item.getItemId() + "]");
		}
		
		setInventory(inventoryParam);
		refresh();
	}
	
	private void setInventory(Inventory inventoryParam) {
		// A null argument means "use the latest inventory for this item". If the item has none,
		// the field stays null and the UNKNOWN branch below runs.
		if(inventoryParam == null){
			inventory = db.getLastInventoryEntryForItem(item.getId(), null);
		}else{
			inventory = inventoryParam;
		}
		
		// With no baseline, all three inventory fields show UNKNOWN in red, so a missing count is
		// not mistaken for a count of zero.
		if (null == inventory) {
			lblStartDate.setFontColorToRed();
			lblInventoriedQOH.setFontColorToRed();
			lblInventoriedBy.setFontColorToRed();
			lblStartDate.setText("UNKNOWN");
			lblInventoriedQOH.setText("UNKNOWN");
			lblInventoriedBy.setText("UNKNOWN");
		} else {
			lblStartDate.setFontColorToDefault();
			lblInventoriedQOH.setFontColor(Color.BLACK);
			lblInventoriedBy.setFontColorToDefault();
			lblStartDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(inventory.getDatetime().getMillis()));
			lblInventoriedBy.setText(SMoKEMetaData.getUserById(inventory.getEmpId()).toString());
			// An inventory may not include this item. The date and the user are still shown, but
			// only the counted quantity becomes UNKNOWN.
			InventoryEntry entry = inventory.getInventoryEntryForItem(item.getId());
			if (entry != null) {
				lblInventoriedQOH.setText(String.valueOf(entry.getActualItemCount()));
			} else {
				lblInventoriedQOH.setFontColorToRed();
				lblInventoriedQOH.setText("UNKNOWN");
			}
		}
	}

	private void refresh() {
		// The wait cursor covers the QOH computation, which runs on the calling thread and so
		// holds up the dialog until it finishes.
		Utils.setWaitCursor(this);
		// Labels are grouped by how their term affects QOH, so the colouring loops at the end can
		// read a positive value as good or bad accordingly.
		ArrayList<HBLabel> increasingFields = new ArrayList<>();
		ArrayList<HBLabel> decreasingFields = new ArrayList<>();
		increasingFields.add(lblTotalPurchased);
		increasingFields.add(lblTotalSKUTransfers);
		increasingFields.add(lblCustomerReturnsResellable);
		increasingFields.add(lblInventoryAdjustments);
		decreasingFields.add(lblTotalReturned);
		decreasingFields.add(lblTotalWholesaled);
		decreasingFields.add(lblTotalSales);
		decreasingFields.add(lblTotalAccountItems);
		decreasingFields.add(lblTotalDamagedItems);
		
		// Logs the formula the breakdown follows, so debug logs can be matched against the
		// displayed terms.
		LOGGER.debug("qoh = inventoryAdjustments + lastInventory + purchases - sales - wholesaleOrders - orderReturns + customerReturnResellable + skuTransfers - accountItems - badItems");
		
		for(HBLabel l : decreasingFields){
			l.setText("0");
		}
		
		for(HBLabel l : increasingFields){
			l.setText("0");
		}
		
		// Every value is set to ERROR before the QOH is built. If that computation fails, the
		// labels then show ERROR instead of the previous item's numbers.
		lblInventoriedQOH2.setText("ERROR");
		lblTotalPurchased.setText("ERROR");
		lblTotalSales.setText("ERROR");
		lblTotalReturned.setText("ERROR");
		lblTotalWholesaled.setText("ERROR");
		lblPurchasesExcluded.setText("ERROR");
		lblReturnsExcluded.setText("ERROR");
		lblWholesaledExcluded.setText("ERROR");
		lblCustomerReturnsResellable.setText("ERROR");
		lblTotalAccountItems.setText("ERROR");
		lblTotalSKUTransfers.setText("ERROR");
		lblTotalDamagedItems.setText("ERROR");
		lblInventoryAdjustments.setText("ERROR");
		lblCalculatedQOH.setText("ERROR");
		
		
		// A new QOH is built on every refresh from the item id and the current inventory field;
		// nothing is carried over from the previous qoh.
		qoh = new QOH(item.getItemId(), inventory, null,true);
		
		LOGGER.debug("qoh = inventoryAdjustments + lastInventory + purchases - sales - wholesaleOrders - orderReturns + customerReturnResellable + skuTransfers - accountItems - badItems");
		
		// The total-area inventoried figure comes from the QOH result, while the inventory panel's
		// figure comes from the inventory entry in setInventory.
		lblInventoriedQOH2.setText(String.valueOf(qoh.getLastKnownQOH()));
		lblTotalPurchased.setText(String.valueOf(qoh.getPurchases()));
		lblTotalSales.setText(String.valueOf(qoh.getSales()));
		lblTotalReturned.setText(String.valueOf(qoh.getOrderReturns()));
		lblTotalWholesaled.setText(String.valueOf(qoh.getWholesaleOrders()));
		// Exclusion labels use the two-argument setText, with the excluded amounts QOH reports for
		// purchases, returns and wholesale orders.
		lblPurchasesExcluded.setText(null, qoh.getPurchasesExcluded());
		lblReturnsExcluded.setText(null, qoh.getReturnsExcluded());
		lblWholesaledExcluded.setText(null, qoh.getWholesaleOrdersExcluded());
		
		lblCustomerReturnsResellable.setText(String.valueOf(qoh.getCustomerReturnResellable()));
		lblTotalAccountItems.setText(String.valueOf(qoh.getAccountItems()));
		lblTotalSKUTransfers.setText(String.valueOf(qoh.getSkuTransfers()));
		lblTotalDamagedItems.setText(String.valueOf(qoh.getDamagedItems()));
		lblInventoryAdjustments.setText(String.valueOf(qoh.getManualAdjustments()));
		lblCalculatedQOH.setText(String.valueOf(qoh.getQOH()));
		
		// The start date written here is later overwritten by setInventory below. That call shows
		// the inventory's own date, or UNKNOWN when there is no inventory.
		lblStartDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(qoh.getStartDate().getMillis()));
		LOGGER.info("QOH Start Date = " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(qoh.getStartDate().getMillis()));
		lblEndDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(qoh.getEndDate().getMillis()));
		LOGGER.info("QOH End Date = " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(qoh.getEndDate().getMillis()));
		
		lblEndDate2.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(qoh.getEndDate().getMillis()));
		lblCalculatedQOH2.setText(String.valueOf(qoh.getQOH()));
		
		// Re-syncs the inventory panel with whichever inventory QOH actually used. If QOH returns
		// null, setInventory falls back to the item's latest inventory for the panel, but the
		// figures above are not recomputed.
		setInventory(qoh.getInventory());
		
		// Integer.parseInt requires every grouped label to hold a plain integer, which is the case
		// when all the getters above succeeded. For additive terms, zero is grey, a positive value
		// is green and a negative one is red; for example, purchases of 12 show green.
		for(HBLabel l : increasingFields){
			int value = Integer.parseInt(l.getText());    
		    if(value == 0){
		    	l.setFontColor(Color.GRAY);
		    }else if(value > 0){
		    	l.setFontColorToGreen();
		    }else{
		    	l.setFontColorToRed();
		    }
		}
		
		// Subtractive terms use the opposite colours: sales of 5 reduce QOH and show red, while a
		// negative sales total of -2 adds stock and shows green.
		for(HBLabel l : decreasingFields){
			int value = Integer.parseInt(l.getText());    
		    if(value == 0){
		    	l.setFontColor(Color.GRAY);
		    }else if(value > 0){
		    	l.setFontColorToRed();
		    }else{
		    	l.setFontColorToGreen();
		    }
		}
		
		
		Utils.setDefaultCursor(this);
	}

	/**
	 * The changed date and the id are ignored. The breakdown is simply recomputed from the current
	 * item and inventory, and QOH works out its own window.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		refresh();
		
	}

	/**
	 * The table callbacks have empty bodies, so table selection, clicks and drag-and-drop events
	 * have no effect on this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}
}
