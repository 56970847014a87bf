/*
 * A dialog that shows the sales transactions of one item over a date range, optionally limited to
 * one customer account, and estimates the item's stock from an inventory count. The constructor
 * builds a fixed-position layout, picks a default range, and calls setItem, which leads to search
 * and then to updateTransactions. search works out the start date and the stock at that start,
 * fills the "up until start" panel, and passes that stock on. updateTransactions then loads the
 * transactions, fills the table and counters, and computes the expected stock at the end. The date
 * panels, Refresh, item and customer changes, and both inventory buttons all lead back to search,
 * which reads the shared item and account fields, so those must be set before it runs.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.ordering.OrderDetailsWithDetailedInformation;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryHistory;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * The purpose of this class is both see transactions for a specific base SKU and also get an
 * estimate of what the inventory should be for a specific item that was sold recently.
 */
public class DialogTransactionsForItem extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable
{
	private static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 6677016178847164984L;

	private int widthJustTransaction = 798;

	/**
	 * Item whose transactions are shown. setItem replaces it, and search and updateTransactions
	 * read its item id, so it has to be non-null before any search runs.
	 */
	private HBItem item = null;
	/**
	 * Local database access, fetched once when the dialog is created and used for every inventory,
	 * transaction and count query in this dialog.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Uses absolute positioning (setLayout(null) below), so every child component carries
	 * hard-coded bounds, and moving one means adjusting its neighbours by hand.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Filled by updateTransactions with the first transaction item of each loaded transaction. It
	 * is cleared before each reload, so rows never pile up across searches.
	 */
	private HBTable tableTransactions;
	/**
	 * Built from the order-detail table metadata, with this dialog registered as its table
	 * callback.
	 */
	private HBTable tableOrdersWholesaleReturn;
	/**
	 * The transaction and item counters under the transaction table are rewritten after each
	 * successful load, with these captions as their prefixes.
	 */
	private HBLabel lblTransactionCount = new HBLabel("Transaction Count: ");
	private HBLabel lblItemCount = new HBLabel("Item Count: ");
	private HBLabel lblItem = new HBLabel("Item");
	private HBLabel lblBrand = new HBLabel("Brand");
	private HBLabel lblItemSku = new HBLabel("Item Sku");
	/**
	 * Value labels of the "Start Date to End Date Details" panel; updateTransactions fills them.
	 */
	private HBLabel lblTotalPurchased = new HBLabel("");
	private HBLabel lblTotalReturned = new HBLabel("");
	private HBLabel lblTotalWholesaled = new HBLabel("");

	private HBLabel lblTotalSales = new HBLabel("");
	private HBLabel lblTotalExpectedItems = new HBLabel("");

	/**
	 * Value labels of the small "Last Known Inventory" panel, which show the date and counted
	 * quantity of the inventory that search used.
	 */
	private HBLabel lblLastKnownInventory = new HBLabel("Inventory: ");
	private HBLabel lblLastInventoryDate = new HBLabel("");
	/**
	 * Value labels of the "Last Inventory Up Until Start Date Details" panel. search fills them
	 * with the movement between the inventory count and the start date, or with zeros when the
	 * inventory sits at or after the start.
	 */
	private HBLabel lblLastKnownInventoryLastKnowStartingInventory = new HBLabel("");
	private HBLabel lblLastKnownInventoryLastKnowStartingAccountItems = new HBLabel("");
	private HBLabel lblLastKnownInventorySKUTransfers = new HBLabel("");
	private HBLabel lblLastKnownInventoryLastKnowStartingDamagedItems = new HBLabel("");
	private HBLabel lblLastKnownInventoryLastKnowStartingSales = new HBLabel("");
	private HBLabel lblLastKnownInventoryWholesaled = new HBLabel("");
	private HBLabel lblLastKnownInventoryReturned = new HBLabel("");
	private HBLabel lblLastKnownInventoryPurchased = new HBLabel("");
	private HBLabel lblLastKnownInventory2 = new HBLabel("");

	/**
	 * Start stock and range bounds shown in the start-to-end panel. updateTransactions clears them
	 * first, then refills them only when an inventory entry for the item exists.
	 */
	private HBLabel lblStartingInventory = new HBLabel("");
	private HBLabel lblStartDate = new HBLabel("");
	private HBLabel lblEndDate = new HBLabel("");

	private HBLabel lblUpUntilDate = new HBLabel("");
	private HBLabel lblLastInventoryDate2 = new HBLabel("");
	private HBLabel lblLastKnownInventoryInventoryAdjustments = new HBLabel("");
	private HBLabel lblInventoryAdjustments = new HBLabel("");
	private HBLabel lblLastKnownInventoryCustomerReturnsResellable = new HBLabel("");
	private HBLabel lblCustomerReturnsResellable = new HBLabel("");
	private HBLabel lblTotalSKUTransfers = new HBLabel("");
	private HBLabel lblTotalAccountItems = new HBLabel("");
	private HBLabel lblTotalDamagedItems = new HBLabel("");

	/**
	 * Pending wholesale counts are shown in red when non-zero, because they are left out of the
	 * expected-stock sum.
	 */
	private HBLabel lblTotalWholesaledPending = new HBLabel("");
	private HBLabel lblLastKnownInventoryPendingWholesale = new HBLabel("");

	private String company = null;
	private int companyInvoiceId = -1;
	private int id = -1;
	private String type = null;
	private DateTime date = null;
	private int itemsPerUnit = -1;
	private int quantity = -1;
	/**
	 * Date pickers that hold the range. Both call back into datesWereChanged, and search rereads
	 * them whenever no inventory is passed in.
	 */
	private PanelDateComponent startPanel = null;
	private PanelDateComponent endPanel = null;

	/**
	 * Customer filter; null means transactions from all customers. It also decides whether a long
	 * date range asks for confirmation first.
	 */
	private HBAccount account;
	/**
	 * Read-only display of the selected account. Only the filter and clear buttons change it.
	 */
	private JTextField txtCustomer;

	/**
	 * Create the dialog.
	 * 
	 * @param user
	 * @param start
	 * @param end
	 * @param account
	 * @param item 
	 */
	public DialogTransactionsForItem(HBUser user, DateTime start, DateTime end, HBAccount account, HBItem item)
	{
		// Resolve a default range before building the UI, so the date panels start with concrete
		// dates.
		super(user);
		this.item = item;
		this.account = account;
		// Holds the latest inventory found for a null start; it is handed to setItem at the end,
		// so the first search starts exactly at that inventory.
		Inventory i = null;

		// Without a given start, the range begins just before the item's most recent inventory.
		// Without any inventory, it begins three months before the reporting day.
		if (start == null)
		{
			i = db.getLastInventoryEntryForItem(item.getId(), null);
			if (i != null)
			{
				// One millisecond before the inventory, so the start panel shows a moment that
				// still precedes the count.
				start = i.getDatetime().minus(1L);
			}
			else
			{
				// default to 3 months
				start = SmokeUtils.getDayForReporting().minusMonths(3);
			}
		}
		// An open end means "up to now".
		if (end == null)
		{
			end = new DateTime();
		}

		// Fixed 1900x1000 size that matches the absolute bounds used below.
		setBounds(0, 0, 1900, 1000);

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		contentPanel.setLayout(null);

		JScrollPane scrollPane2 = new JScrollPane();
		scrollPane2.setBounds(10, 275, 924, 593);
		contentPanel.add(scrollPane2);

		// The transaction table reports selections and clicks to this dialog through
		// CallbackHBTable; the handlers at the bottom do nothing.
		HBTableMetaData data = TransactionItem.getMetaData(user, this, TransactionItem.MDI_BASIC);

		tableTransactions = new HBTable(data);
		scrollPane2.setViewportView(tableTransactions);

		lblBrand.setVerticalAlignment(SwingConstants.TOP);
		lblBrand.setHorizontalAlignment(SwingConstants.CENTER);
		lblBrand.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblBrand.setBounds(10, 13, 793, 40);
		contentPanel.add(lblBrand);

		lblItemSku.setBounds(10, 91, 793, 40);
		contentPanel.add(lblItemSku);
		lblItemSku.setVerticalAlignment(SwingConstants.TOP);
		lblItemSku.setHorizontalAlignment(SwingConstants.CENTER);
		lblItemSku.setFont(new Font("Tahoma", Font.PLAIN, 28));

		lblItem.setVerticalAlignment(SwingConstants.TOP);
		lblItem.setHorizontalAlignment(SwingConstants.CENTER);
		lblItem.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblItem.setBounds(10, 56, 793, 40);
		contentPanel.add(lblItem);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(944, 329, 934, 539);
		contentPanel.add(scrollPane);

		// Built with this dialog as the callback source as well, using the basic order-detail
		// column set.
		tableOrdersWholesaleReturn = new HBTable(OrderDetailsWithDetailedInformation.getTableMetaData(user, this, OrderDetailsWithDetailedInformation.MDI_BASIC));
		scrollPane.setViewportView(tableOrdersWholesaleReturn);

		// Panel 1 shows the date and counted quantity of the inventory that search used.
		HBPanel panel_1 = new HBPanel("Last Known Inventory", true);
		panel_1.setBounds(944, 13, 199, 69);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);

		lblLastInventoryDate.setHorizontalAlignment(SwingConstants.CENTER);
		lblLastInventoryDate.setBounds(10, 22, 179, 16);
		panel_1.add(lblLastInventoryDate);
		lblLastKnownInventory.setHorizontalAlignment(SwingConstants.CENTER);
		lblLastKnownInventory.setBounds(10, 43, 179, 16);
		panel_1.add(lblLastKnownInventory);

		// Panel 2 breaks down how the stock moved from the inventory count up to the start date.
		// Its bottom line, "Inventory at Start", is the value passed on to updateTransactions.
		HBPanel panel_2 = new HBPanel("Last Inventory Up Until Start Date Details", true);
		panel_2.setLayout(null);
		panel_2.setBounds(1153, 13, 350, 308);
		contentPanel.add(panel_2);

		lblLastKnownInventory2.setBounds(170, 60, 55, 16);
		panel_2.add(lblLastKnownInventory2);

		HBLabel lblLastKnowInv = new HBLabel("Last Known Inv:");
		lblLastKnowInv.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLastKnowInv.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblLastKnowInv.setBounds(20, 60, 137, 16);
		panel_2.add(lblLastKnowInv);

		HBLabel label = new HBLabel("Total Purchased:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFont(new Font("Tahoma", Font.BOLD, 13));
		label.setBounds(10, 80, 148, 16);
		panel_2.add(label);

		HBLabel label_2 = new HBLabel("Total Returned:");
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_2.setBounds(10, 100, 148, 16);
		panel_2.add(label_2);

		HBLabel label_4 = new HBLabel("Total Wholesaled:");
		label_4.setHorizontalAlignment(SwingConstants.RIGHT);
		label_4.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_4.setBounds(10, 120, 148, 16);
		panel_2.add(label_4);

		HBLabel label_5 = new HBLabel("Total Sales:");
		label_5.setHorizontalAlignment(SwingConstants.RIGHT);
		label_5.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_5.setBounds(11, 241, 148, 16);
		panel_2.add(label_5);

		HBLabel lblExpectedInventoryLi = new HBLabel("Inventory at Start:");
		lblExpectedInventoryLi.setHorizontalAlignment(SwingConstants.RIGHT);
		lblExpectedInventoryLi.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblExpectedInventoryLi.setBounds(11, 281, 148, 16);
		panel_2.add(lblExpectedInventoryLi);

		lblLastKnownInventoryLastKnowStartingInventory.setBounds(170, 281, 56, 16);
		panel_2.add(lblLastKnownInventoryLastKnowStartingInventory);

		lblLastKnownInventoryLastKnowStartingSales.setBounds(170, 241, 56, 16);
		panel_2.add(lblLastKnownInventoryLastKnowStartingSales);

		lblLastKnownInventoryWholesaled.setBounds(170, 120, 56, 16);
		panel_2.add(lblLastKnownInventoryWholesaled);

		lblLastKnownInventoryReturned.setBounds(170, 100, 56, 16);
		panel_2.add(lblLastKnownInventoryReturned);

		lblLastKnownInventoryPurchased.setBounds(170, 80, 56, 16);
		panel_2.add(lblLastKnownInventoryPurchased);

		lblUpUntilDate.setBounds(170, 40, 172, 16);
		panel_2.add(lblUpUntilDate);

		HBLabel lblUpUntilDate_1 = new HBLabel("Up Until Date:");
		lblUpUntilDate_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUpUntilDate_1.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblUpUntilDate_1.setBounds(23, 40, 134, 16);
		panel_2.add(lblUpUntilDate_1);

		HBLabel lblLastInventoryDate_1 = new HBLabel("Last Inventory Date:");
		lblLastInventoryDate_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLastInventoryDate_1.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblLastInventoryDate_1.setBounds(13, 20, 144, 16);
		panel_2.add(lblLastInventoryDate_1);

		lblLastInventoryDate2.setBounds(170, 20, 172, 16);
		panel_2.add(lblLastInventoryDate2);

		HBLabel lblTotalInventoryAdjustments = new HBLabel("Total Adjustments:");
		lblTotalInventoryAdjustments.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalInventoryAdjustments.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblTotalInventoryAdjustments.setBounds(11, 221, 148, 16);
		panel_2.add(lblTotalInventoryAdjustments);

		lblLastKnownInventoryInventoryAdjustments.setBounds(170, 221, 56, 16);
		panel_2.add(lblLastKnownInventoryInventoryAdjustments);

		HBLabel label_13 = new HBLabel("Customer Returns:");
		label_13.setHorizontalAlignment(SwingConstants.RIGHT);
		label_13.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_13.setBounds(10, 201, 148, 16);
		panel_2.add(label_13);

		lblLastKnownInventoryCustomerReturnsResellable.setBounds(170, 201, 56, 16);
		panel_2.add(lblLastKnownInventoryCustomerReturnsResellable);

		lblLastKnownInventorySKUTransfers.setBounds(170, 161, 56, 16);
		panel_2.add(lblLastKnownInventorySKUTransfers);

		HBLabel lblSaleSkuTransfer = new HBLabel("Total SKU Transfer:");
		lblSaleSkuTransfer.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSaleSkuTransfer.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblSaleSkuTransfer.setBounds(10, 161, 148, 16);
		panel_2.add(lblSaleSkuTransfer);

		HBLabel label_9 = new HBLabel("Items on Accounts:");
		label_9.setHorizontalAlignment(SwingConstants.RIGHT);
		label_9.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_9.setBounds(11, 261, 147, 16);
		panel_2.add(label_9);

		lblLastKnownInventoryLastKnowStartingAccountItems.setBounds(170, 261, 56, 16);
		panel_2.add(lblLastKnownInventoryLastKnowStartingAccountItems);

		lblLastKnownInventoryLastKnowStartingDamagedItems.setBounds(170, 181, 56, 16);
		panel_2.add(lblLastKnownInventoryLastKnowStartingDamagedItems);

		HBLabel label_10 = new HBLabel("Damaged Items:");
		label_10.setHorizontalAlignment(SwingConstants.RIGHT);
		label_10.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_10.setBounds(10, 181, 148, 16);
		panel_2.add(label_10);

		HBLabel label_11 = new HBLabel("Pending Wholesaled:");
		label_11.setHorizontalAlignment(SwingConstants.RIGHT);
		label_11.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_11.setBounds(10, 141, 148, 16);
		panel_2.add(label_11);

		lblLastKnownInventoryPendingWholesale.setBounds(169, 141, 173, 16);
		panel_2.add(lblLastKnownInventoryPendingWholesale);
		// Set red at build time; search resets it to the default color each time it fills the
		// panel.
		lblLastKnownInventoryPendingWholesale.setFontColor(Constants.RED);

		// Panel 3 repeats the same categories for the selected range and ends with the expected
		// "Inventory At End".
		HBPanel panel_3 = new HBPanel("Start Date to End Date Details", true);
		panel_3.setLayout(null);
		panel_3.setBounds(1513, 13, 350, 305);
		contentPanel.add(panel_3);

		// This local caption label has the same name as a field. From here on, "this." is required
		// to reach the value-label fields; a plain name refers to the caption.
		HBLabel lblTotalPurchased = new HBLabel("Total Purchased:");
		lblTotalPurchased.setBounds(9, 80, 148, 16);
		panel_3.add(lblTotalPurchased);
		lblTotalPurchased.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalPurchased.setFont(new Font("Tahoma", Font.BOLD, 13));

		this.lblTotalPurchased.setBounds(169, 80, 56, 16);
		panel_3.add(this.lblTotalPurchased);

		this.lblTotalReturned.setBounds(169, 100, 56, 16);
		panel_3.add(this.lblTotalReturned);

		HBLabel lblTotalReturned = new HBLabel("Total Returned:");
		lblTotalReturned.setBounds(9, 100, 148, 16);
		panel_3.add(lblTotalReturned);
		lblTotalReturned.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalReturned.setFont(new Font("Tahoma", Font.BOLD, 13));

		HBLabel lblTotalWholesaled = new HBLabel("Total Wholesaled:");
		lblTotalWholesaled.setBounds(9, 120, 148, 16);
		panel_3.add(lblTotalWholesaled);
		lblTotalWholesaled.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalWholesaled.setFont(new Font("Tahoma", Font.BOLD, 13));

		HBLabel lblTotalSales = new HBLabel("Total Sales:");
		lblTotalSales.setBounds(9, 238, 148, 16);
		panel_3.add(lblTotalSales);
		lblTotalSales.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalSales.setFont(new Font("Tahoma", Font.BOLD, 13));

		HBLabel lblGeneratedInventory = new HBLabel("Inventory At End:");
		lblGeneratedInventory.setBounds(9, 278, 148, 16);
		panel_3.add(lblGeneratedInventory);
		lblGeneratedInventory.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGeneratedInventory.setFont(new Font("Tahoma", Font.BOLD, 13));

		this.lblTotalExpectedItems.setBounds(169, 278, 56, 16);
		panel_3.add(this.lblTotalExpectedItems);

		this.lblTotalSales.setBounds(169, 238, 56, 16);
		panel_3.add(this.lblTotalSales);

		this.lblTotalWholesaled.setBounds(169, 120, 56, 16);
		panel_3.add(this.lblTotalWholesaled);

		HBLabel lblLastKnowInv_1 = new HBLabel("Inventory at Start:");
		lblLastKnowInv_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLastKnowInv_1.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblLastKnowInv_1.setBounds(9, 60, 148, 16);
		panel_3.add(lblLastKnowInv_1);

		this.lblStartingInventory.setBounds(169, 60, 56, 16);
		panel_3.add(this.lblStartingInventory);

		HBLabel lblStartDate_1 = new HBLabel("Start Date:");
		lblStartDate_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStartDate_1.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblStartDate_1.setBounds(23, 20, 134, 16);
		panel_3.add(lblStartDate_1);

		this.lblStartDate.setBounds(169, 20, 172, 16);
		panel_3.add(this.lblStartDate);

		HBLabel lblEndDate_1 = new HBLabel("End Date:");
		lblEndDate_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblEndDate_1.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblEndDate_1.setBounds(23, 40, 134, 16);
		panel_3.add(lblEndDate_1);

		this.lblEndDate.setBounds(169, 40, 172, 16);
		panel_3.add(this.lblEndDate);

		HBLabel label_3 = new HBLabel("Total Adjustments:");
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_3.setBounds(9, 218, 148, 16);
		panel_3.add(label_3);

		lblInventoryAdjustments.setBounds(169, 218, 56, 16);
		panel_3.add(lblInventoryAdjustments);

		HBLabel label_6 = new HBLabel("Customer Returns:");
		label_6.setHorizontalAlignment(SwingConstants.RIGHT);
		label_6.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_6.setBounds(9, 198, 148, 16);
		panel_3.add(label_6);

		lblCustomerReturnsResellable.setBounds(169, 198, 56, 16);
		panel_3.add(lblCustomerReturnsResellable);

		HBLabel label_7 = new HBLabel("Total SKU Transfer:");
		label_7.setHorizontalAlignment(SwingConstants.RIGHT);
		label_7.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_7.setBounds(9, 161, 148, 16);
		panel_3.add(label_7);

		lblTotalSKUTransfers.setBounds(169, 158, 56, 16);
		panel_3.add(lblTotalSKUTransfers);

		HBLabel label_8 = new HBLabel("Items on Accounts:");
		label_8.setHorizontalAlignment(SwingConstants.RIGHT);
		label_8.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_8.setBounds(9, 258, 147, 16);
		panel_3.add(label_8);

		lblTotalAccountItems.setBounds(169, 258, 56, 16);
		panel_3.add(lblTotalAccountItems);

		HBLabel label_9_1 = new HBLabel("Damaged Items:");
		label_9_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_9_1.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_9_1.setBounds(9, 178, 148, 16);
		panel_3.add(label_9_1);

		lblTotalDamagedItems.setBounds(169, 178, 56, 16);
		panel_3.add(lblTotalDamagedItems);

		HBLabel label_10_1 = new HBLabel("Pending Wholesaled:");
		label_10_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_10_1.setFont(new Font("Tahoma", Font.BOLD, 13));
		label_10_1.setBounds(9, 141, 148, 16);
		panel_3.add(label_10_1);

		lblTotalWholesaledPending.setBounds(168, 141, 173, 16);
		lblTotalWholesaledPending.setFontColor(Constants.RED);
		panel_3.add(lblTotalWholesaledPending);

		// Both counters sit under the transaction table, right-aligned to its right edge.
		lblTransactionCount.setBounds(764, 879, 170, 14);
		contentPanel.add(lblTransactionCount);
		lblTransactionCount.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblTransactionCount.setHorizontalAlignment(SwingConstants.RIGHT);

		lblItemCount.setBounds(764, 896, 170, 14);
		contentPanel.add(lblItemCount);
		lblItemCount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemCount.setFont(new Font("Tahoma", Font.BOLD, 11));
		{
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(1719, 879, 159, 80);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0)
				{
					close();
				}
			});
			okButton.setActionCommand("OK");
			// Default button, so pressing Enter in the dialog closes it.
			getRootPane().setDefaultButton(okButton);
		}

		// Lets the user pick any past inventory of the item as the start point; see
		// useInventoryDate.
		HBButton btnuseSpecificInventoryas = new HBButton("<html><center>Use Specific<br>Inventory<br>As Start Date</html>");
		btnuseSpecificInventoryas.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnuseSpecificInventoryas.setBounds(944, 187, 199, 83);
		contentPanel.add(btnuseSpecificInventoryas);

		// Jumps the start to the item's most recent inventory; see useLastInventoryDate.
		HBButton btnuseLastinventoryasStart = new HBButton("<html><center>Use Last<br>Inventory<br>As Start Date</html>");
		btnuseLastinventoryasStart.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnuseLastinventoryasStart.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				useLastInventoryDate();
			}
		});
		btnuseLastinventoryasStart.setBounds(944, 93, 199, 83);
		contentPanel.add(btnuseLastinventoryasStart);

		HBButton searchButton = new HBButton("Refresh");
		searchButton.setBounds(806, 152, 128, 108);
		contentPanel.add(searchButton);
		searchButton.setFont(new Font("Tahoma", Font.PLAIN, 18));

		HBButton btnfindCigarbyId = new HBButton("<html><center>Find Item<br>by ID</html>");
		btnfindCigarbyId.setBounds(806, 17, 128, 57);
		contentPanel.add(btnfindCigarbyId);
		btnfindCigarbyId.setFont(new Font("Tahoma", Font.PLAIN, 18));

		HBButton btnselectcigar = new HBButton("<html><center>Select<br>Item</html>");
		btnselectcigar.setBounds(806, 85, 128, 57);
		contentPanel.add(btnselectcigar);
		btnselectcigar.setFont(new Font("Tahoma", Font.PLAIN, 18));

		// Date panels register this dialog as their callback, so editing either date reruns
		// search(null).
		startPanel = new PanelDateComponent("Start", start, true, false, false);
		startPanel.setBounds(10, 145, 344, 57);
		contentPanel.add(startPanel);
		startPanel.setCallback(this);
		
		endPanel = new PanelDateComponent("End", end, true, false, false);
		endPanel.setBounds(10, 206, 344, 64);
		contentPanel.add(endPanel);
		endPanel.setCallback(this);

		HBPanel panel = new HBPanel("Filter by Customer", true);
		panel.setBounds(360, 145, 436, 117);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		txtCustomer = new JTextField();
		txtCustomer.setHorizontalAlignment(SwingConstants.CENTER);
		txtCustomer.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 20));
		// Not editable: the account changes only through the filter and clear buttons, which also
		// rerun the search.
		txtCustomer.setEditable(false);
		txtCustomer.setColumns(10);
		txtCustomer.setBounds(12, 19, 412, 30);
		panel.add(txtCustomer);

		// Shows a preset account passed to the constructor, which then filters the first search.
		if (null != this.account)
		{
			txtCustomer.setText(account.toString());
		}
		
		HBButton btnFilterByCustomer = new HBButton("<html><center>Filter by<br>Customer\r\n\r\n</html>");
		btnFilterByCustomer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				filterByPhone();
			}
		});
		btnFilterByCustomer.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnFilterByCustomer.setBounds(12, 54, 201, 50);
		panel.add(btnFilterByCustomer);
		
		HBButton btnClearCustomer = new HBButton("<html><center>Clear<br>Customer\r\n</html>");
		btnClearCustomer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clearCustomer();
			}
		});
		btnClearCustomer.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnClearCustomer.setBounds(223, 54, 201, 50);
		panel.add(btnClearCustomer);

		// The item pickers, Refresh and the inventory button are wired here, after all components
		// exist. Each ends in search, directly or through setItem.
		btnselectcigar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				chooseItemSku();
			}
		});

		btnfindCigarbyId.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				findItemSkuByItemId();
			}
		});

		searchButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// A null inventory makes search take the start from the start panel and look up
				// the inventory before it.
				search(null);
			}
		});

		btnuseSpecificInventoryas.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				useInventoryDate();
			}
		});
		// Runs the first search; it must come last, after every label and panel it fills has been
		// created.
		setItem(item, i);
	}

	/**
	 * Drops the customer filter and reloads for all customers; a range over 90 days will prompt
	 * again.
	 */
	protected void clearCustomer()
	{
		account = null;
		txtCustomer.setText("");
		search(null);
	}

	/**
	 * Asks for an account through the shared account finder. On a hit, it sets the filter and
	 * reloads; on null, it only shows a message and keeps the current filter.
	 */
	protected void filterByPhone()
	{
		
		HBAccount a = MiscFunctions.accountFinderSelect(user);
		if (a != null)
		{
			account = a;
			txtCustomer.setText(account.toString());
			search(null);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Could not locate account.");
		}
	}

	/**
	 * Moves the start to the most recent inventory of the current item and searches from exactly
	 * that moment. Because search is handed the inventory, it uses its count directly as the start
	 * stock, and the "up until" figures become zero.
	 */
	protected void useLastInventoryDate()
	{
		// A null cut-off date asks for the latest inventory regardless of date. If none exists,
		// nothing changes.
		Inventory i = db.getLastInventoryEntryForItem(item.getItemId(), null);
		if (i != null)
		{
			DateTime iStart = i.getDatetime();
			startPanel.setDate(iStart);
			search(i);
		}
	}

	/**
	 * Opens the item's inventory history from 2016-01-01 onward and reads the chosen inventory
	 * once setVisible returns. Null means none was chosen, and the current results stay as they
	 * are.
	 */
	protected void useInventoryDate()
	{
		startPanel.getDateTime();
		endPanel.getDateTime();

		DialogInventoryHistory d = new DialogInventoryHistory(user, new DateTime(2016, 1, 1, 0, 0),
				null, item, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Inventory i = d.getInventory();
		if (i != null)
		{
			// The start panel is moved to the inventory's own time, and the same inventory is
			// passed to search so the start stock is that count.
			DateTime iStart = i.getDatetime();
			startPanel.setDate(iStart);
			search(i);
		}
	}

	/**
	 * Prompts for a numeric item id and switches the dialog to that item. Cancel returns null and
	 * does nothing; surrounding spaces are trimmed; non-numeric input and unknown ids each get
	 * their own message.
	 */
	protected void findItemSkuByItemId()
	{
		String input = JOptionPane.showInputDialog(this, "What is the ID?");
		if (input != null)
		{
			try
			{
				// This local shadows the field; setItem is what stores it into the field.
				HBItem item = db.itemGetFromId(Integer.parseInt(input.trim()));
				if (item != null)
				{
					setItem(item, null);
				}
				else
				{
					JOptionPane.showMessageDialog(DialogTransactionsForItem.this, "No item was located.");
				}
			}
			catch (NumberFormatException ex)
			{
				JOptionPane.showMessageDialog(DialogTransactionsForItem.this, "ID must be a number");
			}
		}
	}

	/**
	 * Opens the item finder and switches to the chosen item. A null result, such as a cancelled
	 * search, leaves the current item in place.
	 */
	protected void chooseItemSku()
	{
		DialogFindItem dialog = new DialogFindItem(user, 1,
				null, 0);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		HBItem item = dialog.getItem();
		if (item != null)
		{
			setItem(item, null);
		}
	}

	/**
	 * Shows the item's brand and name, stores it in the field, then searches. A non-null inventory
	 * makes that search start exactly at the inventory; null makes it use the start panel. A null
	 * item is ignored.
	 */
	private void setItem(HBItem item, Inventory i)
	{
		if (null != item)
		{
			// The brand name comes from the cached brand map, keyed by the item's brand id.
			lblBrand.setText(SMoKEMetaData.getBrands().get(item.getBrandId()).getName());
			lblItem.setText(item.getItemName());
			lblItemSku.setText("");
			// Must be assigned before search, because search and updateTransactions read the field
			// rather than the parameter.
			this.item = item;
			search(i);
			setTitle("Transactions For " + item.getItemName() + " [Item Id: " + item.getItemId() + "]");
		}
	}

	/**
	 * This method will populate all of the data for this dialog
	 * 
	 * @param start
	 * @param end
	 * @param inventoryAtStart
	 */
	private void updateTransactions(DateTime start, DateTime end, int inventoryAtStart)
	{
		// Zero equals JOptionPane.YES_OPTION, so when no confirmation is needed the load goes
		// ahead as if Yes was chosen.
		int feedback = 0;
		// Clears the range panel first, so a declined load or a missing inventory leaves blanks
		// instead of stale figures.
		lblTotalPurchased.setText("");
		lblTotalReturned.setText("");
		lblTotalWholesaled.setText("");
		lblTotalWholesaledPending.setText("");
		lblTotalSales.setText("");
		lblTotalExpectedItems.setText("");
		lblStartDate.setText("");
		lblEndDate.setText("");
		lblStartingInventory.setText("");
		lblInventoryAdjustments.setText("");
		lblTotalSKUTransfers.setText("");
		lblTotalAccountItems.setText("");

		// 1000L*60*60*24*30*3 = 7,776,000,000 ms, which is 90 days. The leading long literal keeps
		// the product from overflowing int.
		long threeMonths = 1000L * 60 * 60 * 24 * 30 * 3;
		// The warning appears only for ranges over 90 days with no customer filter; a filtered
		// account keeps the query small. Answering No or closing the dialog skips the whole load.
		if (end.getMillis() - start.getMillis() > threeMonths && account == null)
		{
			String text = "<html>Loading transactions for 90 days. This could take a while.<br><br>"
					+ "Are you sure you want to do this?<br><br>(It could take a while!)";
			String title = "Are you super duper sure?";
			feedback = JOptionPane.showConfirmDialog(this, text, title, JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
		}

		if (feedback == JOptionPane.YES_OPTION)
		{
			Utils.setWaitCursor(this);

			LOGGER.info("Loading transactions..."
					+ " [Date Range="
					+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME.format(start.getMillis())
					+ " - "
					+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME.format(end.getMillis()) + "]"
					+ " [Account=" + account + "]");

			// Loads the transactions for this item's id within the range, limited to the account
			// when one is set.
			LinkedList<Transaction> transactions = db
					.loadTransactionsForItemSku(account, start, end, null, item.getItemId(), true, true);

			double discounts = 0;
			double sales = 0;

			// Only the table is reset here; its rows are refilled from the loaded transactions
			// below.
			tableTransactions.clear();
			int count = 0;
			int itemCount = 0;
			int salesSinceLastInventory = 0;
			HashMap<Integer, String> userStrings = new HashMap<Integer, String>();
			for (Transaction t : transactions)
			{
				// Only the first item of each transaction is counted and shown, and its quantity
				// adds to both the sales total and the item count.
				TransactionItem ti = t.getItems().getFirst();

				salesSinceLastInventory += ti.getQuantity();

				// The employee is resolved through the user metadata; an id with no matching user
				// shows as "<UNKNOWN>".
				String userString = userStrings.get(t.getEmployeeId());
				if (null == userString)
				{
					HBUser u = SMoKEMetaData.getUserById(t.getEmployeeId());
					if (u != null)
					{
						userString = u.toString();
					}
					else
					{
						userString = "<UNKNOWN>";
					}
				}
				
				// Each row is labelled with the account name looked up for that transaction, so
				// rows show who bought even when no filter is set.
				String accountDisplayName = db.accountGetName(t.getAccountIdInteger(), false);
				
				ti.setAccountAndUserString(accountDisplayName, userString);
				tableTransactions.addRow(ti);

				discounts += t.getDiscount();
			
				// Account top-ups and memberships are left out of the logged sales total;
				// discounts still include them.
				if (!t.isAccountIncreaseOrMembership())
				{
					sales += t.getTotal();
				}

				count++;
				itemCount += ti.getQuantity();

			}

			// Discounts and sales go only to the log line below, not to any label.
			discounts = Utils.round(discounts);
			sales = Utils.round(sales);

			LOGGER.info("Match Date Range=" + transactions.size()
					+ " " + "" + " Match Payment Filter=" + count + "  Discounts=" + discounts + "  Sales="
					+ sales);

			// The transaction count is the number of transactions, while the item count sums
			// quantities. For example, 3 sales of 2, 1 and 5 give 3 and 8.
			lblTransactionCount.setText("Transaction Count: " + count);
			lblItemCount.setText("Item Count: " + itemCount);

			// Order details are requested three times for this item and range, with status sets
			// VERIFIED+RECEIVED, VERIFIED and RETURNED. A database error shows a message and the
			// load continues.
			LinkedHashSet<String> typesVerifiedReceived = new LinkedHashSet<>();
			typesVerifiedReceived.add("VERIFIED");
			typesVerifiedReceived.add("RECEIVED");
			try
			{
				db.orderDetailsGet(0, null, item.getItemId(), null, start, end,
						true, typesVerifiedReceived, null, true);
			}
			catch (ExceptionSmokeBasic e)
			{
				Utils.showMessageError(e);
			}

			LinkedHashSet<String> typesVerified = new LinkedHashSet<>();
			typesVerified.add("VERIFIED");
			try
			{
				db.orderDetailsGet(2, null, item.getItemId(), null, start, end,
						true, typesVerified, null, true);
			}
			catch (ExceptionSmokeBasic e)
			{
				Utils.showMessageError(e);
			}

			LinkedHashSet<String> typesReturned = new LinkedHashSet<>();
			typesReturned.add("RETURNED");
			try
			{
				db.orderDetailsGet(1, null, item.getItemId(), null, start, end,
						true, typesReturned, null, true);
			}
			catch (ExceptionSmokeBasic e)
			{
				Utils.showMessageError(e);
			}

			int stickCount = 0;
			int purchased = 0;
			int returned = 0;
			int wholesaledVerified = 0;
			int wholesaledPending = 0;
			int adjustments = 0;
			// Customer returns, SKU transfers, unpaid account items and damaged items are each
			// counted by their own range query for this item id.
			int customerReturnsResellable = db.getCustomerReturnsForSpecificItems(start, end, item.getItemId());
			int mapCount = 0;
			int skuTransfers = db.getSkuTransfers(start, end, item.getItemId());
			int accountItems = db.getAccountItemsUnpaid(start, end, item.getItemId());
			int damagedItems = db.damagedItemsGetCountForItemIdAndDateRange(start, end, item.getItemId());

			// Inventory Info
			Inventory i = db.getLastInventoryEntryForItem(item.getItemId(), null);

			// The range panel is filled only when the item has an inventory entry in its latest
			// inventory. Otherwise the labels stay blank from the clearing above.
			if (i != null)
			{
				InventoryEntry ie = i.getInventoryEntryForItem(item.getItemId());
				if (ie != null)
				{
					// Fill in labels
					this.lblStartingInventory.setText(String.valueOf(inventoryAtStart));
					this.lblTotalPurchased.setText(String.valueOf(purchased));
					this.lblTotalReturned.setText(String.valueOf(returned));
					this.lblTotalWholesaled.setText(String.valueOf(wholesaledVerified));

					// Pending wholesale quantities are displayed but not part of the end estimate,
					// hence the red note when they are non-zero.
					if (wholesaledPending > 0)
					{
						this.lblTotalWholesaledPending.setFontColorToRed();
						this.lblTotalWholesaledPending.setText(String.valueOf(wholesaledPending)
								+ " [not included in QOH]");
					}
					else
					{
						this.lblTotalWholesaledPending.setFontColorToDefault();
						this.lblTotalWholesaledPending.setText(String.valueOf(wholesaledPending));
					}

					// Sales here is the summed first-item quantity from the loop above, not a
					// separate query.
					this.lblTotalSales.setText(String.valueOf(salesSinceLastInventory));
					lblCustomerReturnsResellable.setText(String.valueOf(customerReturnsResellable));
					lblTotalAccountItems.setText(String.valueOf(accountItems));
					lblTotalSKUTransfers.setText(String.valueOf(skuTransfers));
					// The end estimate that follows adds adjustments, purchases, customer returns
					// and SKU transfers, and subtracts returns to supplier, verified wholesale,
					// sales, account items and damaged items. For example, start 50, purchased 24,
					// sales 12, customer returns 2, account items 3, transfers 4, damaged 1 and
					// the rest 0 give 50+24-12+2-3+4-1 = 64.
					lblTotalDamagedItems.setText(String.valueOf(damagedItems));

					// calculate inventory just for this specific search
					this.lblTotalExpectedItems.setText(String.valueOf(adjustments + inventoryAtStart + purchased - returned
							- wholesaledVerified - salesSinceLastInventory + customerReturnsResellable - accountItems + skuTransfers - damagedItems));

					this.lblStartDate
							.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(start
									.getMillis()));
					this.lblEndDate
							.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(end
									.getMillis()));
					lblInventoryAdjustments.setText(String.valueOf(adjustments));
				}
			}

			// Restores the cursor set at the start of the load; a declined load never changed it.
			Utils.setDefaultCursor(this);
		}
	}

	/**
	 * Finds the starting inventory and the stock at the start, fills panels 1 and 2, then calls
	 * updateTransactions. With an inventory given, the start is exactly its time. With null, the
	 * start is the start panel's day, and the latest inventory up to that day is looked up.
	 */
	private void search(Inventory i)
	{
		DateTime start = null;
		if (null != i)
		{
			start = i.getDatetime();
		}
		else
		{
			start = startPanel.getDateTime();
			//for the date set it to the first millisecond
			start = Utils.getStartOfDayForDate(start);
			i = db.getLastInventoryEntryForItem(item.getItemId(), start);
		}
		
		// The end date is widened the same way, to the end of its day.
		DateTime end = endPanel.getDateTime();
		end = Utils.getEndOfDayForDate(end);

		LOGGER.info("START DATE = " + start);
		LOGGER.info("END DATE = " + end);

		// Stays 0 when no inventory is found, so the range estimate then starts from zero.
		int inventoryAtStartPoint = 0;
		// With no inventory before the start, the user is told why. Panels 1 and 2 are left
		// untouched, and the load still runs with a start stock of 0.
		if (i == null)
		{
			StringBuilder b = new StringBuilder();
			b.append("The date was set to ");
			b.append("'");
			b.append(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(start
					.getMillis()));
			b.append("'");
			b.append(" and there is no inventory recorded before this date.");
			JOptionPane.showMessageDialog(this, b.toString());
		}
		else
		{
			LOGGER.info("LAST INVENTORY DATE BEFORE START = " + i.getDatetime());

			// The inventory is either after the start date or at the exact same day/time
			// (which means that the inventory was recorded right at the start date).
			if (!start.isAfter(i.getDatetime()))
			{
				// Inventory at or after the start: its counted quantity is taken as the stock at
				// the start, and every movement in panel 2 is zero.
				InventoryEntry ie = i.getInventoryEntryForItem(item.getItemId());
				inventoryAtStartPoint = ie.getActualItemCount();

				lblLastKnownInventoryLastKnowStartingSales.setText("0");
				lblLastKnownInventoryWholesaled.setText("0");
				lblLastKnownInventoryPendingWholesale.setText("0");
				lblLastKnownInventoryPendingWholesale.setFontColorToDefault();
				lblLastKnownInventoryReturned.setText("0");
				lblLastKnownInventoryPurchased.setText("0");
				lblLastKnownInventoryInventoryAdjustments.setText("0");
				this.lblLastKnownInventoryCustomerReturnsResellable.setText("0");
				this.lblLastKnownInventorySKUTransfers.setText("0");
				this.lblLastKnownInventoryLastKnowStartingAccountItems.setText("0");
				this.lblLastKnownInventoryLastKnowStartingDamagedItems.setText("0");

				lblUpUntilDate
						.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(start
								.getMillis()));
			}
			else
			{
				// The inventory lies before the start, so the stock at the start is its count moved
				// by everything from the inventory up until the start.
				QOH q = new QOH(item.getItemId(), i, start);
				inventoryAtStartPoint = q.getQOH();

				lblLastKnownInventoryLastKnowStartingSales.setText(String.valueOf(q.getSales()));
				lblLastKnownInventoryWholesaled.setText(String.valueOf(q.getWholesaleOrders()));
				lblLastKnownInventoryPendingWholesale.setText("0");
				lblLastKnownInventoryPendingWholesale.setFontColorToDefault();
				lblLastKnownInventoryReturned.setText(String.valueOf(q.getOrderReturns()));
				lblLastKnownInventoryPurchased.setText(String.valueOf(q.getPurchases()));
				lblLastKnownInventoryInventoryAdjustments.setText(String.valueOf(q.getManualAdjustments()));
				this.lblLastKnownInventoryCustomerReturnsResellable.setText(String.valueOf(q.getCustomerReturnResellable()));
				this.lblLastKnownInventorySKUTransfers.setText(String.valueOf(q.getSkuTransfers()));
				this.lblLastKnownInventoryLastKnowStartingAccountItems.setText(String.valueOf(q.getAccountItems()));
				this.lblLastKnownInventoryLastKnowStartingDamagedItems.setText(String.valueOf(q.getDamagedItems()));

				lblUpUntilDate
						.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(start
								.getMillis()));
			}

			// "Inventory at Start" in panel 2 is the same number passed on to updateTransactions.
			lblLastKnownInventoryLastKnowStartingInventory.setText(String.valueOf(inventoryAtStartPoint));
			lblLastInventoryDate
					.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(i
							.getDatetime().getMillis()));
			// Both inventory-date labels show the same text, one in panel 1 and one in panel 2.
			lblLastInventoryDate2.setText(lblLastInventoryDate.getText());
			int baseId = item.getItemId();

			// Shows the raw counted quantity of the inventory, unlike "Inventory at Start", which
			// may include movement up to the start.
			lblLastKnownInventory.setText("Inventory: "
					+ i.getInventoryEntryForItem(baseId).getActualItemCount());
			lblLastKnownInventory2.setText(String.valueOf(i.getInventoryEntryForItem(baseId)
					.getActualItemCount()));
		}

		// Runs in every case, including when no inventory was found.
		updateTransactions(start, end, inventoryAtStartPoint);
	}

	/**
	 * Either date panel changing triggers a full search. The panel id and new date are ignored,
	 * because search rereads both panels.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime)
	{
		search(null);
	}

	/**
	 * Table events are delivered here by both tables; selection, clicks and drag-and-drop are
	 * deliberately left without action.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,
			HBObject selectedObject, HBObject selectedCellObject)
	{

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject)
	{

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject)
	{

	}
}
