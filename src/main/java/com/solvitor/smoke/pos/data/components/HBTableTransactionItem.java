/*
 * Shows the line items of a transaction in a Swing table, where each row stores its
 * TransactionItem object in the column named by the table metadata. A right-click selects rows and
 * builds a popup for them. Edit entries appear only when the metadata callback is a
 * CallbackJTableTransactionItemAllowEdits, and every menu action is handed to that callback or to
 * the base table. The other methods read items back from the model to sum them into
 * TransactionNumbers, to answer questions about item ids, and to reassign sales employees in both
 * the database and the rows. Before totals are built, the automatic gratuity row is recomputed.
 */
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

public class HBTableTransactionItem extends HBTable {

	private static final long serialVersionUID = 7910541499583153552L;
	private static final Logger LOGGER = LogManager.getLogger();

	/********************************************************************************* CONSTRUCTOR */

	/***** TABLE META DATA - START *****/
	public HBTableTransactionItem(HBTableMetaData data) {
		super(data);
	}

	/***** TABLE META DATA - END *****/

	/********************************************************************************* EVENT HANDLES */

	/***** MOUSE - START *****/

	@Override
	protected void checkForPopup(MouseEvent e) {
		// FIRST WE MAKE SURE THAT
		// WE SELECTED SOMETHING BEFORE
		// WE HANDLE THE POPUP.
		int[] rows = getSelectedRows();

		// An existing selection is reapplied, in the descending order the getSelectedRows override
		// returns, so a right-click keeps a multi-row selection. Otherwise the row under the
		// pointer is selected, or the selection is cleared when rowAtPoint gives -1 or a row past
		// the end.
		if (rows.length > 0) {
			Utils.selectRows(this, rows);
			LOGGER.info("SELECTING -> " + Utils.convertArrayOfIntegersToString(rows));
		} else {
			int r = rowAtPoint(e.getPoint());
			if (r >= 0 && r < getRowCount()) {
				setRowSelectionInterval(r, r);
				LOGGER.info("SELECTING -> " + r);
			} else {
				LOGGER.info("CLEARING SELECTION");
				clearSelection();
			}
		}

		// A click below the last row leaves nothing selected, so no popup is shown.
		int rowindex = getSelectedRow();
		if (rowindex < 0)
			return;

		// The selection is re-read because the steps above may have changed it.
		rows = getSelectedRows();
		// The popup is built only for the platform's popup trigger. Other mouse events routed here
		// only adjust the selection.
		if (e.isPopupTrigger() && e.getComponent() instanceof JTable) {
			JPopupMenu popupMenuTransactionItemsTable = new JPopupMenu();
			rebuildPopup(popupMenuTransactionItemsTable);

			// Each selected row adds two view entries. The action command carries the ids, for
			// example "12" for the item and "12,40" for item 12 with sku 40.
			for (int row : rows) {
				final TransactionItem ti = this.getItem(row);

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
				public void actionPerformed(ActionEvent e) {
					exportTableAsCSV();
				}
			});
			popupMenuTransactionItemsTable.add(menuExportCSV);

			JMenuItem menuExportHTML = new JMenuItem("Export table as HTML...");
			menuExportHTML.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					exportTableAsHTML();
				}
			});
			popupMenuTransactionItemsTable.add(menuExportHTML);

			popupMenuTransactionItemsTable.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**************************************************************************************** EVENT HANDLES - POPUP */

	/***** POPUP - START *****/

	private void rebuildPopup(JPopupMenu popupMenuTransactionItemsTable) {
		// Edit entries go first, above the default entries and their separator.
		if (tableMetaData.getCallback() instanceof CallbackJTableTransactionItemAllowEdits)
			addEditItemsToPopup(popupMenuTransactionItemsTable);

		addDefaultItemsToPopup(popupMenuTransactionItemsTable);
	}

	/**
	 * Both default actions cast the callback to CallbackJTableTransactionItem, so the metadata
	 * callback must implement it.
	 */
	private void addDefaultItemsToPopup(JPopupMenu popupMenuTransactionItemsTable) {
		JMenuItem menuChangeSalesPerson = new JMenuItem("Change Sales Person");
		menuChangeSalesPerson.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((CallbackJTableTransactionItem) tableMetaData.getCallback()).changeSalesPerson();
			}
		});
		popupMenuTransactionItemsTable.add(menuChangeSalesPerson);

		JMenuItem menuViewTaxOnItem = new JMenuItem("View Tax On Item...");
		menuViewTaxOnItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((CallbackJTableTransactionItem) tableMetaData.getCallback()).viewTaxOnItem();
			}
		});
		popupMenuTransactionItemsTable.add(menuViewTaxOnItem);
		popupMenuTransactionItemsTable.addSeparator();
	}

	private void addEditItemsToPopup(JPopupMenu popupMenuTransactionItemsTable) {
		JMenuItem menuItemDeleteItem = new JMenuItem("Remove Item");
		menuItemDeleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				removeSelectedItems();
			}
		});
		popupMenuTransactionItemsTable.add(menuItemDeleteItem);

		popupMenuTransactionItemsTable.addSeparator();
		// getSelectedItem uses JTable.getSelectedRow, the lowest selected index. With several rows
		// selected, only that row's item decides whether quantity entries are offered.
		int itemId = getSelectedItem().getItemId();
		if (!SmokeUtils.isItemDiscountableOrAbleToChangeQuantity(itemId)) {
			JMenuItem menuChangeQuantity = new JMenuItem("Cannot change quantity for this item.");
			menuChangeQuantity.setEnabled(false);
			popupMenuTransactionItemsTable.add(menuChangeQuantity);
		} else {

			JMenuItem menuChangeQuantity = new JMenuItem("Change Quantity...");
			menuChangeQuantity.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					changeQuantityToSpecificAmount();
				}
			});
			popupMenuTransactionItemsTable.add(menuChangeQuantity);

			// Switching sku is offered only for a single selected row. It lists the skus returned
			// for the item, and the entry for the sku already on the row is disabled.
			if (getSelectedRowCount() == 1) {
				popupMenuTransactionItemsTable.addSeparator();

				LinkedHashMap<Integer, ItemSku> skus = SmokeUtils.getDB().itemSkusGetForItemId(itemId, true);
				for (ItemSku sku : skus.values()) {
					String menuName = "Change to " + sku.getPackagingTypeWithQuantity();
					JMenuItem menuChangeQuantityToItemSku = new JMenuItem(menuName);
					menuChangeQuantityToItemSku.setActionCommand(String.valueOf(sku.getItemSkuId()));
					menuChangeQuantityToItemSku.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// The action command is the sku id string set above, so parseInt gets
							// back the id of the chosen sku.
							changeItemSku(Integer.parseInt(e.getActionCommand()));
						}
					});

					if (sku.getItemSkuId() == getSelectedItem().getItemSkuId()) {
						menuChangeQuantityToItemSku.setEnabled(false);
					}

					popupMenuTransactionItemsTable.add(menuChangeQuantityToItemSku);
				}
			}
		}
		popupMenuTransactionItemsTable.addSeparator();
	}

	/**************************************************************************************** EVENT HANDLES - POPUP */

	/***** POPUP - END *****/

	/**************************************************************************************** EVENT HANDLES - POPUP - CALL BACK METHODS */

	protected void changeItemSku(int itemSkuId) {
		((CallbackJTableTransactionItemAllowEdits) tableMetaData.getCallback()).changeItemSku(itemSkuId);
	}

	/**
	 * The cast holds when reached from the popup, because the edit entries are added only when the
	 * callback is of this type.
	 */
	protected void changeQuantityToSpecificAmount() {
		((CallbackJTableTransactionItemAllowEdits) tableMetaData.getCallback()).changeQuantityToSpecificAmount();
	}

	protected void removeSelectedItems() {
		((CallbackJTableTransactionItemAllowEdits) tableMetaData.getCallback()).removeSelectedItems();
	}

	/**************************************************************************************** EVENT HANDLES - POPUP - END */

	/**************************************************************************************** EVENT HANDLES - POPUP - END */

	/***** MOUSE - END *****/

	/**************************************************************************************** GETTERS / SETTERS / HELPERS */

	private TransactionItem getItem(int row) {
		// A negative row, such as getSelectedRow returning -1 with no selection, gives null
		// instead of a model lookup.
		if (row > -1) {
			return (TransactionItem) model.getValueAt(row, tableMetaData.getColumnForObject());
		} else
			return null;
	}

	/**
	 * Same lookup as getItem, open to other classes.
	 */
	public TransactionItem getItemX(int row) {
		if (row > -1) {
			return (TransactionItem) model.getValueAt(row, tableMetaData.getColumnForObject());
		} else
			return null;
	}

	/**
	 * Returns every model row in row order.
	 */
	private LinkedList<TransactionItem> getItems() {
		LinkedList<TransactionItem> items = new LinkedList<TransactionItem>();
		for (int row = 0; row < model.getRowCount(); row++) {
			items.add((TransactionItem) model.getValueAt(row, tableMetaData.getColumnForObject()));
		}
		return items;
	}

	/**
	 * Keys are model row indexes, so iteration follows table order, for example {0: first item, 1:
	 * second item}.
	 */
	public LinkedHashMap<Integer, TransactionItem> getAllItems() {
		LinkedHashMap<Integer, TransactionItem> items = new LinkedHashMap<Integer, TransactionItem>();
		for (int row = 0; row < model.getRowCount(); row++) {
			TransactionItem ti = (TransactionItem) model.getValueAt(row, tableMetaData.getColumnForObject());
			items.put(row, ti);
		}
		return items;
	}

	/**
	 * Keys come in descending row order from the override below. Selecting rows 1, 4 and 2 gives
	 * the keys 4, 2, 1.
	 */
	public LinkedHashMap<Integer, TransactionItem> getItemsSelected() {
		LinkedHashMap<Integer, TransactionItem> items = new LinkedHashMap<Integer, TransactionItem>();
		int[] rows = getSelectedRows();
		for (int row : rows) {
			items.put(row, (TransactionItem) model.getValueAt(row, tableMetaData.getColumnForObject()));
		}
		return items;
	}

	/**
	 * Sorting from highest to lowest lets a caller delete rows by index without shifting the
	 * indexes it has still to visit.
	 */
	@Override
	public int[] getSelectedRows() {
		int[] rowsArray = super.getSelectedRows();
		return Utils.sortIntegerDescendingPrimitives(rowsArray);
	}

	/***** GETTERS / SETTERS - START *****/

	public boolean allowIncreaseDecreaseDiscountForSelectedItems() {
		// The result turns false once any selected item fails
		// isItemDiscountableOrAbleToChangeQuantity. With no selected rows the loop does not run
		// and true is returned.
		boolean allowAdjustment = this.getRowCount() >= 0;

		if (allowAdjustment) {
			for (Map.Entry<Integer, TransactionItem> e : getItemsSelected().entrySet()) {
				final TransactionItem item = e.getValue();
				if (allowAdjustment && !SmokeUtils.isItemDiscountableOrAbleToChangeQuantity(item.getItemId())) {
					allowAdjustment = false;
				}
			}
		}
		return allowAdjustment;
	}

	/**
	 * The row values come from ti.getV for this table id, and the new last row becomes the
	 * selection.
	 */
	public void addItem(String s, TransactionItem ti) {
		LOGGER.info("ADD ITEM -> " + s + " -> " + ti.getItemName());
		model.addRow(ti.getV(tableMetaData.getTableId()));
		Utils.selectLastRow(this);
	}

	/**
	 * Places the row at the given index, but the selection still moves to the last row.
	 */
	public void insertItem(int row, String s, TransactionItem ti) {
		LOGGER.info("ADD ITEM -> " + s + " -> " + ti.getItemName());
		model.insertRow(row, ti.getV(tableMetaData.getTableId()));
		Utils.selectLastRow(this);
	}

	public void changeSalesEmp(JDialog dialog, DateTime minDateTime, DateTime maxDateTime, int tableForUpdate,
			HBUser userMakingChange) {
		// Holds the distinct sales employee ids of the selected rows. Rows assigned to 5, 5 and 7
		// give {5, 7}.
		HashSet<Integer> usersAssignedToItems = new HashSet<Integer>();
		final int[] rows = this.getSelectedRows();
		for (int r : rows) {
			TransactionItem ti = this.getItem(r);
			usersAssignedToItems.add(ti.getSalesEmployeeId());
		}

		if (rows.length > 0) {
			boolean allowAdjustment = false;
			int salesEmployeeIdForTIs = -1;
			// If SystemAccess.getUser(28) yields null, the method ends with no change and no
			// message.
			final HBUser userAdjustingItems = SystemAccess.getUser(28);
			if (null != userAdjustingItems && usersAssignedToItems.size() > 0) {
				// With payroll active, a non-admin may move items only when every selected row
				// shares one sales employee and that employee is the same user. An admin, or
				// anyone when payroll is off, may always move them. Rows assigned to 5 and 7 give
				// a set of size 2 and lead to the refusal dialog.
				if (PayrollModule.isActive()) {
					if (!SystemAccess.userIsAdminUser(userAdjustingItems)) {
						if (usersAssignedToItems.size() == 1) {
							salesEmployeeIdForTIs = usersAssignedToItems.iterator().next();
							if (SystemAccess.userIsAdminUser(userAdjustingItems)
									|| userAdjustingItems.getId().equals(salesEmployeeIdForTIs)) {
								allowAdjustment = true;
							}
						}
					} else {
						allowAdjustment = true;
					}
				} else {
					allowAdjustment = true;
				}

				if (allowAdjustment) {
					final String questionToAsk = "Who is the new Sales Person?";
					// A null choice leaves every row unchanged, but the selection is still
					// reapplied below.
					HBUser newUserForItem = SmokeUtils.selectEmployee(this, userMakingChange, questionToAsk);
					if (null != newUserForItem) {
						for (int row : rows) {
							TransactionItem ti = this.getItem(row);
							LOGGER.trace("Change Sales Employee On Item - Original Employee ID: "
									+ ti.getSalesEmployeeId() + " - Trans Item ID: " + ti.getId() + " - Amount: "
									+ ti.getItemRetail());
							// Each row is updated in the database table chosen by tableForUpdate,
							// then in the item object and the table row, so the view matches what
							// was stored.
							SmokeUtils.getDB()
									.executeUpdateOrDelete("update " + QueryConstants.TRANSACTION_ITEM_TABLES[tableForUpdate]
											+ " set salesemployeeid = " + newUserForItem.getId() + " where id = "
											+ ti.getId());

							ti.setSalesEmployeeId(newUserForItem.getId());
							this.updateRow(row, ti);
						}
					}
					Utils.selectRows(this, rows);
				} else {
					JOptionPane.showMessageDialog(dialog,
							"<html>Must have the current sales person change one or more of these entries.<br><br>You may only adjust items already assigned to you to move them to someone else.</html>");
				}
			}
		} else {
			JOptionPane.showMessageDialog(dialog, "Must select a row.");
		}
	}

	/**
	 * Returns null when nothing is selected.
	 */
	public TransactionItem getSelectedItem() {
		return getItem(getSelectedRow());
	}

	/**
	 * Collects transaction item ids (getId), not catalog item ids. With the flag set, only items
	 * whose makeBackgroundGray is true are kept, and the set drops duplicates.
	 */
	public HashSet<Integer> getItemIds(boolean accountUnpaidItemsOnly) {
		HashSet<Integer> itemIds = new HashSet<Integer>();
		TransactionItem item;
		for (int row = 0; row < getRowCount(); row++) {
			item = getItem(row);
			if (accountUnpaidItemsOnly) {
				if (item.makeBackgroundGray()) {
					itemIds.add(item.getId());
				}
			} else {
				itemIds.add(item.getId());
			}
		}
		return itemIds;
	}

	/**
	 * Returns at the first item whose makeBackgroundGray is true.
	 */
	public boolean transactionContainsAccountItems() {
		TransactionItem item;
		for (int row = 0; row < getRowCount(); row++) {
			item = getItem(row);
			if (item.makeBackgroundGray()) {
				return true;
			}
		}
		return false;
	}

	public TransactionNumbers getAccountItemsAlreadyOnTransactionTransactionNumbers(
			TaxExemptTransactionDetails taxExemptTransactionDetails, boolean accountUnpaidItemsOnly) {
		TransactionItem item;
		// The totals count as tax exempt exactly when exemption details are supplied.
		TransactionNumbers tn = new TransactionNumbers(taxExemptTransactionDetails != null);
		for (int row = 0; row < getRowCount(); row++) {
			item = getItem(row);
			if (accountUnpaidItemsOnly) {
				if (item.makeBackgroundGray()) {
					tn.addTransactionItem(item);
				}
			} else {
				tn.addTransactionItem(item);
			}
		}
		return tn;
	}

	public TransactionNumbers getTransactionNumbers(boolean taxExempt) {
		return getTransactionNumbers(taxExempt, true);
	}

	/**
	 * With auto tip on, the old tip row is removed and the remaining rows are summed as retail
	 * plus sales tax, leaving out item ids -100 and -109. The rounded sum goes to the calculator,
	 * and any tip it returns is inserted as a tax-exempt row. Rows of 10.00+0.80 and 5.00+0.40
	 * pass 16.20.
	 */
	public TransactionNumbers getTransactionNumbers(boolean taxExempt, boolean allowAutoGratToBeAdded) {
		if (AutomaticTipCalculator.hasAutoTipOn()) {
			Integer autoTipEntry = null;
			TransactionItem ti;

			// -109 marks the automatic tip entry
			for (int row = 0; row < getRowCount(); row++) {
				ti = this.getItem(row);
				// The tip row's index is kept so it can be removed before summing, which stops an
				// earlier tip from counting toward the new one.
				if (ti.getItemId().equals(-109)) {
					autoTipEntry = row;
				}
			}

			if (autoTipEntry != null) {
				removeRow(autoTipEntry);
			}

			double totalWithoutGratuity = 0;
			for (int row = 0; row < getRowCount(); row++) {
				ti = this.getItem(row);
				if (!ti.getItemId().equals(-100) && !ti.getItemId().equals(-109)) {
					totalWithoutGratuity += (ti.getItemRetail() + ti.getSalesTaxTotal());
				}
			}
			totalWithoutGratuity = Utils.round(totalWithoutGratuity);

			// Because the old tip row was removed, getItems here holds the current rows without
			// it.
			final TransactionItem automaticTip = AutomaticTipCalculator
					.getAutomaticTip((HBUser) SystemAccess.getSolvitorBAEUser(), getItems(), totalWithoutGratuity);

			if (automaticTip != null) {
				automaticTip.setTaxExempt(true);
				// Index 0 puts the tip at the top of the table, while the selection moves to the
				// last row.
				insertItem(0, "AUTO GRAT", automaticTip);
				Utils.selectLastRow(this);
			}
		}

		// Totals cover every row left in the table, including a newly inserted tip row.
		TransactionNumbers tn = new TransactionNumbers(taxExempt);

		for (Map.Entry<Integer, TransactionItem> e : getAllItems().entrySet()) {
			Integer row = e.getKey();
			TransactionItem ti = e.getValue();
			tn.addTransactionItem(ti);
		}

		return tn;
	}

	/**
	 * True when any row has item id -1.
	 */
	public boolean hasVirtualGiftCard() {
		return this.containsItemId(-1);
	}

	public boolean hasCoupon() {
		return this.containsItemId(-99);
	}

	/**
	 * A null id gives false. Otherwise every row is scanned, with no early exit.
	 */
	private boolean containsItemId(Integer itemId) {
		boolean contains = false;

		if (itemId != null) {
			for (TransactionItem item : this.getItems()) {
				if (item.getItemId() == itemId) {
					contains = true;
				}
			}
		}

		return contains;
	}

	/**
	 * Collects the distinct product types of all rows, for example {1, 3} for rows of types 1, 3
	 * and 1.
	 */
	public HashSet<Integer> getProductTypesOnTransaction() {
		HashSet<Integer> pts = new HashSet<Integer>();
		for (TransactionItem item : this.getItems()) {
			pts.add(item.getProductType());
		}
		return pts;
	}

	/***** GETTERS / SETTERS - END *****/

}
