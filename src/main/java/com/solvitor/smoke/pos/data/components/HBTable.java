/*
 * A Swing table that is configured entirely from an HBTableMetaData object and whose rows are
 * HBObject instances turned into cell vectors for the metadata's table id. rebuild creates the
 * model, per-column renderers, widths, hidden columns, sorting and drag and drop from the
 * metadata, and the constructor then wires listeners that forward selection, single-click,
 * double-click and drag-drop events to the metadata's callback. The shared clearingTable flag is
 * raised while rows are added, inserted, updated or cleared and while the selection is cleared, so
 * the selection events those changes fire are not passed to the callback. A right-click builds a
 * popup from metadata menu items, appended items, export actions and per-row view actions for
 * items, transactions and accounts. Public row indexes are view indexes and are converted to model
 * indexes before the model is touched.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.smoke.pos.aaaMainMethods.MainFunctionsTS;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableSorted;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBViewedItemResults;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSku;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The enabled, popupAllowed, addItemMenus and allowExport flags all gate what mouse events and
 * popups may do, and each is checked at the time of the event rather than at construction.
 */
public class HBTable extends JTable {
	private static final long serialVersionUID = -1067109798708059563L;
	protected static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Replaced by a new model on every rebuild call; getModel returns this field, so callers
	 * always see the latest model.
	 */
	protected HBTableModel model = null;
	protected HBTableMetaData tableMetaData = null;
	
	private boolean allowExport = true;
	
	/**
	 * Entries added to the popup after the metadata's own menu items, separated from them only
	 * when both groups are non-empty.
	 */
	private LinkedList<JMenuItem> appendMenuItems = new LinkedList<>();
	/**
	 * Starts at -1, is overwritten with the metadata table id by rebuild, and can then be changed
	 * independently through setUniqueKeyForTable.
	 */
	private int uniqueKeyForTable = -1;
	
	public HBTable(HBTableMetaData data) {
		// rebuild must run first because the default sort below needs the model, and the sorter
		// from makeSortable if the metadata asked for one.
		rebuild(data);
		
		// Applied after rebuild so that, when makeSortable already installed a sorter,
		// setDefaultSortColumn reuses it and keeps the sort listener.
		if (data.getDefaultSortColumn() != null) {
			setDefaultSortColumn(data.getDefaultSortColumn(), data.isDefaultSortDirectionToDescending());
		}
		
		// One listener serves both the row and the column selection models; ignoring adjusting
		// events means a drag-selection reports once, when the mouse is released.
		ListSelectionListener selectionListener = new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					doSomethingWhenTableIsSelected(e);
				}
			}
		};
		
		// In cell mode a release first selects the exact row and column under the pointer before
		// any popup; in row mode the release goes straight to checkForPopup, which does its own
		// row selection.
		if (data.isCellSelectionEnabled()) {
			addMouseListener(new MouseAdapter() {
				
				@Override
				public void mouseReleased(MouseEvent e) {
					// A release outside any row clears the selection through the overridden
					// clearSelection, which raises clearingTable so the callback is not told.
					int r = rowAtPoint(e.getPoint());
					if (r >= 0 && r < getRowCount()) {
						setRowSelectionInterval(r, r);
					} else {
						clearSelection();
					}
					
					if (data.isCellSelectionEnabled()) {
						int c = columnAtPoint(e.getPoint());
						if (c >= 0 && c < getColumnCount()) {
							setColumnSelectionInterval(c, c);
						} else {
							LOGGER.info("CLEAR SELECTION");
							clearSelection();
						}
					}
					
					// No popup is offered unless the release left a row selected.
					int rowindex = getSelectedRow();
					if (rowindex < 0)
						return;
					if (e.isPopupTrigger() && e.getComponent() instanceof JTable) {
						checkForPopup(e);
					}
				}
			});
		} else {
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					checkForPopup(e);
				}
			});
		}
		
		
		
		// Registered after rebuild, so the listener is attached to the selection model in use once
		// the model has been installed.
		getSelectionModel().addListSelectionListener(selectionListener);
		
		if (data.isCellSelectionEnabled()) {
			getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
		}

		// AWT reports a double click as a count-1 click followed by a count-2 click, so a double
		// click runs the single-click handler first and then the double-click handler.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 1) {
					doSomethingWhenTableIsSingleClicked(me);
				} else if (me.getClickCount() == 2) {
					doSomethingWhenTableIsDoubleClicked(me);
				}
			}
		});
	}
	
	public HBTableMetaData getTableMetaData() {
		return tableMetaData;
	}
	
	/**
	 * Precondition: data is non-null, since its getters are used throughout. Calling it again
	 * replaces the metadata, table id, model and renderers in place.
	 */
	public void rebuild(HBTableMetaData data) {
		tableMetaData = data;
		
		try {
			data.getTableId();
		} catch (NullPointerException ex) {
			LOGGER.info("HB TABLE META DATA IS NULL?! - NOTIFY SUPPORT!");
		}
		uniqueKeyForTable = data.getTableId();
		
		// The model gets the column names, types, editable columns, the column holding the row
		// object, and the table id it passes to HBObject.getV.
		model = new HBTableModel(data.getColumnNames(), data.getColumnTypes(), data.getEditableColumns(), data.getColumnForObject(), data.getTableId());
		setModel(model);
		
		// Rows can be dropped between existing rows; the transfer handler is given this table so
		// it can reach its rows.
		if (tableMetaData.isDragAndDropEnabled()) {
			setDragEnabled(true);
			setDropMode(DropMode.INSERT_ROWS);
			setTransferHandler(new HBTableRowTransferHandler(this));
		}
		
		// updateFontSize sets the row height to font size plus 10, for example 14 gives 24; an
		// explicit row size from the metadata then overrides it.
		updateFontSize();
		if (tableMetaData.getRowSize() != null) {
			setRowHeight(tableMetaData.getRowSize());
		}

		setRowSelectionAllowed(true);
		setSelectionMode(data.getSelectionMode());
		Utils.solvitorBAEifyJTable(this);
		
		TableColumnModel columnModel = getColumnModel();
		// Each column gets its own renderer carrying that column's alignment, formatter index and
		// color-from-object flags, plus the table font size and cell-selection flag.
		for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
			TableColumn tableColumn = columnModel.getColumn(columnIndex);
			tableColumn.setCellRenderer(
					new HBTableCellRenderer(
							tableMetaData.getFontSize(),
							tableMetaData.getColumnAlignment(columnIndex),
							tableMetaData.getColumnFormatterIndex(columnIndex),
							tableMetaData.isSetBackgroundColorFromObject(columnIndex),
							tableMetaData.isSetForegroundColorFromObject(columnIndex),
							tableMetaData.isCellSelectionEnabled()));
			
			Integer width = data.getColumnWidth(columnIndex);
			if (width != null) {
				tableColumn.setPreferredWidth(width);
			}
			
			// Hidden columns stay in the model, so their values remain reachable through
			// getObjectAt, but min and max width 0 make them invisible.
			boolean hidden = data.isColumnHidden(columnIndex);
			if (hidden) {
				tableColumn.setMinWidth(0);
				tableColumn.setMaxWidth(0);
			}
		}
		
		// With reordering disabled, view and model column indexes stay equal, which the
		// index-based renderer setup, isColumnEditable and getObjectAt rely on.
		getTableHeader().setReorderingAllowed(false);
		
		if (data.isSetAutoCreateRowSorter()) {
			makeSortable();
		}
		
		// The JTable client property ends an active cell edit when focus leaves the table, so
		// edits are not left pending in editable tables.
		if (data.getEditableColumns().size() > 0) {
			putClientProperty("terminateEditOnFocusLost", true);
		}
		
		if (data.isCellSelectionEnabled()) {
			setCellSelectionEnabled(true);
		}
		
		if (data.isHeaderHidden()) {
			setTableHeader(null);
		}
	}
	
	/**
	 * Stores the size in the metadata first because updateFontSize reads it from there.
	 */
	public void setFontSize(int fontSize) {
		tableMetaData.setFontSize(fontSize);
		updateFontSize();
	}
	
	/**
	 * Uses the system normal font family with the table font's style and current size; the row
	 * height is left as it is.
	 */
	public void changeToSecondaryFont() {
		setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, HBLNFSettings.FONT_TABLE.getStyle(), tableMetaData.getFontSize()));
	}
	
	/**
	 * Row height follows font size plus 10 pixels of padding, for example size 12 gives height 22.
	 */
	private void updateFontSize() {
		setRowHeight(tableMetaData.getFontSize()+10);
		setFont(new Font(HBLNFSettings.FONT_TABLE.getName(), HBLNFSettings.FONT_TABLE.getStyle(), tableMetaData.getFontSize()));
	}
	
	/**
	 * Runs only when the table is enabled and not inside a clear or update; clearingTable is
	 * raised during the callback so selection changes made by the callback do not re-enter, and
	 * finally lowers it even if the callback throws.
	 */
	protected void doSomethingWhenTableIsSelected(ListSelectionEvent event) {
		if (enabled && !clearingTable) {
			if (null != tableMetaData.getCallback()) {
				clearingTable = true;
				try {
				
				//CALCULATE THESE ONCE VS CALCULATING WHEN CURRENTLY USED
				HBObject selectedObject = getSelectedObject();
				HBObject selectedCellObject = null;
				
				// In cell mode the cell object comes from the selected row and column; in row mode
				// both arguments are the same row object.
				if (tableMetaData.isCellSelectionEnabled()) {
					int row = getSelectedRow();
					int col = getSelectedColumn();
					if (row > -1 && col > -1) {
						selectedCellObject = getObjectAt(row, col);
					}
				} else {
					selectedCellObject = selectedObject;
				}
				
				// A null row object is only logged; the callback still receives null.
				if (selectedObject == null) {
					LOGGER.info("CHECK THAT THE OBJECT COLUMN IS SET CORRECTLY");
				}
				tableMetaData.getCallback().doSomethingWhenTableIsSelected(this, event, selectedObject, selectedCellObject);
				
				} finally {
					clearingTable = false;
				}
			} else {
				LOGGER.trace("CALLBACK WAS NOT PASSED INTO TABLE META DATA");
			}
		}
	}
	
	/**
	 * Passes the row object of the current selection, which the mouse-release listener has already
	 * moved to the clicked row in cell mode.
	 */
	protected void doSomethingWhenTableIsSingleClicked(MouseEvent me) {
		if (enabled && !clearingTable) {
			if (null != tableMetaData.getCallback()) {
				tableMetaData.getCallback().doSomethingWhenTableIsSingleClicked(this, me, getSelectedObject());
			} else {
				LOGGER.trace("CALLBACK WAS NOT PASSED INTO TABLE META DATA");
			}
		}
	}
	
	protected void doSomethingWhenTableIsDoubleClicked(MouseEvent me) {
		if (enabled && !clearingTable) {
			if (null != tableMetaData.getCallback()) {
				// Double-clicks on an editable column are not forwarded, so starting a cell edit
				// does not also trigger the callback's double-click action.
				int columnIndex = columnAtPoint(me.getPoint());
				if (!isColumnEditable(columnIndex)) {
					tableMetaData.getCallback().doSomethingWhenTableIsDoubleClicked(this, me, getSelectedObject());
				}
			} else {
				LOGGER.trace("CALLBACK WAS NOT PASSED INTO TABLE META DATA");
			}
		}
	}
	
	private boolean isColumnEditable(int columnIndex) {
		return tableMetaData.isColumnEditable(columnIndex);
	}
	
	/**
	 * Forwarded only when a callback exists and the metadata still has drag and drop enabled.
	 */
	protected void doSomethingWhenDragAndDropIsCompletedOnTable() {
		if (enabled && !clearingTable) {
			if (null != tableMetaData.getCallback()) {
				if (tableMetaData.isDragAndDropEnabled()) {
					tableMetaData.getCallback().doSomethingWhenDragAndDropIsCompletedOnTable(this);
				} else {
					LOGGER.trace("DRAG AND DROP IS NOT ENABLED.");
				}
			} else {
				LOGGER.trace("CALLBACK WAS NOT PASSED INTO TABLE META DATA");
			}
		}
	}
	
	/**
	 * When false, the export entries and the single-item view entries are left out of the popup;
	 * multi-item, transaction and account entries still appear.
	 */
	private boolean addItemMenus = true;
	public void dontAddItemMenus() {
		addItemMenus = false;
	}
	
	/**
	 * With zero or one selected row, the right-click reselects the row under the pointer; with
	 * several rows selected, the selection is kept so the per-row menus cover all of them.
	 */
	protected void checkForPopup(MouseEvent e) {
		if (enabled && popupAllowed) {
			int[] rows = getSelectedRows();
			if (rows.length <= 1) {
				int r = rowAtPoint(e.getPoint());
				if (r >= 0 && r < getRowCount()) {
					setRowSelectionInterval(r, r);
				} else {
					clearSelection();
				}
			}
			
			int rowindex = getSelectedRow();
			if (rowindex < 0) {
				return;
			}
			
			// Re-read after the possible reselection above so the loop below works on the final
			// selection.
			rows = getSelectedRows();
			
			if (e.isPopupTrigger() && e.getComponent() instanceof JTable) {
				JPopupMenu popupMenu = new JPopupMenu();
				// The separator flag records whether the last group added anything, so a separator
				// is only placed between two non-empty groups; for example two metadata items and
				// no appended items give no separator there.
				boolean addSeparatorX = false;
				
				for (JMenuItem menu : tableMetaData.getMenuItems()) {
					popupMenu.add(menu);
					addSeparatorX = true;
				}
				
				if (addSeparatorX && appendMenuItems.size() > 0) {
					popupMenu.addSeparator();
					addSeparatorX = false;
				}
				
				for (JMenuItem menu : appendMenuItems) {
					popupMenu.add(menu);
					addSeparatorX = true;
				}
				
				// Export entries appear only when export is allowed and item menus are not
				// suppressed, and they are always followed by a separator.
				if (allowExport && addItemMenus) {
					if (addSeparatorX) {
						popupMenu.addSeparator();
						addSeparatorX = false;
					}
					
					JMenuItem menuExportCSV = new JMenuItem("Export table as CSV...");
					menuExportCSV.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							exportTableAsCSV();
						}
					});
					popupMenu.add(menuExportCSV);
					
					JMenuItem menuExportHTML = new JMenuItem("Export table as HTML...");
					menuExportHTML.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							exportTableAsHTML();
						}
					});
					popupMenu.add(menuExportHTML);
					
					popupMenu.addSeparator();
				}
				
				
				LinkedList<JMenuItem> viewItemMenus = new LinkedList<>();
				LinkedList<JMenuItem> viewTransactionMenus = new LinkedList<>();
				LinkedList<JMenuItem> viewAccountMenu = new LinkedList<>();
				
				// When several selected rows share an item id, that item's online, details and sku
				// entries are built only once.
				HashSet<Integer> itemIdsAlreadyAdded = new HashSet<>();
				for (int row : rows) {
					HBObject hbo = getObject(row);
					
					Integer itemId = null;
					Collection<Integer> itemIds = null;
					Integer itemSkuId = null;
					Integer transId = null;
					Integer accountId = null;
					// Rows whose object does not allow right-click editing contribute no ids, so
					// they add no view entries.
					if (hbo.isAllowEditViaRightClick()) {
						itemId = hbo.getItemId();
						itemIds = hbo.getItemIds();
						itemSkuId = hbo.getItemSkuId();
						transId = hbo.getTransactionId();
						accountId = hbo.getAccountIdInteger();
					}
					
					if (itemId != null && addItemMenus) {
						if (!itemIdsAlreadyAdded.contains(itemId)) {
							itemIdsAlreadyAdded.add(itemId);
							String itemName = hbo.getItemName();
							if (itemName == null) {
								// Fallback label uses a 1-based view row, for example view row 0
								// becomes "Item in row #1".
								itemName = "Item in row #" + (row+1);
							}
							
							// One listener serves every online link; each menu item carries its
							// full web address as the action command.
							ActionListener eCommSiteLaunch = new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									Utils.launchWebsite(SmokeUtils.getActiveWindow(), e.getActionCommand(), true);
								}
							};
							
							// The map holds site id to permalink; each id that the factory
							// resolves to a site gives one "View Online" entry, unresolved ids are
							// skipped, and no permalinks at all give a single disabled entry.
							LinkedHashMap<Integer, String> permalinks = SmokeUtils.getDB().getPermalinkForItemId(itemId);
							if (permalinks != null && permalinks.size() > 0) {
								for (Map.Entry<Integer, String> entryLinks : permalinks.entrySet()) {
									ECommSite eCommSite = ECommSiteFactory.getECommSiteById(entryLinks.getKey());
									if (eCommSite != null) {
										JMenuItem menuViewItemOnline = new JMenuItem("View Online @ " + eCommSite.getNameShort() + " - " + itemName);
										String webAddress = eCommSite.getFullWebsiteAddress(entryLinks.getValue());
										menuViewItemOnline.setActionCommand(webAddress);
										
										menuViewItemOnline.addActionListener(eCommSiteLaunch);
										viewItemMenus.add(menuViewItemOnline);
									}
								}
							} else {
								JMenuItem menuViewItemOnline = new JMenuItem("View Online - " + itemName);
								menuViewItemOnline.setEnabled(false);
								viewItemMenus.add(menuViewItemOnline);
							}
							
							JMenuItem menuViewItemDetails = new JMenuItem("View Item Details - " + itemName);
							menuViewItemDetails.setActionCommand(String.valueOf(itemId));
							menuViewItemDetails.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									viewItemDetails(e.getActionCommand());
								}
							});
							viewItemMenus.add(menuViewItemDetails);
							
							if (itemSkuId != null) {
								JMenuItem menuViewItemSkuDetails = new JMenuItem("View Item Sku Details - " + itemName + " - " + hbo.getPackagingTypeWithQuantity());
								// Encodes both ids as "itemId,itemSkuId", for example "42,7",
								// which viewItemSkuDetails(String) splits back apart.
								menuViewItemSkuDetails.setActionCommand(itemId + "," + itemSkuId);
								menuViewItemSkuDetails.addActionListener(new ActionListener() {
									@Override
									public void actionPerformed(ActionEvent e) {
										viewItemSkuDetails(e.getActionCommand());
									}
								});
								viewItemMenus.add(menuViewItemSkuDetails);
							}
						}
					}
					
					// One details entry per listed id, named by position through
					// getItemName(count); a null id gives a disabled entry, and these entries are
					// not deduplicated across rows.
					if (itemIds != null) {
						int count = 0;
						for (Integer itemIdForArray : itemIds) {
							String itemName = hbo.getItemName(count++);
							if (itemName == null) {
								itemName = "Item in row #" + (row+1);
							}
							
							JMenuItem menuViewItemDetails = new JMenuItem("View Item Details - " + itemName);
							
							if (itemIdForArray != null) {
								menuViewItemDetails.setActionCommand(String.valueOf(itemIdForArray));
								menuViewItemDetails.addActionListener(new ActionListener() {
									@Override
									public void actionPerformed(ActionEvent e) {
										viewItemDetails(e.getActionCommand());
									}
								});
							} else {
								menuViewItemDetails.setEnabled(false);
							}
							viewItemMenus.add(menuViewItemDetails);
						}
					}
					
					// One entry per row with a transaction id, so two selected rows with the same
					// transaction give two entries.
					if (transId != null) {
						JMenuItem menuViewTransaction = new JMenuItem("View Transaction #" + transId);
						menuViewTransaction.setActionCommand(String.valueOf(transId));
						menuViewTransaction.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								viewTransaction(e.getActionCommand());
							}
						});
						viewTransactionMenus.add(menuViewTransaction);
					}
					
					if (accountId != null) {
						JMenuItem menuViewAccount = new JMenuItem("View Account");
						menuViewAccount.setActionCommand(String.valueOf(accountId));
						menuViewAccount.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								viewAccount(e.getActionCommand());
							}
						});
						viewAccountMenu.add(menuViewAccount);
					}
					
					
				}
				
				// Final order: item entries, a separator only if transactions follow, transaction
				// entries, then account entries with no separator before them.
				boolean addSeparator = false;
				for (JMenuItem menu : viewItemMenus) {
					popupMenu.add(menu);
					addSeparator = true;
				}
				if (addSeparator && viewTransactionMenus.size() > 0) {
					popupMenu.addSeparator();
					addSeparator = false;
				}
				for (JMenuItem menu : viewTransactionMenus) {
					popupMenu.add(menu);
					addSeparator = true;
				}
				for (JMenuItem menu : viewAccountMenu) {
					popupMenu.add(menu);
					addSeparator = true;
				}
				
				
				// Shown at the click position relative to the component that received the event.
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	public void appendMenuItem(JMenuItem menuItem) {
		appendMenuItems.add(menuItem);
	}

	/**
	 * Replaces the list with a new one-element list, dropping earlier appended items.
	 */
	public void clearAndSetAppendMenuItem(JMenuItem menuItem) {
		appendMenuItems = new LinkedList<>();
		appendMenuItems.add(menuItem);
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show up in
	 * the next popup.
	 */
	public void clearAndSetAppendMenuItems(LinkedList<JMenuItem> appendMenuItems) {
		this.appendMenuItems = appendMenuItems;
	}

	/**
	 * Adds to the current list, keeping the items already appended.
	 */
	public void apdpendMenuItems(LinkedList<JMenuItem> appendMenuItems) {
		this.appendMenuItems.addAll(appendMenuItems);
	}
	
	/**
	 * Removes the export entries from the popup only; exportTableAsCSV stays callable directly.
	 */
	public void setExportPrevented() {
		allowExport = false;
	}
	
	public void exportTableAsCSV() {
		// Passes the metadata's column formatters together with the table.
		Utils.exportCSV(this, this.tableMetaData.getColumnFormatters(), true);
	}
	
	protected void exportTableAsHTML() {
		Utils.exportHTML(this, true, true);
	}
	
	/**
	 * Receives the action command of a popup entry; non-numeric text shows an error message
	 * instead of opening the viewer.
	 */
	protected void viewTransaction(String transactionIdAsString) {
		try {
			Integer transactionId = Integer.parseInt(transactionIdAsString);
			viewTransaction(transactionId);
		} catch (NumberFormatException ex) {
			Utils.showMessageError("Invalid Transaction Id");
		}
	}
	
	/**
	 * The user is resolved through getUser with the transaction viewer's access function id.
	 */
	protected void viewTransaction(Integer transactionId) {
		MiscFunctions.viewTransaction(
				getRootPane(),
				getUser(SystemAccess.getAccessFunctionId(DialogTransactionViewer.class)),
				transactionId);
	}
	
	/**
	 * An unknown account id, turned into an exception when the lookup returns null, a non-numeric
	 * id or any other failure all end in the same error message.
	 */
	protected void viewAccount(String accountId) {
		try {
			HBAccount a = SmokeUtils.getDB().accountGetById(Integer.parseInt(accountId));
			if (a == null) {
				throw new ExceptionSaveProblem("");
			}
			HBUser u = getUser(SystemAccess.getAccessFunctionId(DialogTransactionViewer.class));
			DialogAccountInformation d = new DialogAccountInformation(u, a);
			d.setLocationRelativeTo(getRootPane());
			d.setVisible(true);
		} catch (Exception e) {
			Utils.showMessageError("Unable to load account with id of " + accountId + ".");
		}
	}
	
	/**
	 * A parse failure is only logged; no message is shown to the user.
	 */
	public void viewItemDetails(String itemIdAsString) {
		try {
			int itemId = Integer.parseInt(itemIdAsString);
			viewItemDetails(itemId);
		} catch (NumberFormatException ex) {
			LOGGER.error("Could not parse item id as string for popup in HBTable. Value = " + itemIdAsString);
		}
	}
	
	/**
	 * Expects "itemId,itemSkuId"; a missing second part or a non-number is caught by the broad
	 * catch and logged.
	 */
	public void viewItemSkuDetails(String itemIdAndItemSkuIdAsString) {
		try {
			String[] s = itemIdAndItemSkuIdAsString.split(",");
			
			int itemId = Integer.parseInt(s[0]);
			int itemSkuId = Integer.parseInt(s[1]);
			viewItemSkuDetails(itemId, itemSkuId);
		} catch (Exception ex) {
			LOGGER.error("Could not parse item sku id as string for popup in HBTable. Value = " + itemIdAndItemSkuIdAsString);
		}
	}
	
	/**
	 * After the details view returns, the callback type decides the follow-up: a
	 * transaction-item-edits callback shows a notice, an item-adjusted callback receives the
	 * viewed item and the selected row object; the first check wins if a callback implements both.
	 */
	public void viewItemDetails(Integer itemId) {
		if (itemId != null) {
			HBUser u = getUser(SystemAccess.getAccessFunctionId(DialogItemDetails.class));
			HBViewedItemResults viewedItemResults = MainFunctionsTS.viewItemDetails(u, getRootPane(), itemId);
			if (tableMetaData.getCallback() != null) {
				if (tableMetaData.getCallback() instanceof CallbackJTableTransactionItemAllowEdits) {
					JOptionPane.showMessageDialog(getRootPane(), "Please remove and add the item to the transaction to see the changes.");
				} else if (tableMetaData.getCallback() instanceof CallbackHBTableItemAdjusted) {
					((CallbackHBTableItemAdjusted)tableMetaData.getCallback()).itemAdjusted(viewedItemResults.getItemViewed(), getSelectedObject());					
				}
			}
		}
	}
	
	public void viewItemSkuDetails(Integer itemId, Integer itemSkuId) {
		// Only the sku id is checked for null; the item id is passed through as given.
		if (itemSkuId != null) {
			HBUser u = getUser(SystemAccess.getAccessFunctionId(DialogItemSku.class));
			HBViewedItemResults viewedItemResults = MainFunctionsTS.viewItemDetails(u, getRootPane(), itemId, itemSkuId);
			if (tableMetaData.getCallback() != null) {
				if (tableMetaData.getCallback() instanceof CallbackJTableTransactionItemAllowEdits) {
					JOptionPane.showMessageDialog(getRootPane(), "Please remove and add the item to the transaction to see the changes.");
				} else if (tableMetaData.getCallback() instanceof CallbackHBTableItemAdjusted) {
					((CallbackHBTableItemAdjusted)tableMetaData.getCallback()).itemAdjusted(viewedItemResults.getItemViewed(), getSelectedObject());					
				}
			}
		}
	}
	
	/**
	 * The metadata's user takes precedence; otherwise SystemAccess resolves a user for the given
	 * function id.
	 */
	private HBUser getUser(int functionId) {
		HBUser u = null;
		u = tableMetaData.getUser();
		
		if (u == null) {
			u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(functionId);
		}
		
		return u;
	}
	
	/**
	 * Unlike the private overload this has no fallback and returns null when the metadata has no
	 * user.
	 */
	public HBUser getUser() {
		return tableMetaData.getUser();
	}
	
	public CallbackHBTable getCallback() {
		return tableMetaData.getCallback();
	}
	
	/**
	 * Builds an HTML tooltip with the 1-based row number, for example view row 4 gives "[Row
	 * #5]", then the row object's id and tooltip, then the cell object's if it differs. Runtime
	 * failures are logged and replaced with a fixed message.
	 */
	@Override
	public String getToolTipText(MouseEvent e) {
		String tip = null;
		Point p = e.getPoint();
		int rowIndex = rowAtPoint(p);
		int colIndex = columnAtPoint(p);

		if (rowIndex > -1) {
			tip = "<html>[Row  #" + (rowIndex+1) + "]<br>";

			try {
				String itemToolTip = "";
				HBObject item = getObject(rowIndex);
				if (item != null) {
					if (item.getId() != null) {
						itemToolTip = "[" + item.getId() + "] ";
					}
	
					itemToolTip += item.getToolTip();
				}

				String itemForCellToolTip = "";
				HBObject itemForCell = getObjectAt(rowIndex, colIndex);
				if (itemForCell != null) {
					if (itemForCell.getId() != null) {
						itemForCellToolTip = "[" + itemForCell.getId() + "] ";
					}
	
					itemForCellToolTip += itemForCell.getToolTip();
				}
				
				tip += itemToolTip;
				// In row mode the cell object is usually the row object, so identical text is
				// shown only once.
				if (!itemToolTip.equals(itemForCellToolTip)) {
					tip += "<br>" + itemForCellToolTip; 
				}
			} catch (RuntimeException r) {
				LOGGER.error("Error Loading Tooltip: " + r.getMessage());
				tip += "OBJECT MISSING. CONTACT SUPPORT. ERR-231";
			}
			tip += "</html>";
		}

		return tip;
	}
	
	/**
	 * Narrows the return type and returns the model built in rebuild.
	 */
	@Override
	public DefaultTableModel getModel() {
		return model;
	}

	/**
	 * getSelectedRow gives -1 with no selection, which getObject turns into null.
	 */
	public HBObject getSelectedObject() {
		return getObject(getSelectedRow());
	}

	/**
	 * One entry per selected view row in selection order; entries can be null when a row has no
	 * object.
	 */
	public LinkedList<HBObject> getSelectedObjects() {
		LinkedList<HBObject> selected = new LinkedList<>();

		int[] selectedRows = getSelectedRows();
		for (int index = 0; index < selectedRows.length; index++) {
			selected.add(getObjectAt(selectedRows[index]));
		}

		return selected;
	}
	
	/**
	 * Keys are view row indexes, so they stay valid for selectRow and removeRow but not for direct
	 * model calls.
	 */
	public LinkedHashMap<Integer, HBObject> getObjects(boolean selectedOnly) {
		LinkedHashMap<Integer, HBObject> objects = new LinkedHashMap<>();

		if (selectedOnly) {
			int[] selectedRows = getSelectedRows();
			for (int index = 0; index < selectedRows.length; index++) {
				objects.put(selectedRows[index], getObjectAt(selectedRows[index]));
			}
		} else {
			for (int index = 0; index < getRowCount(); index++) {
				objects.put(index, getObjectAt(index));
			}
		}

		return objects;
	}

	public LinkedList<Integer> getColumnWidths() {
		return tableMetaData.getColumnWidths();
	}

	public LinkedList<Integer> getColumnAlignments() {
		return tableMetaData.getColumnAlignments();
	}

	/**
	 * Guards against -1 so callers can pass getSelectedRow directly.
	 */
	public HBObject getObject(int row) {
		if (row > -1) {
			Object o = getObjectAt(row);
			if (o instanceof HBObject) {
				return (HBObject) o;
			}

			return null;
		}

		return null;
	}
	
	/**
	 * getObjectAt converts each view row, so the list follows the current sort order, and
	 * positions found in it are view indexes.
	 */
	public LinkedList<HBObject> getObjects() {
		LinkedList<HBObject> objects = new LinkedList<>();

		for (int index = 0; index < getRowCount(); index++) {
			objects.add(getObjectAt(index));
		}

		return objects;
	}

	/**
	 * clearingTable suppresses selection callbacks while the model grows; the metadata's toString
	 * index is stamped onto the object before it is asked for its row vector for this table id.
	 */
	public void addRow(HBObject o) {
		clearingTable = true;
		
		if (o == null) {
			LOGGER.error("Could not add to table due to Object being null...check that getMetaData() is returning something based on the IF statements");
			LOGGER.error("    sometimes you don't pass in the correct index and there is an IF statement blocking it");
		} else {
			int tableId = tableMetaData.getTableId();
			o.setToStringIndex(tableMetaData.getToStringIndex());
			Vector<Object> v = o.getV(tableId);
			if (v == null) {
				LOGGER.error("Could not add to table due to not being able to retrieve Vector. Object: " + o);
			} else {
				model.addRow(v);
				
				
				// Reapplied on each add; it only takes effect once the table sits inside a
				// JScrollPane.
				setScrollBar();
			}
		}
		
		clearingTable = false;
	}
	
	public void insertRow(int row, HBObject o) {
		clearingTable = true;
		
		if (o == null) {
			LOGGER.error("Could not add to table due to Object being null.");
		} else {
			int tableId = tableMetaData.getTableId();
			Vector<Object> v = o.getV(tableId);
			if (v == null) {
				LOGGER.error("Could not add to table due to not being able to retrieve Vector. Object: " + o);
			} else {
				// The row index is passed to the model unconverted.
				model.insertRow(row, v);
				
				setScrollBar();
			}
		}

		clearingTable = false;
	}
	
	/**
	 * A table in a JScrollPane normally has the JViewport as parent and the scroll pane as
	 * grandparent, so both levels are checked; nothing happens without a configured width or a
	 * scroll pane.
	 */
	private void setScrollBar() {
		if (tableMetaData.getVerticalScrollBarWidth() != null) {
			if (getParent() != null && getParent() instanceof JScrollPane) {
				((JScrollPane)getParent()).getVerticalScrollBar().setPreferredSize(new Dimension(tableMetaData.getVerticalScrollBarWidth(), Integer.MAX_VALUE));
			} else if (getParent() != null && (getParent().getParent() != null) && (getParent().getParent() instanceof JScrollPane)) {
				((JScrollPane)getParent().getParent()).getVerticalScrollBar().setPreferredSize(new Dimension(tableMetaData.getVerticalScrollBarWidth(), Integer.MAX_VALUE));
			}
		}
		
		if (tableMetaData.getHorizontalScrollBarWidth() != null) {
			if (getParent() != null && getParent() instanceof JScrollPane) {
				((JScrollPane)getParent()).getHorizontalScrollBar().setPreferredSize(new Dimension(tableMetaData.getHorizontalScrollBarWidth(), Integer.MAX_VALUE));
			} else if (getParent() != null && (getParent().getParent() != null) && (getParent().getParent() instanceof JScrollPane)) {
				((JScrollPane)getParent().getParent()).getHorizontalScrollBar().setPreferredSize(new Dimension(tableMetaData.getHorizontalScrollBarWidth(), Integer.MAX_VALUE));
			}
		}
	}
	
	/**
	 * Does nothing when no row is selected.
	 */
	public void updateSelectedRow(HBObject hbo) {
		int row = getSelectedRow();
		if (row > -1) {
			updateRow(row, hbo);
		}
	}
	
	/**
	 * A null row is ignored, which removeRowWithId relies on when no row matched.
	 */
	public void removeRow(Integer row) {
		if (row != null) {
			model.removeRow(convertRowIndexToModel(row));
		}
	}
	
	/**
	 * Rows are removed from highest to lowest so each removal does not shift rows still to be
	 * removed; for rows {1,3}, 3 goes first, then 1. Afterwards the highest removed index is
	 * selected, which now holds the row that followed it, or 0 when rows is empty.
	 */
	public void removeRows(boolean highlightNextRow, int[] rows) {
		int highestRow = 0;
		for (int row : Utils.sortIntegerDescending(rows)) {
			model.removeRow(convertRowIndexToModel(row));
			
			if (row > highestRow) {
				highestRow = row;
			}
		}
		
		selectRow(highestRow);
	}
	
	public void removeRowsSelected() {
		removeRowsSelected(false);
	}
	
	public void removeRowsSelected(boolean highlightNextRow) {
		int[] rows = getSelectedRows();
		removeRows(highlightNextRow, rows);
	}
	
	/**
	 * removeSelectedRows, removeSelectedRow and removeRowSelected are aliases that all reach
	 * removeRowsSelected.
	 */
	public void removeSelectedRows() {
		removeRowsSelected();
	}
	
	public void removeSelectedRow() {
		removeRowsSelected();
	}
	
	public void removeSelectedRow(boolean highlightNextRow) {
		removeRowsSelected(highlightNextRow);
	}
	
	public void removeRowSelected() {
		removeRowsSelected();
	}
	
	
	/**
	 * Replaces the row by removing and reinserting at the same model position, then restores the
	 * previous selection; for selected rows {2,5}, updating row 5 leaves {2,5} selected again.
	 * clearingTable keeps the callback quiet meanwhile.
	 */
	public void updateRow(int row, HBObject hbo) {
		clearingTable = true;
		int convertedRow = convertRowIndexToModel(row);
		int[] selectedRows = getSelectedRows();
		model.removeRow(convertedRow);
		model.insertRow(convertedRow, hbo.getV(tableMetaData.getTableId()));
		Utils.selectRows(this, selectedRows);
		clearingTable = false;
	}
	
	public void updateRowWithId(int id, HBObject hbo) {
		// getRowWithId returns a view index, or the row count when nothing matches.
		int row = getRowWithId(id);
		if (row < getRowCount()) {
			updateRow(row, hbo);
		}
	}
	
	/**
	 * Also exposed through tableIsAvailableForExternalListeners so outside listeners can skip
	 * events fired during clears and updates.
	 */
	protected boolean clearingTable = false;
	/**
	 * Set only by makeSortable; sort() does nothing while it is null.
	 */
	private TableRowSorter<TableModel> sorter;
	public void clear() {
		clearingTable = true;
		// Removing all rows fires selection changes, which clearingTable keeps from reaching the
		// callback.
		model.setRowCount(0);
		clearingTable = false;
	}
	
	public boolean tableIsAvailableForExternalListeners() {
		return !clearingTable;
	}
	
	/**
	 * Every clearSelection call, including those made inside this class, is hidden from the
	 * selection callback.
	 */
	@Override
	public void clearSelection() {
		clearingTable = true;
		super.clearSelection();
		clearingTable = false;
	}
	
	public void moveSelectedRowUp() {
		int row = getSelectedRow();
		// Row 0 cannot move up. The view rows are converted to model rows.
		if (row > 0) {
			HBObject o = getSelectedObject();
			// The target model index is captured before the removal. Unsorted example: selected
			// row 3 gives target 2, row 3 is removed, its vector is inserted at 2 and row 2 is
			// selected.
			int targetRow = convertRowIndexToModel(row-1);
			model.removeRow(convertRowIndexToModel(row));
			model.insertRow(targetRow, o.getV(this.tableMetaData.getTableId()));
			Utils.selectRow(this, row-1);
		}
	}

	public HBObject getObjectAtCurrentMouseLocation() {
		HBObject hbo = null;
		// The pointer location is in screen coordinates and is converted to table coordinates
		// before rowAtPoint/columnAtPoint.
		Point p = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(p, this);
		hbo = getObjectAt(p);
		return hbo;
	}
	
	/**
	 * Row and column under the point are resolved in table coordinates, and the object is read for
	 * that cell.
	 */
	public HBObject getObjectAt(Point p) {
		HBObject hbo = null;
		if (p != null) {
			int rowIndex = rowAtPoint(p);
			int colIndex = columnAtPoint(p);
			hbo = getObjectAt(rowIndex, colIndex);
		}
		
		return hbo;
	}
	
	/**
	 * Converts the view row to a model row and logs when no object is found.
	 */
	private HBObject getObjectAt(Integer row) {
		HBObject hbo = null;
		if (row != null && row > -1) {
			hbo = model.getObject(convertRowIndexToModel(row));
		}

		if (hbo == null) {
			LOGGER.error("NULL OBJECT");
		}

		return hbo;
	}
	
	/**
	 * The column is used as given; header reordering is disabled in rebuild, so view and model
	 * column indexes match.
	 */
	public HBObject getObjectAt(Integer row, int column) {
		HBObject hbo = null;

		if (row != null) {
			hbo = model.getObjectAt(convertRowIndexToModel(row), column);
		}
		
		return hbo;
	}
	
	public void moveSelectedRowDown() {
		int row = getSelectedRow();
		// The last row cannot move down; for example with 5 rows, row 4 stays and row 2 moves to
		// 3.
		if (row > -1 && row < getRowCount()-1) {
			HBObject o = getSelectedObject();
			int targetRow = convertRowIndexToModel(row+1);
			model.removeRow(convertRowIndexToModel(row));
			model.insertRow(targetRow, o.getV(tableMetaData.getTableId()));
			Utils.selectRow(this, row+1);
		}
	}
	
	/**
	 * super.setAutoCreateRowSorter avoids the override below, which would call back into this
	 * method; the default sorter it creates is then replaced by one stored in the sorter field
	 * with a listener attached.
	 */
	public void makeSortable() {
		super.setAutoCreateRowSorter(true);
		
		sorter = new TableRowSorter<>(getModel());
		setRowSorter(sorter);
		
		getRowSorter().addRowSorterListener(new RowSorterListener() {
			@Override
			public void sorterChanged(RowSorterEvent e) {
				sortTriggered(e);
			}
		});
	}
	
	/**
	 * Passing false is ignored, so an installed sorter stays.
	 */
	@Override
	public void setAutoCreateRowSorter(boolean autoCreateRowSorter) {
		if (autoCreateRowSorter) {
			makeSortable();
		}
	}
	
	/**
	 * Runs on every sorter change, and only callbacks that implement the sorted interface are
	 * notified.
	 */
	protected void sortTriggered(RowSorterEvent e) {
		if (null != tableMetaData.getCallback()) {
			if (tableMetaData.getCallback() instanceof CallbackHBTableSorted) {
				((CallbackHBTableSorted)tableMetaData.getCallback()).sorted(this);
			}
		}
	}
	
	
	public int getUniqueKeyForTable() {
		return uniqueKeyForTable;
	}
	
	public void setUniqueKeyForTable(int uniqueKeyForTable) {
		this.uniqueKeyForTable = uniqueKeyForTable;
	}
	
	public int getMetaDataIndex() {
		return tableMetaData.getTableId();
	}
	
	/**
	 * Checked by every callback forwarder and by checkForPopup, so a disabled table forwards no
	 * events and shows no popup.
	 */
	private boolean enabled = true;
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Row selection is turned off together with the table.
		setRowSelectionAllowed(enabled);
		this.enabled = enabled;
	}
	
	public void sort() {
		if (sorter != null) {
			sorter.sort();
		}
	}
	
	public void selectFirstRow() {
		Utils.selectFirstRow(this);
	}
	
	public void selectLastRow() {
		Utils.selectLastRow(this);
	}
	
	public void selectAllRows() {
		Utils.selectAllRows(this);
	}
	
	public void selectRow(Integer rowIndex, boolean keepExistingHighlights) {
		Utils.selectRow(this, rowIndex, keepExistingHighlights);
	}
	
	public void selectRow(Integer rowIndex) {
		Utils.selectRow(this, rowIndex, false);
	}
	
	/**
	 * Each row gets the larger of the table's default row height and its tallest rendered cell;
	 * with default 24 and one cell preferring 40, that row becomes 40.
	 */
	public void updateRowHeights() {
		for (int row = 0; row < this.getRowCount(); row++) {
		    int rowHeight = this.getRowHeight();

		    for (int column = 0; column < this.getColumnCount(); column++) {
		        Component comp = this.prepareRenderer(this.getCellRenderer(row, column), row, column);
		        rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
		    }

		    this.setRowHeight(row, rowHeight);
		}
	}
	
	/**
	 * A negative index leaves that axis of the selection unchanged.
	 */
	public void selectCell(int row, int col) {
		if (row > -1) {
			setRowSelectionInterval(row, row);
		}
		
		if (col > -1) {
			setColumnSelectionInterval(col, col);
		}
	}
	
	/**
	 * Colors the table header's background.
	 */
	public void setColor(Color c) {
		JTableHeader header = getTableHeader();
		header.setBackground(c);
	}
	
	public void setColorToRed() {
		setColor(Constants.RED);
	}
	
	public void setColorToYellow() {
		setColor(Constants.YELLOW);
	}
	
	public void setColorToGreen() {
		setColor(Constants.GREEN);
	}
	
	public void setColorToDefault() {
		setColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
	}
	
	public LinkedList<Integer> getIdsFromObjects() {
		return getIdsFromObjects(false);
	}
	
	/**
	 * Keeps the first-seen order and drops duplicate ids.
	 */
	public LinkedHashSet<Integer> getIdsFromObjectsAsLinkedHashSet() { 
		LinkedList<Integer> ids = getIdsFromObjects();
		LinkedHashSet<Integer> idsHS = new LinkedHashSet<>();
		idsHS.addAll(ids);
		return idsHS;
	}
	
	public LinkedList<Integer> getIdsFromObjectsSelected() {
		return getIdsFromObjects(true);
	}
	
	public Integer getSelectedObjectId() {
		Integer id = null;
		
		HBObject hbo = getSelectedObject();
		if (hbo != null) {
			id = hbo.getId();
		}
		
		return id;
	}
	
	public LinkedList<Integer> getSelectedObjectIds() {
		return getIdsFromObjects(true);
	}
	
	/**
	 * Objects with a null id are skipped, and ids come in view order.
	 */
	public LinkedList<Integer> getIdsFromObjects(boolean selectedOnly) {
		LinkedList<HBObject> hbos = null;
		if (selectedOnly) {
			hbos = getSelectedObjects();
		} else {
			hbos = getObjects();
		}
		
		LinkedList<Integer> ids = new LinkedList<>();
		for (HBObject hbo : hbos) {
			if (hbo.getId() != null) {
				ids.add(hbo.getId());
			}
		}
		
		return ids;
	}
	
	/**
	 * Returns the first object in view order with a matching id, or null for a null id or no
	 * match.
	 */
	public HBObject getObjectWithId(Integer hboId) {
		HBObject returnObject = null;
		if (hboId != null) {
			LinkedList<HBObject> hbos = getObjects();
			for (HBObject hbo : hbos) {
				if (hbo.getId() != null && hbo.getId().equals(hboId)) {
					return hbo;
				}
			}
		}

		return returnObject;
	}
	
	public HBObject getObjectWithItemId(Integer itemId) {
		HBObject returnObject = null;
		if (itemId != null) {
			LinkedList<HBObject> hbos = getObjects();
			for (HBObject hbo : hbos) {
				if (hbo.getItemId() != null && hbo.getItemId().equals(itemId)) {
					return hbo;
				}
			}
		}

		return returnObject;
	}
	
	/**
	 * Returns the view index of the first match, null for a null id, and the row count when
	 * nothing matches; with three rows and no match it returns 3.
	 */
	public Integer getRowWithId(Integer hboId) {
		Integer rowIndex = null;
		if (hboId != null) {
			rowIndex = 0;
			LinkedList<HBObject> hbos = getObjects();
			for (HBObject hbo : hbos) {
				if (hbo.getId() != null && hbo.getId().equals(hboId)) {
					return rowIndex;
				}
				rowIndex++;
			}
		}

		return rowIndex;
	}
	
	/**
	 * Same search as getRowWithId but matching the item id.
	 */
	public Integer getRowWithItemId(Integer itemId) {
		Integer rowIndex = null;
		if (itemId != null) {
			rowIndex = 0;
			LinkedList<HBObject> hbos = getObjects();
			for (HBObject hbo : hbos) {
				if (hbo.getItemId() != null && hbo.getItemId().equals(itemId)) {
					return rowIndex;
				}
				rowIndex++;
			}
		}

		return rowIndex;
	}
	
	/**
	 * The loop does not stop early, so the last matching row is the one removed; with no match
	 * removeRow receives null and nothing happens.
	 */
	public void removeRowWithId(Integer hboId) {
		Integer indexToRemove = null;
		int i = 0;
		if (hboId != null) {
			LinkedList<HBObject> hbos = getObjects();
			for (HBObject hbo : hbos) {
				if (hbo.getId() != null && hbo.getId().equals(hboId)) {
					indexToRemove = i;
				}
				i++;
			}
		}
		
		this.removeRow(indexToRemove);
	}
	
	
	/**
	 * An object without an id selects the last row.
	 */
	public void selectObjectWithId(HBObject hbo) {
		if (hbo != null) {
			if (hbo.getId() != null) {
				selectObjectWithId(hbo.getId());
			} else {
				selectLastRow();
			}
		}
	}
	
	public void selectObjectsWithIds(LinkedList<Integer> hboIds) {
		selectObjectsWithIds(true, hboIds);
	}
	
	/**
	 * Clears first by default; the collected positions are view indexes.
	 */
	public void selectObjectsWithIds(boolean clearSelection, LinkedList<Integer> hboIds) {
		if (clearSelection) {
			clearSelection();
		}
		
		ArrayList<Integer> indexes = new ArrayList<>();
		
		int index = 0;
		// Positions follow every table row; rows with null ids are never matched.
		for (HBObject hbo : getObjects()) {
			if (hbo.getId() != null && hboIds.contains(hbo.getId())) {
				indexes.add(index);
			}
			
			
			index++;
		}
		
		selectRows(indexes);
	}
	
	/**
	 * The first index starts a new selection when none exists, and each later index is added to
	 * it.
	 */
	private void selectRows(ArrayList<Integer> indexes) {
		for (Integer i : indexes) {
			if (getSelectedRowCount() == 0) {
				setRowSelectionInterval(i, i);
			} else {
				addRowSelectionInterval(i, i);
			}
		}
	}
	
	/**
	 * When several rows share the id, the last one is selected.
	 */
	public void selectObjectWithId(Integer idToSelect) {
		if (idToSelect != null) {
			Integer indexToSelect = null;

			int count = 0;
			for (HBObject hbo : getObjects()) {
				if (hbo.getId() != null && hbo.getId().equals(idToSelect)) {
					indexToSelect = count;
				}

				count++;
			}
			
			if (indexToSelect != null) {
				Utils.selectRow(this, indexToSelect);
			}
		}
	}
	
	/**
	 * A null id never matches, because equals(null) is false.
	 */
	public boolean containsHBObject(Integer idToLocate) {
		for (HBObject hbo : getObjects()) {
			if (hbo.getId() != null && hbo.getId().equals(idToLocate)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void setDefaultSortColumn(int columnIndex) {
		setDefaultSortColumn(columnIndex, false);
	}
	
	/**
	 * The sorter installed by makeSortable() is reused when it is current. Otherwise the sorter
	 * built here is not stored in the sorter field and gets no sort listener.
	 */
	public void setDefaultSortColumn(int columnIndex, boolean descending) {
		// A single sort key is used, so any earlier sort keys on the sorter are replaced.
		List<RowSorter.SortKey> sortKeys = new ArrayList<>();
		
		SortOrder sortOrder = SortOrder.ASCENDING;
		if (descending) {
			sortOrder = SortOrder.DESCENDING;
		}
		
		sortKeys.add(new RowSorter.SortKey(columnIndex, sortOrder));
		
		TableRowSorter<TableModel> sorter = (this.sorter != null && getRowSorter() == this.sorter) ? this.sorter : new TableRowSorter<TableModel>(getModel());
		sorter.setSortKeys(sortKeys);
		sorter.setSortable(columnIndex, true);
		setRowSorter(sorter);
	}
	
	/**
	 * Checked by checkForPopup; once disabled it is never re-enabled within this class.
	 */
	private boolean popupAllowed = true;
	public void disableRightClick() {
		popupAllowed = false;
	}
	
	/**
	 * Elements that are not HBObject are skipped without logging.
	 */
	public void addRows(boolean clearTable, LinkedList<?> hbos) {
		if (clearTable) {
			clear();
		}
		
		if (hbos != null) {
			for (Object hbo : hbos) {
				if (hbo instanceof HBObject) {
					addRow((HBObject)hbo);
				}
			}
		}
	}
	
	public void addRows(boolean clearTable, Collection<?> hbos) {
		if (clearTable) {
			clear();
		}
		
		if (hbos != null) {
			for (Object hbo : hbos) {
				if (hbo instanceof HBObject) {
					addRow((HBObject)hbo);
				}
			}
		}
	}
	
	/**
	 * A null map leaves the table uncleared even when clearTable is true.
	 */
	public void addRows(boolean clearTable, LinkedHashMap<?, ?> hbos) {
		if (hbos != null) {
			addRows(clearTable, hbos.values());
		}
	}
	
	/**
	 * Rebuilds each row from its own object so the cells reflect changes made to the objects since
	 * they were added.
	 */
	public void updateAllRows() {
		for (int i = 0; i < getRowCount(); i++) {
			HBObject hbo = getObject(i);
			updateRow(i, hbo);
		}
	}
	
	public void updateSelectedRows() {
		int[] selectedRows = getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			int rowIndex = selectedRows[i];
			HBObject hbo = getObject(rowIndex);
			updateRow(rowIndex, hbo);
		}
	}
	
	/**
	 * Walks from the clicked menu item to its popup, then to the table that invoked the popup, and
	 * asks that table's selected object for its return object; the casts expect an item inside a
	 * JPopupMenu invoked on an HBTable.
	 */
	public static Object getObjectForHBTableToReturnWhenMenuItemIsEmbeddedInTableMetaData(ActionEvent e) {
		Object o = null;
		System.out.println("TESTING ABC");
		if (e.getSource() instanceof JMenuItem) {
			JMenuItem mi = (JMenuItem)e.getSource();
			JPopupMenu pm = (JPopupMenu)mi.getParent();
			Component c = pm.getInvoker();
			HBTable t = (HBTable) c;
			
			HBObject hbo = t.getSelectedObject();
			if (hbo != null) {
				o = hbo.getObjectForHBTableToReturnWhenMenuItemIsEmbeddedInTableMetaData();
			}
		}
		
		return o;
	}
	
	/**
	 * Scrolls to the first cell of the last row.
	 */
	public void scrollToLastRow() {
		scrollRectToVisible(getCellRect(getRowCount() - 1, 0, true));
	}
}
