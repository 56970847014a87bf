/*
 * A Swing table of a transaction's line items, where each row keeps its TransactionItem object in
 * the model column named by the table metadata. A right-click rebuilds a popup menu each time, and
 * its actions go to the callback held in that metadata; edit entries appear only when the callback
 * is a CallbackJTableTransactionItemAllowEdits. The other public methods read rows back as
 * TransactionItem objects to answer questions about the transaction. changeSalesEmp reassigns
 * sales employees in both the database and the rows. getTransactionNumbers first refreshes the
 * automatic tip row and then totals every row.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;
import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.database.QueryConstants;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.callbacks.CallbackJTableTransactionItem;
import com.solvitor.smoke.pos.gui.callbacks.CallbackJTableTransactionItemAllowEdits;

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
	
	/**
	 * LogManager.getLogger() with no argument names the logger after this class.
	 */
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * The metadata supplies the callback, the table id passed to TransactionItem.getV and the
	 * column holding each row's TransactionItem.
	 */
	public HBTableTransactionItem(HBTableMetaData data) {
		super(data);
	}
	
	@Override
	protected void checkForPopup(MouseEvent e) {
		int[] rows = getSelectedRows();
		if (rows.length > 1) {
			Utils.selectRows(this, rows);
		} else {
			int r = rowAtPoint(e.getPoint());
			if (r >= 0 && r < getRowCount()) {
				setRowSelectionInterval(r, r);
			} else {
				clearSelection();
			}
		}
		//reset this for the popup!
		
		int rowindex = getSelectedRow();
		// With nothing selected, no menu is shown, so every menu builder below can rely on
		// getSelectedItem being non-null.
		if (rowindex < 0) {
			return;
		}
		rows = getSelectedRows();
		
		if (e.isPopupTrigger() && e.getComponent() instanceof JTable) {
			// Entry order is edit entries (if allowed), the default entries, two detail entries
			// per selected row, then the export entries.
			final JPopupMenu popupMenuTransactionItemsTable = new JPopupMenu();
			rebuildPopup(popupMenuTransactionItemsTable);
			
			for (int row : rows) {
				TransactionItem ti = getItem(row);
				JMenuItem menuViewItemDetails = new JMenuItem("View Item Details - " + ti.getItemName());
				// The action command carries the item id, or "itemId,itemSkuId" for the SKU entry,
				// so each listener knows which row it came from without re-reading the selection.
				menuViewItemDetails.setActionCommand(String.valueOf(ti.getItemId()));
				menuViewItemDetails.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						viewItemDetails(e.getActionCommand());
					}
				});
				popupMenuTransactionItemsTable.add(menuViewItemDetails);
	
				JMenuItem menuViewItemSkuDetails = new JMenuItem("View Item Sku Details - " + ti.getItemName() + " - " + ti.getPackagingTypeWithQuantity());
				menuViewItemSkuDetails.setActionCommand(ti.getItemId() + "," + ti.getItemSkuId());
				menuViewItemSkuDetails.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						viewItemSkuDetails(e.getActionCommand());
					}
				});
				popupMenuTransactionItemsTable.add(menuViewItemSkuDetails);
			}
			
			popupMenuTransactionItemsTable.addSeparator();
			
			JMenuItem menuExportCSV = new JMenuItem("Export table as CSV...");
			menuExportCSV.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					exportTableAsCSV();
				}
			});
			popupMenuTransactionItemsTable.add(menuExportCSV);
			
			JMenuItem menuExportHTML = new JMenuItem("Export table as HTML...");
			menuExportHTML.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					exportTableAsHTML();
				}
			});
			popupMenuTransactionItemsTable.add(menuExportHTML);
	
			popupMenuTransactionItemsTable.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	private void rebuildPopup(JPopupMenu popupMenuTransactionItemsTable) {
		// The callback type decides editability, which is why the edit actions below can cast the
		// callback to CallbackJTableTransactionItemAllowEdits when reached from this menu.
		if (tableMetaData.getCallback() instanceof CallbackJTableTransactionItemAllowEdits) {
			addEditItemsToPopup(popupMenuTransactionItemsTable);
		}
		addDefaultItemsToPopup(popupMenuTransactionItemsTable);
	}
	
	private void addDefaultItemsToPopup(JPopupMenu popupMenuTransactionItemsTable) {
		JMenuItem menuChangeSalesPerson = new JMenuItem("Change Sales Person");
		menuChangeSalesPerson.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((CallbackJTableTransactionItem)tableMetaData.getCallback()).changeSalesPerson();
			}
		});
		popupMenuTransactionItemsTable.add(menuChangeSalesPerson);

		JMenuItem menuViewTaxOnItem = new JMenuItem("View Tax On Item...");
		menuViewTaxOnItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((CallbackJTableTransactionItem)tableMetaData.getCallback()).viewTaxOnItem();
			}
		});
		popupMenuTransactionItemsTable.add(menuViewTaxOnItem);

		popupMenuTransactionItemsTable.addSeparator();
	}

	private void addEditItemsToPopup(final JPopupMenu popupMenuTransactionItemsTable) {
		JMenuItem menuItemDeleteItem = new JMenuItem("Remove Item");
		menuItemDeleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				removeSelectedItems();
			}
		});
		popupMenuTransactionItemsTable.add(menuItemDeleteItem);
		popupMenuTransactionItemsTable.addSeparator();
		// Only the item in getSelectedRow (the first selected index) decides whether quantity
		// changes are offered, even when several rows are selected.
		int itemId = getSelectedItem().getItemId();
		if (!SmokeUtils.isItemDiscountableOrAbleToChangeQuantity(itemId)) {
			JMenuItem menuChangeQuantity = new JMenuItem("Cannot change quantity for this item.");
			menuChangeQuantity.setEnabled(false);
			popupMenuTransactionItemsTable.add(menuChangeQuantity);
		} else {
			JMenuItem menuChangeQuantity = new JMenuItem("Change Quantity...");
			menuChangeQuantity.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					changeQuantityToSpecificAmount();
				}
			});
			popupMenuTransactionItemsTable.add(menuChangeQuantity);
			// SKU switching is offered only for a single selected row, since one target SKU
			// applies to one item.
			if (getSelectedRowCount() == 1) {
				popupMenuTransactionItemsTable.addSeparator();
				LinkedHashMap<Integer, ItemSku> skus = SmokeUtils.getDB().itemSkusGetForItemId(itemId, true);

				for (final ItemSku sku : skus.values()) {
					String menuName = "Change to " + sku.getPackagingTypeWithQuantity();
					JMenuItem menuChangeQuantityToItemSku = new JMenuItem(menuName);
					// The SKU id travels as the action command and is parsed back to an int in the
					// listener.
					menuChangeQuantityToItemSku.setActionCommand(String.valueOf(sku.getItemSkuId()));
					menuChangeQuantityToItemSku.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							changeItemSku(Integer.parseInt(e.getActionCommand()));
						}
					});
					// The row's current SKU is listed but disabled, so it cannot be chosen as its
					// own replacement.
					if (sku.getItemSkuId() == getSelectedItem().getItemSkuId()) {
						menuChangeQuantityToItemSku.setEnabled(false);
					}
					popupMenuTransactionItemsTable.add(menuChangeQuantityToItemSku);
				}
			}
		}
		popupMenuTransactionItemsTable.addSeparator();
	}

	protected void changeItemSku(int itemSkuId) {
		((CallbackJTableTransactionItemAllowEdits)tableMetaData.getCallback()).changeItemSku(itemSkuId);
	}

	protected void changeQuantityToSpecificAmount() {
		((CallbackJTableTransactionItemAllowEdits)tableMetaData.getCallback()).changeQuantityToSpecificAmount();
	}

	protected void removeSelectedItems() {
		((CallbackJTableTransactionItemAllowEdits)tableMetaData.getCallback()).removeSelectedItems();
	}

	/**
	 * Returns null for a negative row, which is what getSelectedRow gives when nothing is
	 * selected.
	 */
	private TransactionItem getItem(int row) {
		if (row > -1) {
			return (TransactionItem)model.getValueAt(row, tableMetaData.getColumnForObject());
		} else {
			return null;
		}
	}

	/**
	 * Same lookup as getItem, exposed publicly.
	 */
	public TransactionItem getItemX(int row) {
		if (row > -1) {
			return (TransactionItem)model.getValueAt(row, tableMetaData.getColumnForObject());
		} else {
			return null;
		}
	}
	
	/**
	 * Builds a fresh list of every row's item on each call, in model row order.
	 */
	private LinkedList<TransactionItem> getItems() {
		LinkedList<TransactionItem> items = new LinkedList<TransactionItem>();
		for (int row=0;row<model.getRowCount();row++) {
			//TODO: Memoize this!!
			items.add((TransactionItem)model.getValueAt(row, tableMetaData.getColumnForObject()));
		}
		return items;
	}
	
	/**
	 * Keys are row indices, in ascending order; LinkedHashMap keeps that insertion order.
	 */
	public LinkedHashMap<Integer, TransactionItem> getAllItems() {
		LinkedHashMap<Integer, TransactionItem> items = new LinkedHashMap<Integer, TransactionItem>();
		for (int row=0;row<model.getRowCount();row++) {
			TransactionItem ti = (TransactionItem)model.getValueAt(row, tableMetaData.getColumnForObject());
			items.put(row, ti);
		}
		return items;
	}
	
	public LinkedHashMap<Integer, TransactionItem> getItemsSelected() {
		LinkedHashMap<Integer, TransactionItem> items = new LinkedHashMap<Integer, TransactionItem>();
		// Keys are the selected row indices in the order getSelectedRows returns them.
		int[] rows = getSelectedRows();//defaults sort
		for (int row : rows) {
			items.put(row, (TransactionItem)model.getValueAt(row, tableMetaData.getColumnForObject()));
		}
		return items;
	}
	
	@Override
	public int[] getSelectedRows() {
		// Every caller here, including getItemsSelected and changeSalesEmp, gets the rows after
		// Utils.sortIntegerDescendingPrimitives rather than in raw selection order.
		int[] rowsArray = super.getSelectedRows();
		return Utils.sortIntegerDescendingPrimitives(rowsArray);
	}
	
	public boolean allowIncreaseDecreaseDiscountForSelectedItems() {
		boolean allowAdjustment = getRowCount() >= 0;
		if (allowAdjustment) {
			LinkedHashMap<Integer, TransactionItem> selected = getItemsSelected();
			// Any selected item that fails SmokeUtils.isItemDiscountableOrAbleToChangeQuantity
			// makes the result false; with no selected rows the result is true.
			for (Map.Entry<Integer, TransactionItem> e : selected.entrySet()) {
				TransactionItem item = e.getValue();
				if (allowAdjustment) {
					if (!SmokeUtils.isItemDiscountableOrAbleToChangeQuantity(item.getItemId())) {
						allowAdjustment = false;
					}
				}
			}
		}
		return allowAdjustment;
	}

	public void addItem(String s, TransactionItem ti) {
		LOGGER.info("ADD ITEM -> " + s + " -> " + ti.getItemName());
		// Appends the row built by ti.getV for this table's id and moves the selection to the last
		// row.
		model.addRow(ti.getV(tableMetaData.getTableId()));
		Utils.selectLastRow(this);
	}
	
	public void insertItem(int row, String s, TransactionItem ti) {
		LOGGER.info("ADD ITEM -> " + s + " -> " + ti.getItemName());
		// Inserts at the given index, but the selection still moves to the last row, not to the
		// inserted one.
		model.insertRow(row, ti.getV(tableMetaData.getTableId()));
		Utils.selectLastRow(this);
	}

	public void changeSalesEmp(JDialog dialog, DateTime minDateTime, DateTime maxDateTime, int tableForUpdate, HBUser userMakingChange) {
		// Holds the distinct sales employee ids of the selected rows, so its size tells whether
		// they all belong to one employee.
		HashSet<Integer> usersAssignedToItems = new HashSet<Integer>();
		int[] rows = getSelectedRows();
		for (int r : rows) {
			TransactionItem ti = (TransactionItem) getItem(r);
			usersAssignedToItems.add(ti.getSalesEmployeeId());			
		}
		if (rows.length > 0) {
			boolean allowAdjustment = false;
			int salesEmployeeIdForTIs = -1; 
			// If getUser returns null, nothing is changed and no message is shown.
			HBUser userAdjustingItems = SmokeUtils.getUser(dialog, 28);
			if (null != userAdjustingItems) {
				if (usersAssignedToItems.size() > 0) {
					// With payroll active and a non-master adjuster, the change is allowed only
					// when all selected rows share one employee and that employee is the adjuster;
					// for example, rows held by employees 5 and 7 give a set of size 2 and are
					// refused.
					if (PayrollModule.isActive() && !SystemAccess.userIsMasterUser(userAdjustingItems)) {
						if (usersAssignedToItems.size() == 1) {
							salesEmployeeIdForTIs = usersAssignedToItems.iterator().next();
							if (SystemAccess.userIsMasterUser(userAdjustingItems) || userAdjustingItems.getId().equals(salesEmployeeIdForTIs)) {
								allowAdjustment = true;
							}
						}						
					} else {
						allowAdjustment = true;//Payroll inactive or master user: any employee may be reassigned.
					}
					if (allowAdjustment) {
						String questionToAsk = "Who is the new Sales Person?";
						HBUser newUserForItem = SmokeUtils.selectEmployee(this, userMakingChange, questionToAsk);
						if (null != newUserForItem) {
							for (int row : rows) {
								TransactionItem ti = (TransactionItem)getItem(row);
								LOGGER.trace("Change Sales Employee On Item - Original Employee ID: " + ti.getSalesEmployeeId() + " - Trans Item ID: " + ti.getId() + " - Amount: " + ti.getItemRetail());
								// The database row in TRANSACTION_ITEM_TABLES[tableForUpdate] is
								// updated before the in-memory item and table row, so a failing
								// update leaves this row's displayed item unchanged.
								SmokeUtils.getDB().executeUpdateOrDelete("update " + QueryConstants.TRANSACTION_ITEM_TABLES[tableForUpdate] + " set salesemployeeid = " + newUserForItem.getId() + " where id = " + ti.getId());
								ti.setSalesEmployeeId(newUserForItem.getId());
								updateRow(row, ti);
							}
						}
						// Runs even when no new employee was picked, re-selecting the same rows.
						Utils.selectRows(this, rows);//Tell the subscribing items that they have changed!							
					} else {
						JOptionPane.showMessageDialog(dialog, "<html>Must have the current sales person change one or more of these entries.<br><br>You may only adjust items already assigned to you to move them to someone else.</html>");
					}
				}					
			}			
		} else {
			JOptionPane.showMessageDialog(dialog, "Must select a row.");
		}	
	}

	public TransactionItem getSelectedItem() {
		return getItem(getSelectedRow());
	}

	/**
	 * When accountUnpaidItemsOnly is true, only rows whose makeBackgroundGray() is true are
	 * included, the same test transactionContainsAccountItems uses; the ids are transaction item
	 * ids from getId, not catalog item ids.
	 */
	public HashSet<Integer> getItemIds(boolean accountUnpaidItemsOnly) {
		HashSet<Integer> itemIds = new HashSet<Integer>();
		for (int row=0;row<getRowCount();row++) {
			TransactionItem item = getItem(row);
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

	public boolean transactionContainsAccountItems() {
		for (int row=0;row<getRowCount();row++) {
			TransactionItem item = getItem(row);
			if (item.makeBackgroundGray()) {
				return true;
			}
		}
		return false;
	}

	public TransactionNumbers getAccountItemsAlreadyOnTransactionTransactionNumbers(TaxExemptTransactionDetails taxExemptTransactionDetails, boolean accountUnpaidItemsOnly) {
		// The TransactionNumbers are tax-exempt exactly when details are supplied; rows are
		// filtered as in getItemIds.
		TransactionNumbers tn = new TransactionNumbers(taxExemptTransactionDetails != null);
		for (int row=0;row<getRowCount();row++) {
			TransactionItem item = getItem(row);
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
		// This branch changes the table: it removes an item id -109 row, recomputes the tip and
		// may insert a new row before totals are taken.
		if (AutomaticTipCalculator.hasAutoTipOn()) {
			Integer autoTipEntry = null;
			for (int row=0;row<getRowCount();row++) {
				TransactionItem ti = getItem(row);
				// If several rows match, the loop keeps the last, so only the highest-index one is
				// removed.
				if (ti.getItemId().equals(-109)) {
					autoTipEntry = row;
				}
			}

			if (autoTipEntry != null) {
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

			double totalWithoutGratuity = 0.0;
			for (int row=0;row<getRowCount();row++) {
				TransactionItem ti = getItem(row);
				LOGGER.info("Item #" + row + " -> " + ti.getQuantity() + " of " + ti.getItemName() + " [" + ti.getItemId() + "|" + ti.getItemSkuId() + "] [HASHCODE: " + ti.hashCode() + "]");
				// Rows with item id -100 or -109 are left out of the base; for example, items of
				// 10.00 plus 0.80 tax and 5.00 plus 0.40 tax give 16.20 before Utils.round.
				if (!ti.getItemId().equals(-100) && !ti.getItemId().equals(-109)) {
					totalWithoutGratuity += ti.getItemRetail()+ti.getSalesTaxTotal();
				}
			}
			totalWithoutGratuity = Utils.round(totalWithoutGratuity);
			//Auto Tip
			TransactionItem automaticTip = AutomaticTipCalculator.getAutomaticTip((HBUser)SystemAccess.getSolvitorBAEUser(), getItems(), totalWithoutGratuity);
			if (automaticTip != null) {
				// The inserted tip is made tax-exempt and placed at row 0; the totals below then
				// include it.
				automaticTip.setTaxExempt(true);
				insertItem(0, "AUTO GRAT", automaticTip);
				Utils.selectLastRow(this);
			}
		}
		
		TransactionNumbers tn = new TransactionNumbers(taxExempt);
		// Totals are taken from the current rows, so any tip inserted above is counted.
		for (Map.Entry<Integer, TransactionItem> e : getAllItems().entrySet()) {
			Integer row = e.getKey();
			TransactionItem ti = e.getValue();
			tn.addTransactionItem(ti);
			LOGGER.info("Item #" + row + " -> " + ti.getQuantity() + " of " + ti.getItemName() + " [" + ti.getItemId() + "|" + ti.getItemSkuId() + "] [Identity Hash: " + System.identityHashCode(ti) + "]");
		}
		return tn;
	}

	public boolean hasVirtualGiftCard() {
		// True when any row has item id -1.
		return containsItemId(-1);
	}

	public boolean hasCoupon() {
		// True when any row has item id -99.
		return containsItemId(-99);
	}

	private boolean containsItemId(Integer itemId) {
		// A null id gives false; otherwise every row is scanned and the loop does not stop at the
		// first match.
		boolean contains = false;
		if (itemId != null) {
			for (TransactionItem item : getItems()) {
				if (item.getItemId() == itemId) {
					contains = true;
				}
			}			
		}
		return contains;
	}

	public HashSet<Integer> getProductTypesOnTransaction() {
		// Each product type appears once however many rows share it.
		HashSet<Integer> pts = new HashSet<Integer>();
		for (TransactionItem item : getItems()) {
			pts.add(item.getProductType());
		}
		return pts;
	}

}
