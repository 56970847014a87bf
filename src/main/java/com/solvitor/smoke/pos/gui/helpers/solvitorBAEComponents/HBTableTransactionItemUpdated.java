/*
 * Shows a transaction's line items in a table whose rows each hold a TransactionItem, and builds a
 * right-click menu whose entries forward actions to the table's callback. The edit entries
 * (remove, change quantity, change sku) appear only when the callback is a
 * CallbackJTableTransactionItemAllowEdits, and they act on the current selection, so checkForPopup
 * settles the selection before the menu is built. Read helpers cast the rows to TransactionItem
 * and collect ids, product types or totals. When automatic tips are on, getTransactionNumbers also
 * rewrites the table: it removes the last row with item id -109, inserts a newly computed tip row
 * at the top, and then sums every row.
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

/**
 * Every row object is used as a TransactionItem; the getters cast without checking, so any other
 * HBObject in the table would make them throw ClassCastException.
 */
public class HBTableTransactionItemUpdated extends HBTable {

	private static final long serialVersionUID = 2732662755212973195L;
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * The popup actions later read tableMetaData.getCallback(), a field inherited from HBTable, so
	 * the metadata passed here decides which menu entries can work.
	 */
	public HBTableTransactionItemUpdated(HBTableMetaData data) {
		super(data);
	}
	
	@Override
	protected void checkForPopup(MouseEvent e) {
        // With more than one row selected, the selection is kept and re-applied through
        // Utils.selectRows, so right-clicking one of several rows does not collapse it; otherwise
        // the row under the pointer becomes the only selection, or the selection is cleared when
        // the click lands outside every row.
        int[] rows = this.getSelectedRows();
        if (rows.length > 1) {
        	Utils.selectRows(HBTableTransactionItemUpdated.this, rows);
        }
        else {
            int r = this.rowAtPoint(e.getPoint());
            if (r >= 0 && r < this.getRowCount()) {
                this.setRowSelectionInterval(r, r);
            } else {
                this.clearSelection();
            }
        }
        
		// No menu is shown when no row ends up selected, since every entry acts on selected items;
		// getSelectedRows is read again because the selection may have just changed above.
		int rowindex = this.getSelectedRow();
		if (rowindex < 0) {
		    return ;
		} 
		rows = this.getSelectedRows();
        // The menu is rebuilt on each trigger, so its entries reflect the current selection;
        // isPopupTrigger keeps it from opening on clicks that are not the platform's popup
        // gesture.
        if (e.isPopupTrigger() && e.getComponent() instanceof JTable ) {
            JPopupMenu popupMenuTransactionItemsTable = new JPopupMenu();
            rebuildPopup(popupMenuTransactionItemsTable);
            // Adds a pair of detail entries for each selected row, so selecting three rows yields
            // six entries.
            for (int row : rows) {
	            TransactionItem ti = getItem(row);
	            //
	            // view this item's details
	            //
	            JMenuItem menuViewItemDetails = new JMenuItem("View Item Details - " + ti.getItemName());
	            // The item id travels in the action command and is read back by viewItemDetails
	            // when the entry is chosen, so the listener keeps no reference to ti.
	            menuViewItemDetails.setActionCommand(String.valueOf(ti.getItemId()));
	            menuViewItemDetails.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                	viewItemDetails(e.getActionCommand());
	                }
	            });
	            popupMenuTransactionItemsTable.add(menuViewItemDetails);
	            //
	            // view this item's size/package  details
	            //
	            JMenuItem menuViewItemSkuDetails = new JMenuItem("View Item Sku Details - " + ti.getItemName() + " - " + ti.getPackagingTypeWithQuantity());
	            // Item id and sku id are joined with a comma, e.g. item 12 with sku 40 gives
	            // "12,40", which viewItemSkuDetails receives as one string.
	            menuViewItemSkuDetails.setActionCommand(ti.getItemId() + "," + ti.getItemSkuId()); 
	            menuViewItemSkuDetails.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                	viewItemSkuDetails(e.getActionCommand());
	                }
	            });
	            popupMenuTransactionItemsTable.add(menuViewItemSkuDetails);
            }
            // The export entries that follow act on the whole table, not only on the selected
            // rows.
            popupMenuTransactionItemsTable.addSeparator();
            
            //
            // export table as CSV
            //
            JMenuItem menuExportCSV = new JMenuItem("Export table as CSV...");
            menuExportCSV.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		HBTableTransactionItemUpdated.this.exportTableAsCSV();
            	}
            });
            popupMenuTransactionItemsTable.add(menuExportCSV);
            //
            // export table as HTML
            //
            JMenuItem menuExportHTML = new JMenuItem("Export table as HTML...");
            menuExportHTML.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		HBTableTransactionItemUpdated.this.exportTableAsHTML();
            	}
            });
            popupMenuTransactionItemsTable.add(menuExportHTML);
            //
            // popup menu
            //
            popupMenuTransactionItemsTable.show(e.getComponent(), e.getX(), e.getY());
        }
	}
	
	/**
	 * Edit entries come first and only when the callback accepts edits; the default entries are
	 * added in every case. The casts in the edit delegates depend on this check having passed.
	 */
	private void rebuildPopup(JPopupMenu popupMenuTransactionItemsTable) {
		if (tableMetaData.getCallback() instanceof CallbackJTableTransactionItemAllowEdits) {
			addEditItemsToPopup(popupMenuTransactionItemsTable);
		}
		addDefaultItemsToPopup(popupMenuTransactionItemsTable);
	}
	/**
	 * These handlers cast the callback to CallbackJTableTransactionItem when clicked, so a
	 * callback of another type would throw ClassCastException at click time, not when the menu is
	 * built.
	 */
	private void addDefaultItemsToPopup(JPopupMenu popupMenuTransactionItemsTable) {
        //
		// change sales person 
		//
        JMenuItem menuChangeSalesPerson = new JMenuItem("Change Sales Person");
        menuChangeSalesPerson.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				((CallbackJTableTransactionItem)tableMetaData.getCallback()).changeSalesPerson();
            }
        });
        popupMenuTransactionItemsTable.add(menuChangeSalesPerson);
        //
		// view tax on item
		//
        JMenuItem menuViewTaxOnItem = new JMenuItem("View Tax On Item...");
        menuViewTaxOnItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				((CallbackJTableTransactionItem)tableMetaData.getCallback()).viewTaxOnItem();
            }
        });
        popupMenuTransactionItemsTable.add(menuViewTaxOnItem);
        popupMenuTransactionItemsTable.addSeparator();
	}
	/**
	 * checkForPopup calls this only after confirming that a row is selected, so getSelectedItem
	 * below has a row to read.
	 */
	private void addEditItemsToPopup(JPopupMenu popupMenuTransactionItemsTable) {
        //
        // remove item
        //
        JMenuItem menuItemDeleteItem = new JMenuItem("Remove Item");
        menuItemDeleteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
            	removeSelectedItems();
            }
        });
        popupMenuTransactionItemsTable.add(menuItemDeleteItem);
        popupMenuTransactionItemsTable.addSeparator();
        
        // Only the first selected row's item decides whether quantity changes are offered, even
        // when several rows are selected.
        int itemId = getSelectedItem().getItemId();
        if (!SmokeUtils.isItemDiscountableOrAbleToChangeQuantity(itemId)) {
            JMenuItem menuChangeQuantity = new JMenuItem("Cannot change quantity for this item.");
            menuChangeQuantity.setEnabled(false);
            popupMenuTransactionItemsTable.add(menuChangeQuantity);
        }
        else {
        	//
            // change quantity to a specific amount
            //
            JMenuItem menuChangeQuantity = new JMenuItem("Change Quantity...");
            menuChangeQuantity.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	changeQuantityToSpecificAmount();
                }
            });
            popupMenuTransactionItemsTable.add(menuChangeQuantity);
            //
            // only offer sku changes if ONE row is selected
            //
            if (getSelectedRowCount() == 1) {
	            popupMenuTransactionItemsTable.addSeparator();
	            // Lists the item's skus from the database; each entry carries its sku id in the
	            // action command, and the listener parses it back to an int for changeItemSku.
	            LinkedHashMap<Integer, ItemSku> skus = SmokeUtils.getDB().itemSkusGetForItemId(itemId, true);
	            for (ItemSku sku : skus.values()) {
	                String menuName = "Change to " + sku.getPackagingTypeWithQuantity();
	                JMenuItem menuChangeQuantityToItemSku = new JMenuItem(menuName);
	                menuChangeQuantityToItemSku.setActionCommand(String.valueOf(sku.getItemSkuId()));
	                menuChangeQuantityToItemSku.addActionListener(new ActionListener() {
	                    public void actionPerformed(ActionEvent e) {
	                    	changeItemSku(Integer.parseInt(e.getActionCommand()));
	                    }
	                });
	                // The row's current sku is shown but disabled, so its existing sku cannot be
	                // chosen again.
	                if (sku.getItemSkuId() == getSelectedItem().getItemSkuId()) {
	                	menuChangeQuantityToItemSku.setEnabled(false);
	                }
	                popupMenuTransactionItemsTable.add(menuChangeQuantityToItemSku);
	            }
            }
        }
        popupMenuTransactionItemsTable.addSeparator();
	}
	
	/**
	 * These three delegates cast to CallbackJTableTransactionItemAllowEdits; they are reached only
	 * from entries built by addEditItemsToPopup, which rebuildPopup guards with the same type
	 * check.
	 */
	protected void changeItemSku(int itemSkuId) {
		((CallbackJTableTransactionItemAllowEdits)tableMetaData.getCallback()).changeItemSku(itemSkuId);
	}
	protected void changeQuantityToSpecificAmount() {
		((CallbackJTableTransactionItemAllowEdits)tableMetaData.getCallback()).changeQuantityToSpecificAmount();
	}
	protected void removeSelectedItems() {
		((CallbackJTableTransactionItemAllowEdits)tableMetaData.getCallback()).removeSelectedItems();
	}

	
	/*
	 * transaction items
	 */
	
	/**
	 * get the transaction item at the given row
	 */
	public TransactionItem getItem(int row) {
		// Returns null only when the base table gives no object for the row; any non-null object
		// is cast.
		HBObject hbo = getObject(row);
		if (hbo != null) {
			return (TransactionItem)hbo;
		}
		return null;
	}
	/**
	 * return a list of all transaction items from this transaction
	 */
	public LinkedList<TransactionItem> getItems() {
		// Builds a new list in getObjects order, so adding to or removing from the result does not
		// add or remove table rows.
		LinkedList<TransactionItem> items = new LinkedList<TransactionItem>();
		LinkedList<HBObject> objects = super.getObjects();
		for (HBObject hbo : objects) {
			items.add((TransactionItem)hbo);
		}
		return items;
	}
	/**
	 * return a LinkedHashMap of Integer (row number) to TransactionItem
	 */
	public LinkedHashMap<Integer, TransactionItem> getItemsWithRowNumbers() {
		LinkedHashMap<Integer, TransactionItem> items = new LinkedHashMap<Integer, TransactionItem>();
		LinkedList<HBObject> objects = super.getObjects();
		// Keys are consecutive indexes from 0 in getObjects order, e.g. three rows give keys 0, 1
		// and 2.
		int row = 0;
		for (HBObject hbo : objects) {
			items.put(row++, (TransactionItem)hbo);
		}
		return items;
	}
	
	/**
	 * get any transaction items currently selected
	 * @return key=row, value=TransactionItem
	 */
	public LinkedHashMap<Integer, TransactionItem> getItemsSelected() {
		// Keys are the selected row indexes from getSelectedRows, in ascending order; with no
		// selection the map is empty.
		LinkedHashMap<Integer, TransactionItem> items = new LinkedHashMap<Integer, TransactionItem>();
		int[] rows = getSelectedRows();
		for (int row : rows) {
			HBObject hbo = getObject(row);
			items.put(row, (TransactionItem)hbo);
		}
		return items;
	}
	/**
	 * return the row numbers selected but make sure the selected rows are highest to lowest
	 * this is so if we loop over rows and remove them, we never have issues
	 */
	public int[] getSelectedRowsXX() {
		// E.g. a selection of {1, 2, 4} becomes {4, 2, 1}, so removing row 4 first leaves the
		// indexes 2 and 1 still pointing at the same items.
		int[] rowsArray = super.getSelectedRows();
		return Utils.sortIntegerDescendingPrimitives(rowsArray);
	}

	/**
	 * Allow the adjusting of the item price components?
	 * --every selected item must be discountable
	 * 
	 * @return true to allow
	 */
	public boolean allowIncreaseDecreaseDiscountForSelectedItems() {
		// Starts true and turns false at the first selected item that SmokeUtils rejects; the
		// inner allowAdjustment check skips further lookups after that. With nothing selected the
		// loop does not run and the result is true.
		boolean allowAdjustment = true;
		if (getRowCount() < 0) {
			allowAdjustment = false;
		}
		if (allowAdjustment) {
			for (Map.Entry<Integer, TransactionItem> e : getItemsSelected().entrySet()) {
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
	
	
	/**
	 * add item at the end of the list
	 * 
	 */
	public void addItem(String s, TransactionItem ti) {
		// After appending, the new last row becomes the selection; s appears only in the log line.
		LOGGER.info("ADD ITEM -> "+ s + " -> " +ti.getItemName());//DEBUG
		addRow(ti);
        Utils.selectLastRow(HBTableTransactionItemUpdated.this);
	}
	

	/**
	 * add item at ANY row
	 */
	public void insertItem(int row, String s, TransactionItem ti) {
		// Inserts at the given row but still selects the last row, e.g. inserting at row 0 of a
		// five-row table leaves row 4 selected.
		LOGGER.info("ADD ITEM -> "+ s + " -> " +ti.getItemName());//DEBUG
		insertRow(row, ti);
        Utils.selectLastRow(HBTableTransactionItemUpdated.this);
	}
	

	/**
	 * change the sales employee on the selected items
	 */
	public void changeSalesEmp(JDialog dialog, DateTime minDateTime, DateTime maxDateTime, int tableForUpdate, HBUser userMakingChange) {
		// Collects the distinct sales employee ids of the selected rows; the size of this set
		// decides whether a non-master user may reassign them.
		HashSet<Integer> usersAssignedToItems = new HashSet<Integer>();
		int[] rows = getSelectedRows();
		for (int r : rows) {
			TransactionItem ti = getItem(r);
			usersAssignedToItems.add(ti.getSalesEmployeeId());
		}
		if (rows.length > 0) {
			boolean allowAdjustment = false;
			int salesEmployeeIdForTIs = -1;
			// Asks for the user performing the change through SmokeUtils.getUser; a null result
			// ends the method without any message.
			HBUser userAdjustingItems = SmokeUtils.getUser(dialog, 28);
			if (null != userAdjustingItems && usersAssignedToItems.size() > 0) {
				//
				// is this person allowed to adjust the sales employee?
				// --3 scenarios
				//
				if (PayrollModule.isActive() && !SystemAccess.userIsMasterUser(userAdjustingItems)) {
					// With the payroll module active and a non-master user, the change is allowed
					// only when all selected items share one sales employee whose id equals the
					// adjusting user's id; e.g. items assigned to ids 5 and 7 are refused even for
					// user 5. In every other case it is allowed.
					if (usersAssignedToItems.size() == 1) {
						salesEmployeeIdForTIs = usersAssignedToItems.iterator().next();
						if (SystemAccess.userIsMasterUser(userAdjustingItems) || // master user
							userAdjustingItems.getId().equals(salesEmployeeIdForTIs)) { // OR trying to change from me
							allowAdjustment = true;
						}
					}
				}
				else {
					allowAdjustment = true;
				}
				//
				// perform the adjustment
				//
				if (allowAdjustment) {
					String questionToAsk = "Who is the new Sales Person?";
					// Each selected row is written to the database first and then to the in-memory
					// item and table row. tableForUpdate picks the table name from
					// QueryConstants.TRANSACTION_ITEM_TABLES and must be a valid index into that
					// array.
					HBUser newUserForItem = SmokeUtils.selectEmployee(this, userMakingChange, questionToAsk);
					if (null != newUserForItem) {
						for (int row : rows) {
							TransactionItem ti = getItem(row);
							LOGGER.trace("Change Sales Employee On Item - Original Employee ID: " + ti.getSalesEmployeeId() + " - Trans Item ID: " + ti.getId() + " - Amount: " + ti.getItemRetail());
							SmokeUtils.getDB().executeUpdateOrDelete("update " + QueryConstants.TRANSACTION_ITEM_TABLES[tableForUpdate] + " set salesemployeeid = " + newUserForItem.getId() + " where id = " + ti.getId());
							ti.setSalesEmployeeId(newUserForItem.getId());
							updateRow(row, ti);
						}
					}
			        // Re-applies the original row selection after the updates; this also runs when
			        // selectEmployee returned null and nothing changed.
			        Utils.selectRows(this, rows);
				}
				else {
					JOptionPane.showMessageDialog(dialog, "<html>Must have the current sales person change one or more of these entries.<br><br>You may only adjust items already assigned to you to move them to someone else.</html>");
				}
			}
		}
		else {
			JOptionPane.showMessageDialog(dialog, "Must select a row.");
		}
	}
	
	
	public TransactionItem getSelectedItem() {
		// With no selection, getSelectedRow returns -1, which is passed on to getItem unchanged.
		return getItem(getSelectedRow());
	}
	
	
	/**
	 * With accountUnpaidItemsOnly set, only rows whose item reports makeBackgroundGray() count.
	 * The ids come from getId(), not getItemId(), and duplicates collapse in the set.
	 */
	public HashSet<Integer> getItemIds(boolean accountUnpaidItemsOnly) {
		HashSet<Integer> itemIds = new HashSet<Integer>();
		for (int row = 0; row < getRowCount(); ++row) {
			TransactionItem item = getItem(row);
			if (accountUnpaidItemsOnly) {
				if (item.makeBackgroundGray()) {
					itemIds.add(item.getId());
				}
			}
			else {
				itemIds.add(item.getId());
			}
		}
		return itemIds;
	}
	
	
	public boolean transactionContainsAccountItems() {
		// Stops at the first row whose item reports makeBackgroundGray(); an empty table gives
		// false.
		for (int row = 0; row < getRowCount(); ++row) {
			TransactionItem item = getItem(row);
			if (item.makeBackgroundGray()) {
				return true;
			}
		}
		return false;
	}
	
	
	public TransactionNumbers getAccountItemsAlreadyOnTransactionTransactionNumbers(TaxExemptTransactionDetails taxExemptTransactionDetails, boolean accountUnpaidItemsOnly) {
		// The constructor flag is true whenever exemption details are supplied; the details object
		// is not otherwise used. Rows are filtered by the same rule as in getItemIds.
		TransactionNumbers tn = new TransactionNumbers(taxExemptTransactionDetails != null);
		for (int row = 0; row < getRowCount(); ++row) {
			TransactionItem item = getItem(row);
			if (accountUnpaidItemsOnly) {
				if (item.makeBackgroundGray()) {
					tn.addTransactionItem(item);
				}
			}
			else {
				tn.addTransactionItem(item);
			}
		}
		return tn;
	}
	
	
	/**
	 * return the transaction numbers for this transaction
	 * 
	 * --also regenerates the automatic gratuity, could be a performance hindrance if we call getTransactionNumbers multiple times
	 */
	public TransactionNumbers getTransactionNumbers(boolean taxExempt) {
		//
		// if automatic tips calculation is on, lets just go remove any AUTO GRAT line items and replace them
		// --we do this so instead of adding it in multiple places in the software
		// --this way, if more items are added or removed, we just respect those numbers and re-generate the automatic gratuity
		// --if you add and remove a filet a dozen times, you'd add/remove items a dozen times
		//
		if (AutomaticTipCalculator.hasAutoTipOn()) {
			Integer autoTipEntry = null;
			// Keeps the index of the last row whose item id is -109, and only that one row is
			// removed.
			for (int row = 0; row < getRowCount(); ++row) {
				TransactionItem ti = getItem(row);
				if (ti.getItemId().equals(-109)) {
					autoTipEntry = row;
				}
			}
			//
			// remove the existing auto gratuity row
			//
			if (autoTipEntry != null) {
				removeRow(autoTipEntry);
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				LOGGER.info("REMOVING AUTO GRAT ROW -> " + autoTipEntry);
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
			}
			else {
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				LOGGER.info("NO AUTO GRAT TO REMOVE!"); //DEBUG
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				LOGGER.info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
			}
			//
			// now regenerate the tip
			//
			double totalWithoutGratuity = 0d;
			// Sums retail plus sales tax for every remaining row except item ids -100 and -109,
			// e.g. rows of 10.00 + 0.80 and 5.00 + 0.40 give 16.20, which Utils.round then rounds
			// before the tip is computed.
			for (int row = 0; row < getRowCount(); ++row) {
				TransactionItem ti = getItem(row);
				LOGGER.info("Item #" + row + " -> " + ti.getQuantity() + " of " + ti.getItemName());
				if (!ti.getItemId().equals(-100) && 
					!ti.getItemId().equals(-109)) {
					totalWithoutGratuity += ti.getItemRetail() + ti.getSalesTaxTotal();
				}
			}
			//
			// round here just to be safe
			//
			totalWithoutGratuity = Utils.round(totalWithoutGratuity);
			//
			// insert new row for gratuity
			//
			TransactionItem automaticTip = AutomaticTipCalculator.getAutomaticTip((HBUser) SystemAccess.getSolvitorBAEUser(), getItems(), totalWithoutGratuity);
			if (automaticTip != null) {
				automaticTip.setTaxExempt(true);
				insertItem(0, "AUTO GRAT", automaticTip);
				Utils.selectLastRow(HBTableTransactionItemUpdated.this);
			}
		}
		//
		// now add up all the rows
		//
		TransactionNumbers tn = new TransactionNumbers(taxExempt);
		// Totals are summed after the tip row has been replaced, so the returned numbers include
		// the new tip; taxExempt applies to the whole TransactionNumbers.
		int row = 0;
		for (TransactionItem ti : getItems()) {
			tn.addTransactionItem(ti);
			LOGGER.info("Item #" + row++ + " -> " + ti.getQuantity() + " of " + ti.getItemName() + " [" + ti.getItemId() + "|" + ti.getItemSkuId() + "]"); //DEBUG
		}
		return tn;
	}


	public boolean hasVirtualGiftCard() {
		// hasVirtualGiftCard and hasCoupon only test for item ids -1 and -99 through
		// containsItemId.
		return containsItemId(-1);
	}
	public boolean hasCoupon() {
		return containsItemId(-99);
	}
	private boolean containsItemId(Integer itemId) {
		// Scans every item without stopping early; a null id gives false.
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
		// Collects the distinct product types across all rows; an empty table gives an empty set.
		HashSet<Integer> pts = new HashSet<Integer>();
		for (TransactionItem item : getItems()) {
			pts.add(item.getProductType());
		}
		return pts;
	}
	
}
