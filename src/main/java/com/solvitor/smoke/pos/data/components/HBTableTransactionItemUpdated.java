package com.solvitor.smoke.pos.data.components;

import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItem;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class HBTableTransactionItemUpdated extends HBTable {

	private static final long serialVersionUID = 2732662755212973195L;

	private final static Logger LOGGER = LogManager.getLogger();

	public HBTableTransactionItemUpdated(HBTableMetaData data) {
		super(data);
	}

	@Override
	protected void checkForPopup(MouseEvent e) {

		// Get the rows to see if multiple are selected
		int[] rows = getSelectedRows();

		// A right-click normally resets the selection to the clicked row. When several rows are
		// already selected they are kept, so a popup action applies to all of them.
		if (rows.length > 1) {

			Utils.selectRows(this, rows);

		} else {

			// Select the row that was clicked on
			int r = rowAtPoint(e.getPoint());
			if (r >= 0 && r < getRowCount()) {
				setRowSelectionInterval(r, r);
			} else {
				clearSelection();
			}
		} // END if getting multiple rows

		// Get the selected row index
		int rowindex = getSelectedRow();
		// Clicking outside any row clears the selection, and then no menu is shown.
		if (rowindex < 0) {
			return;
		}

		// Get the rows
		rows = getSelectedRows();

		if (e.isPopupTrigger() && e.getComponent() instanceof JTable) {

			JPopupMenu popupMenuTransactionItemsTable = new JPopupMenu();

			rebuildPopup(popupMenuTransactionItemsTable);

			// ***************************
			// Build popup menu list
			// ***************************

			// Set the first item that allows for viewing of the item.
			for (int row : rows) {

				// Get the corresponding TransactionItem
				TransactionItem ti = getItem(row);

				JMenuItem menuViewItemDetails = new JMenuItem("View Item Details - " + ti.getItemName());
				menuViewItemDetails.setActionCommand(String.valueOf(ti.getItemId()));
				menuViewItemDetails.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {

						viewItemDetails(e.getActionCommand());

					}
				});
				popupMenuTransactionItemsTable.add(menuViewItemDetails);

				JMenuItem menuViewItemSkuDetails = new JMenuItem(
						"View Item Sku Details - " + ti.getItemName() + " - " + ti.getPackagingTypeWithQuantity());
				// The command is "itemId,itemSkuId", and viewItemSkuDetails receives this whole
				// string.
				menuViewItemSkuDetails.setActionCommand(ti.getItemId() + "," + ti.getItemSkuId());
				menuViewItemSkuDetails.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {

						viewItemSkuDetails(e.getActionCommand());

					}
				});
				popupMenuTransactionItemsTable.add(menuViewItemSkuDetails);
			}

			popupMenuTransactionItemsTable.addSeparator();
			JMenuItem menuExportCSV = new JMenuItem("Export table as CSV...");
			menuExportCSV.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					exportTableAsCSV();
				}
			});
			popupMenuTransactionItemsTable.add(menuExportCSV);

			JMenuItem menuExportHTML = new JMenuItem("Export table as HTML...");
			menuExportHTML.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					exportTableAsHTML();
				}
			});
			popupMenuTransactionItemsTable.add(menuExportHTML);

			// Show the menu: this has to remain at the bottom after the menu is built.
			popupMenuTransactionItemsTable.show(e.getComponent(), e.getX(), e.getY());

		} // END if popup trigger

	} // END function checkForPopup

	private void rebuildPopup(JPopupMenu popupMenuTransactionItemsTable) {

		// Edit entries are added only when the callback is the editing subtype. The edit handlers
		// cast to that subtype and would throw a ClassCastException with a read-only callback.
		if (tableMetaData.getCallback() instanceof CallbackJTableTransactionItemAllowEdits) {

			// If the callback allows edits, add the edit options
			addEditItemsToPopup(popupMenuTransactionItemsTable);

		} // END if allowEdits

		addDefaultItemsToPopup(popupMenuTransactionItemsTable);

	} // END function rebuildPopup

	private void addDefaultItemsToPopup(JPopupMenu popupMenuTransactionItemsTable) {
		JMenuItem menuChangeSalesPerson = new JMenuItem("Change Sales Person");
		menuChangeSalesPerson.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				((CallbackJTableTransactionItem) tableMetaData.getCallback()).changeSalesPerson();
			} // END actionPerformed menuChangeSalesPerson

		});
		popupMenuTransactionItemsTable.add(menuChangeSalesPerson);

		JMenuItem menuViewTaxOnItem = new JMenuItem("View Tax On Item...");
		menuViewTaxOnItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				((CallbackJTableTransactionItem) tableMetaData.getCallback()).viewTaxOnItem();
			} // END actionPerformed menuViewTaxOnItem

		});
		popupMenuTransactionItemsTable.add(menuViewTaxOnItem);

		popupMenuTransactionItemsTable.addSeparator();

	} // END default items popup

	private void addEditItemsToPopup(JPopupMenu popupMenuTransactionItemsTable) {

		JMenuItem menuItemDeleteItem = new JMenuItem("Remove Item");
		menuItemDeleteItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				removeSelectedItems();
			} // END actionListener
		});
		popupMenuTransactionItemsTable.add(menuItemDeleteItem);

		popupMenuTransactionItemsTable.addSeparator();

		// The quantity and sku options depend only on the lead selected row, even when several
		// rows are selected.
		int itemId = getSelectedItem().getItemId();
		if (!SmokeUtils.isItemDiscountableOrAbleToChangeQuantity(itemId)) {

			JMenuItem menuChangeQuantity = new JMenuItem("Cannot change quantity for this item.");
			menuChangeQuantity.setEnabled(false);
			popupMenuTransactionItemsTable.add(menuChangeQuantity);

		} else { // If item is discountable or able to change quantity, add menu options

			JMenuItem menuChangeQuantity = new JMenuItem("Change Quantity...");
			menuChangeQuantity.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					changeQuantityToSpecificAmount();
				}

			});
			popupMenuTransactionItemsTable.add(menuChangeQuantity);

			// Only allow item sku changes for individually selected items.
			if (getSelectedRowCount() == 1) {

				popupMenuTransactionItemsTable.addSeparator();

				// Get the item skus for this item
				LinkedHashMap<Integer, ItemSku> skus = SmokeUtils.getDB().itemSkusGetForItemId(itemId, true);
				for (ItemSku sku : skus.values()) {

					String menuName = "Change to " + sku.getPackagingTypeWithQuantity();
					JMenuItem menuChangeQuantityToItemSku = new JMenuItem(menuName);
					menuChangeQuantityToItemSku.setActionCommand(String.valueOf(sku.getItemSkuId()));
					menuChangeQuantityToItemSku.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							changeItemSku(Integer.parseInt(e.getActionCommand()));
						}

					});
					// Disable the menu item if the sku id is the same as the one on the item.
					if (sku.getItemSkuId().equals(getSelectedItem().getItemSkuId())) {
						menuChangeQuantityToItemSku.setEnabled(false);
					}
					popupMenuTransactionItemsTable.add(menuChangeQuantityToItemSku);
				}

			}

		} // END if/else item is discountable or able to change quantity

		popupMenuTransactionItemsTable.addSeparator();

	} // END function addEditItemsToPopup

	protected void changeItemSku(int itemSkuId) {
		((CallbackJTableTransactionItemAllowEdits) tableMetaData.getCallback()).changeItemSku(itemSkuId);

	} // END changeItemSku

	protected void changeQuantityToSpecificAmount() {
		((CallbackJTableTransactionItemAllowEdits) tableMetaData.getCallback()).changeQuantityToSpecificAmount();

	} // END function changeQuantityToSpecificAmount

	protected void removeSelectedItems() {
		((CallbackJTableTransactionItemAllowEdits) tableMetaData.getCallback()).removeSelectedItems();

	}

	/**
	 * Returns null when the super table has no object for the row. Callers here such as
	 * getSelectedItem pass -1 when nothing is selected.
	 */
	public TransactionItem getItem(int row) {
		// Gets the object from super, must be cast as TransactionItem.
		HBObject hbo = getObject(row);
		if (hbo != null) {
			return (TransactionItem) hbo;
		} else {
			return null;
		}
	}

	public LinkedList<TransactionItem> getItems() {
		LinkedList<TransactionItem> items = new LinkedList<>();
		LinkedList<HBObject> objects = super.getObjects();
		for (HBObject hbo : objects) {
			items.add((TransactionItem) hbo);
		}
		return items;
	}

	/**
	 * The keys are zero-based model positions in table order.
	 */
	public LinkedHashMap<Integer, TransactionItem> getItemsWithRowNumbers() {
		LinkedHashMap<Integer, TransactionItem> items = new LinkedHashMap<>();
		LinkedList<HBObject> objects = super.getObjects();
		int row = 0;
		for (HBObject hbo : objects) {
			items.put(row++, (TransactionItem) hbo);
		}
		return items;
	}

	public LinkedHashMap<Integer, TransactionItem> getItemsSelected() {

		LinkedHashMap<Integer, TransactionItem> items = new LinkedHashMap<>();

		int[] rows = getSelectedRows();

		for (int row : rows) {
			HBObject hbo = getObject(row);
			// Keys are the view row indices from getSelectedRows.
			items.put(row, (TransactionItem) hbo);
		}

		return items;
	}

	/**
	 * Returns the selected rows highest first, so they can be removed one by one without shifting
	 * the indices still to be processed.
	 */
	public int[] getSelectedRowsXX() {

		int[] rowsArray = super.getSelectedRows();

		return Utils.sortIntegerDescendingPrimitives(rowsArray);
	}

	public boolean allowIncreaseDecreaseDiscountForSelectedItems() {

		// getRowCount is never negative, so this starts true. An empty selection therefore allows
		// the adjustment.
		boolean allowAdjustment = getRowCount() >= 0;

		if (allowAdjustment) {

			// Check to see if any of the type of items are this type. If not, allow
			// adjustments of prices.
			for (Map.Entry<Integer, TransactionItem> e : getItemsSelected().entrySet()) {

				TransactionItem item = e.getValue();

				// Once any selected item fails the check the result stays false; the loop does not
				// exit early.
				if (allowAdjustment && !SmokeUtils.isItemDiscountableOrAbleToChangeQuantity(item.getItemId()))
					allowAdjustment = false;

			} // END for each item selected on tableTransactionItems

		} // END if checking for allowIncreaseDecreaseDiscountDiscountForAnySelectedItems

		return allowAdjustment;
	}

	/**
	 * The string is used only in the log line. After adding, the last row becomes the selection.
	 */
	public void addItem(String s, TransactionItem ti) {
		LOGGER.info("ADD ITEM -> " + s + " -> " + ti.getItemName());
		addRow(ti);
		Utils.selectLastRow(this);
	}

	/**
	 * Even though the item is inserted at the given row, the selection moves to the last row, not
	 * the inserted one.
	 */
	public void insertItem(int row, String s, TransactionItem ti) {
		LOGGER.info("ADD ITEM -> " + s + " -> " + ti.getItemName());
		insertRow(row, ti);
		Utils.selectLastRow(this);
	}

	/**
	 * tableForUpdate indexes QueryConstants.TRANSACTION_ITEM_TABLES, so it must be a valid index
	 * into that array.
	 */
	public void changeSalesEmp(JDialog dialog, DateTime minDateTime, DateTime maxDateTime, int tableForUpdate,
			HBUser userMakingChange) {

		// Sales employees assigned to the selected items
		HashSet<Integer> usersAssignedToItems = new HashSet<>();

		// Get only the rows that are selected
		int[] rows = getSelectedRows();
		for (int r : rows) {
			TransactionItem ti = getItem(r);
			usersAssignedToItems.add(ti.getSalesEmployeeId());
		}

		if (rows.length > 0) {

			boolean allowAdjustment = false;
			int salesEmployeeIdForTIs = -1;

			// Get the user to see if this user changes items are assigned to themselves.
			HBUser userAdjustingItems = SystemAccess.getUser(28);

			// If no user is returned for access 28, the method does nothing and shows no message.
			if (null != userAdjustingItems) {

				if (usersAssignedToItems.size() > 0) {

					// If this is a sales person and is not an admin user
					if (PayrollModule.isActive() && !SystemAccess.userIsAdminUser(userAdjustingItems)) {

						// If they're trying to adjust more than one sales persons
						// items at a time, don't allow it, one at a time only.
						if (usersAssignedToItems.size() == 1) {

							// Get the employee id associated with the items.
							salesEmployeeIdForTIs = usersAssignedToItems.iterator().next();

							// If the user is a normal user (and not an admin), make sure that their id is
							// equal to the sales id
							if (SystemAccess.userIsAdminUser(userAdjustingItems)
									|| userAdjustingItems.getId().equals(salesEmployeeIdForTIs))
								allowAdjustment = true;

						} // END if only one user

					} else { // Else, if the payroll module is off or the user is an admin, allow adjustment
						allowAdjustment = true;
					}

					if (allowAdjustment) {

						String questionToAsk = "Who is the new Sales Person?";
						HBUser newUserForItem = SmokeUtils.selectEmployee(this, userMakingChange, questionToAsk);

						// If a new sales employee is selected, update the transaction item and the
						// table.
						if (null != newUserForItem) {

							// Change the database entry for this transaction item id.
							for (int row : rows) {

								// Get the transaction item at this row.
								TransactionItem ti = getItem(row);

								LOGGER.trace("Change Sales Employee On Item - Original Employee ID: "
										+ ti.getSalesEmployeeId() + " - Trans Item ID: " + ti.getId() + " - Amount: "
										+ ti.getItemRetail());

								// Each row is written to the database before the in-memory item
								// and the table row are updated, so a failure partway leaves
								// earlier rows changed and later rows untouched.
								SmokeUtils.getDB()
										.executeUpdateOrDelete("update "
												+ QueryConstants.TRANSACTION_ITEM_TABLES[tableForUpdate]
												+ " set salesemployeeid = " + newUserForItem.getId() + " where id = "
												+ ti.getId());

								ti.setSalesEmployeeId(newUserForItem.getId());

								// Update the row with the new transaction item.
								updateRow(row, ti);

							} // END for each row

						} // END if newUserForItem is not null

						// The selection is restored even when no new employee was chosen, because
						// the employee dialog may have cleared it.
						Utils.selectRows(this, rows);

					} else { // Else, if the user attempting to be updated can't be updated

						JOptionPane.showMessageDialog(dialog,
								"<html>Must have the current sales person change one or more of these entries.<br><br>You may only adjust items already assigned to you to move them to someone else.</html>");

					}

				} // END if there is at least one sales employee.

			} // END if the userAdjustingItems is not null

		} else { // Else, if no rows have been selected

			JOptionPane.showMessageDialog(dialog, "Must select a row.");

		}

	}

	public TransactionItem getSelectedItem() {
		return getItem(getSelectedRow());
	}

	/**
	 * When accountUnpaidItemsOnly is set, only rows whose makeBackgroundGray is true are counted
	 * as unpaid account items. The returned ids are transaction item ids, not item ids.
	 */
	public HashSet<Integer> getItemIds(boolean accountUnpaidItemsOnly) {

		HashSet<Integer> itemIds = new HashSet<>();

		for (int row = 0; row < getRowCount(); row++) {

			TransactionItem item = getItem(row);

			// If this is an unpaid item
			if (accountUnpaidItemsOnly) {

				if (item.makeBackgroundGray()) {
					itemIds.add(item.getId());
				}

			} else { // Else, add all items regardless of paid status
				itemIds.add(item.getId());
			}

		} // END for each row in the table

		return itemIds;

	}

	public boolean transactionContainsAccountItems() {

		for (int row = 0; row < getRowCount(); row++) {

			TransactionItem item = getItem(row);

			if (item.makeBackgroundGray()) {

				return true;

			}

		} // END for each row

		return false;

	}

	public TransactionNumbers getAccountItemsAlreadyOnTransactionTransactionNumbers(
			TaxExemptTransactionDetails taxExemptTransactionDetails, boolean accountUnpaidItemsOnly) {

		// The tax exempt flag is true exactly when details are given, whatever they contain.
		TransactionNumbers tn = new TransactionNumbers(taxExemptTransactionDetails != null);

		for (int row = 0; row < getRowCount(); row++) {

			TransactionItem item = getItem(row);

			// If this is an unpaid item
			if (accountUnpaidItemsOnly) {

				if (item.makeBackgroundGray()) {
					tn.addTransactionItem(item);
				}

			} else { // Else, add all items regardless of paid status
				tn.addTransactionItem(item);
			}

		} // END for each row

		return tn;

	}

	/*
	 * When printing a new transaction: 1. Check for automatic tip 2. Remove if
	 * exists 3. If needed, add automatic tip. 4. Build transaction numbers.
	 * 
	 */
	public TransactionNumbers getTransactionNumbers(boolean taxExempt) {

		if (AutomaticTipCalculator.hasAutoTipOn()) {

			// Find and remove automatic tip rows
			Integer autoTipEntry = null;
			// Find the automatic tip
			for (int row = 0; row < getRowCount(); row++) {

				TransactionItem ti = getItem(row);
				if (ti.isTypeAutomaticGratuity()) {
					autoTipEntry = row;
				}

			} // END for each row

			// If there is an auto tip entry, remove it then recalculate the tip based on
			// current contents of the table
			if (null != autoTipEntry) {

				removeRow(autoTipEntry);

				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				LOGGER.info("REMOVING AUTO GRAT ROW -> " + autoTipEntry);
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");

			} else {
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				LOGGER.info("NO AUTO GRAT TO REMOVE!");
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
			}

			// The total is rebuilt after the old tip row is gone, so a previous gratuity never
			// feeds into the new one. Each row adds retail plus sales tax, e.g. 10.00 + 0.80 and
			// 5.00 + 0.40 give 16.20.
			double totalWithoutGratuity = 0.0;
			for (int row = 0; row < getRowCount(); row++) {
				TransactionItem ti = getItem(row);
				LOGGER.info("Item #" + row + " -> " + ti.getQuantity() + " of " + ti.getItemName());
				// Special item ids are not added to the total.
				if (ti.getItemId().equals(-100)
						|| ti.getItemId().equals(-109)
						|| ti.getItemId().equals(-1)) {
					// Do not add to the total
				} else {
					totalWithoutGratuity += ti.getItemRetail() + ti.getSalesTaxTotal();
				}
			}
			totalWithoutGratuity = Utils.round(totalWithoutGratuity);

			// Get the total of the transaction, then check to see if tipping is active on
			// POS, lastly check if the business owes anyone a tip.
			TransactionItem automaticTip = AutomaticTipCalculator.getAutomaticTip((HBUser) SystemAccess.getSolvitorBAEUser(),
					getItems(), totalWithoutGratuity);
			if (null != automaticTip) {

				// Add an item to the transaction item array to show that the gratuity is
				// non-taxed.
				automaticTip.setTaxExempt(true);
				automaticTip.setTypeAutomaticGratuity();

				// The new tip is inserted at row 0, so every other row index shifts down by one;
				// row numbers taken before this call no longer point at the same items.
				insertItem(0, "AUTO GRAT", automaticTip);

				Utils.selectLastRow(this);

			}

		} // END if AutomaticTipCalculator has automatic tip on

		// Regardless of if there is or is not any tip, get the transactionItems to create a
		// new transaction number
		TransactionNumbers tn = new TransactionNumbers(taxExempt);

		int row = 0;
		for (TransactionItem ti : getItems()) {
			tn.addTransactionItem(ti);
		}

		return tn;
	}

	public boolean hasVirtualGiftCard() {
		// Item id -1 marks a virtual gift card and -99 marks a coupon.
		return containsItemId(-1);
	}

	public boolean hasCoupon() {
		return containsItemId(-99);
	}

	private boolean containsItemId(Integer itemId) {

		boolean contains = false;

		if (null != itemId) {

			for (TransactionItem item : getItems()) {
				// The Integer returned by getItemId is compared to the Integer parameter with ==,
				// which compares references rather than values, so the result relies on both being
				// the same cached boxed object.
				if (item.getItemId() == itemId) {
					contains = true;
				}
			}

		}

		return contains;
	}

	public HashSet<Integer> getProductTypesOnTransaction() {

		HashSet<Integer> pts = new HashSet<>();

		for (TransactionItem item : getItems()) {
			pts.add(item.getProductType());
		}

		return pts;

	}
}
