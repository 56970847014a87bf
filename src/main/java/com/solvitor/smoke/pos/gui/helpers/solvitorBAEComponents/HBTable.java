/*
 * Wraps a Swing table around a metadata object that decides its columns, renderers, widths, hidden
 * columns, sorting and drag-and-drop, and passes selection, click, drag-and-drop and sort events
 * to the metadata's callback. Rows go into the model as vectors that each HBObject builds for the
 * table id, and lookups convert view rows to model rows so they still match once the table is
 * sorted. A clearingTable flag is raised around changes the code makes itself, so handlers ignore
 * the events those changes cause, and an enabled flag mutes the handlers and the popup. Releasing
 * the mouse can open a popup, built from the selected rows, with view, appended and export
 * entries.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;
import com.solvitor.modules.onlineStoreModule.common.WebsiteSettings;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.aaaMainMethods.MainFunctionsTS;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBViewedItemResults;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTableSorted;
import com.solvitor.smoke.pos.gui.callbacks.CallbackJTableTransactionItemAllowEdits;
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
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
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

public class HBTable extends JTable {

	private static final long serialVersionUID = -1067109798708059563L;

	protected final static Logger LOGGER = LogManager.getLogger();

	/**
	 * Returned by getModel typed as DefaultTableModel, so HBTableModel is a subtype of it; each
	 * rebuild replaces it, which drops every existing row.
	 */
	protected HBTableModel model = null;
	protected HBTableMetaData tableMetaData = null;
	private boolean allowExport = true;

	/**
	 * Caller-supplied entries placed in each popup after the view entries and before export; the
	 * same instances are added to every new popup.
	 */
	private LinkedList<JMenuItem> appendMenuItems = new LinkedList<JMenuItem>();

	/**
	 * Starts at -1, is reset to the metadata table id on each rebuild, and can be overridden
	 * through the setter.
	 */
	private int uniqueKeyForTable = -1;

	/**
	 * Listeners are attached once here, after the first rebuild; later rebuild calls add none, and
	 * the column-selection listener exists only if the first metadata enabled cell selection.
	 */
	public HBTable(final HBTableMetaData data) {

		// Runs first so tableMetaData and model are set before any listener below can fire.
		rebuild(data);

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				checkForPopup(e);
			}
		});

		final ListSelectionListener selectionListener = new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events of a drag-select, so the callback sees only the
				// settled selection.
				if (!e.getValueIsAdjusting()) {
					doSomethingWhenTableIsSelected(e);
				}

			}
		};

		this.getSelectionModel().addListSelectionListener(selectionListener);

		// The same listener also watches column selection, so moving across cells in one row still
		// notifies; a click that changes row and column can notify twice.
		if (data.isCellSelectionEnabled()) {
			this.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
		}

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				// Swing reports the first click of a double click with count 1, so a double click
				// also runs the single-click handler first.
				if (me.getClickCount() == 1) {
					doSomethingWhenTableIsSingleClicked(me);
				} else if (me.getClickCount() == 2) {
					doSomethingWhenTableIsDoubleClicked(me);
				}
			}
		});
	}

	public HBTableMetaData getTableMetaData() {
		return this.tableMetaData;
	}

	/**
	 * Builds a fresh model from the metadata and applies font, row height, selection mode,
	 * per-column renderers, widths and hiding, then sorting and cell selection, so calling it
	 * again resets the whole table to the new metadata.
	 */
	public void rebuild(final HBTableMetaData data) {
		this.tableMetaData = data;
		this.uniqueKeyForTable = data.getTableId();

		model = new HBTableModel(data.getColumnNames(), data.getColumnTypes(), data.getEditableColumns(), data.getColumnForObject(), data.getTableId());
		this.setModel(model);

		if (tableMetaData.isDragAndDropEnabled()) {
			this.setDragEnabled(true);
			this.setDropMode(DropMode.INSERT_ROWS);
			this.setTransferHandler(new HBTableRowTransferHandler(this));
		}

		// Sets row height to font size plus 10 (font 14 gives 24); the explicit row size below
		// runs later so it wins when present.
		updateFontSize();

		if (tableMetaData.getRowSize() != null) {
			this.setRowHeight(tableMetaData.getRowSize());
		}

		this.setRowSelectionAllowed(true);

		this.setSelectionMode(data.getSelectionMode());

		Utils.solvitorBAEifyJTable(this);

		TableColumnModel columnModel = this.getColumnModel();

		// Columns were just created from the new model, so each view index here matches the
		// metadata column index.
		for (int columnIndex = 0; columnIndex < this.getColumnCount(); columnIndex++) {
			TableColumn tableColumn = columnModel.getColumn(columnIndex);

			HBTableCellRenderer cellRenderer = new HBTableCellRenderer(tableMetaData.getFontSize(), tableMetaData.getColumnAlignment(columnIndex),
					tableMetaData.getColumnFormatterIndex(columnIndex), tableMetaData.isSetBackgroundColorFromObject(columnIndex),
					tableMetaData.isSetForegroundColorFromObject(columnIndex), tableMetaData.isCellSelectionEnabled());

			tableColumn.setCellRenderer(cellRenderer);

			Integer width = data.getColumnWidth(columnIndex);
			if (width != null) {
				tableColumn.setPreferredWidth(width);
			}

			boolean hidden = data.isColumnHidden(columnIndex);

			// Zero minimum and maximum keep the column invisible and stop users from dragging it
			// open; its values stay in the model.
			if (hidden) {
				tableColumn.setMinWidth(0);
				tableColumn.setMaxWidth(0);
			}
		}

		// Keeping columns in model order lets column indices pass straight to the model and
		// metadata elsewhere in this class.
		getTableHeader().setReorderingAllowed(false);

		if (data.isSetAutoCreateRowSorter()) {
			this.makeSortable();
		}

		// Standard JTable client property that stops an open cell edit when focus leaves the
		// table.
		if (data.getEditableColumns().size() > 0) {
			this.putClientProperty("terminateEditOnFocusLost", true);
		}

		// Turns on both row and column selection.
		if (data.isCellSelectionEnabled()) {
			this.setCellSelectionEnabled(true);
		}
	}

	public int getId() {
		return this.tableMetaData.getTableId();
	}

	/**
	 * Stored in the metadata so it survives a rebuild; this also resets row height to size plus
	 * 10, replacing any configured row size.
	 */
	public void setFontSize(int fontSize) {
		this.tableMetaData.setFontSize(fontSize);
		updateFontSize();
	}

	/**
	 * Changes only the font family; row height is left as it is.
	 */
	public void changeToSecondaryFont() {
		this.setFont(
				new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, HBLNFSettings.FONT_TABLE.getStyle(), this.tableMetaData.getFontSize()));
	}

	private void updateFontSize() {
		this.setRowHeight(tableMetaData.getFontSize() + 10);
		this.setFont(new Font(HBLNFSettings.FONT_TABLE.getName(), HBLNFSettings.FONT_TABLE.getStyle(), tableMetaData.getFontSize()));

	}

	/**
	 * With the guard raised during the callback, selection changes it triggers do not re-enter
	 * here; finally lowers it even if the callback throws. The flag is a plain boolean, so any
	 * nested method that sets and clears it, such as addRow or clear, lowers it on return.
	 */
	protected void doSomethingWhenTableIsSelected(ListSelectionEvent event) {

		if (!enabled)
			return;

		if (clearingTable) {
			return;
		}

		if (null != tableMetaData.getCallback()) {

			clearingTable = true;
			try {
			HBObject selectedObject = getSelectedObject();

			HBObject selectedCellObject = null;

			// With cell selection, the cell object comes from the first selected row and column;
			// otherwise the row object stands in for both arguments.
			if (tableMetaData.isCellSelectionEnabled()) {
				int row = this.getSelectedRow();
				int col = this.getSelectedColumn();

				if (row > -1 && col > -1) {
					selectedCellObject = this.getObjectAt(row, col);
				}

			} else {
				selectedCellObject = selectedObject;
			}

			if (tableMetaData.getTableId() == HBItem.MDI_ITEM_NAME_COST) {
				LOGGER.info("CALLBACK");
			}

			tableMetaData.getCallback().doSomethingWhenTableIsSelected(this, event, selectedObject, selectedCellObject);
			} finally {
				clearingTable = false;
			}
		}
	}

	protected void doSomethingWhenTableIsSingleClicked(MouseEvent me) {
		if (!enabled)
			return;

		if (clearingTable) {
			return;
		}

		if (null != tableMetaData.getCallback())
			tableMetaData.getCallback().doSomethingWhenTableIsSingleClicked(this, me, getSelectedObject());
	}

	protected void doSomethingWhenTableIsDoubleClicked(MouseEvent me) {
		if (!enabled)
			return;

		if (clearingTable) {
			return;
		}

		// columnAtPoint gives -1 outside the columns; an editable column suppresses the callback
		// so a double click that starts editing does nothing more.
		if (null != tableMetaData.getCallback()) {
			int columnIndex = this.columnAtPoint(me.getPoint());

			if (!isColumnEditable(columnIndex)) {
				tableMetaData.getCallback().doSomethingWhenTableIsDoubleClicked(this, me, getSelectedObject());
			}
		}
	}

	private boolean isColumnEditable(int columnIndex) {
		return this.tableMetaData.isColumnEditable(columnIndex);
	}

	/**
	 * Fires only when the metadata enables drag and drop and the table is enabled and not
	 * clearing.
	 */
	protected void doSomethingWhenDragAndDropIsCompletedOnTable() {
		if (!enabled)
			return;

		if (clearingTable) {
			return;
		}

		if (null != tableMetaData.getCallback() && tableMetaData.isDragAndDropEnabled())
			tableMetaData.getCallback().doSomethingWhenDragAndDropIsCompletedOnTable(this);
	}

	/**
	 * Runs on every mouse release, not just right clicks, so a plain left release also adjusts the
	 * selection as below before the popup-trigger test.
	 */
	protected void checkForPopup(MouseEvent e) {

		if (!enabled) {
			return;
		}

		int[] rows = this.getSelectedRows();

		// With zero or one row selected, the row under the pointer becomes the selection, or the
		// selection is cleared off the rows; a multi-row selection is left intact so the popup can
		// act on all of it.
		if (rows.length <= 1) {
			int r = rowAtPoint(e.getPoint());
			if (r >= 0 && r < getRowCount()) {
				setRowSelectionInterval(r, r);
			} else {
				clearSelection();
			}
		}

		// Independent of right-click at least one row must be
		// selected.
		int rowindex = getSelectedRow();
		// No popup over an empty area or when nothing is selected.
		if (rowindex < 0)
			return;

		rows = this.getSelectedRows();

		if (e.isPopupTrigger() && e.getComponent() instanceof JTable) {
			JPopupMenu popupMenu = new JPopupMenu();

			LinkedList<JMenuItem> viewItemMenus = new LinkedList<JMenuItem>();
			LinkedList<JMenuItem> viewTransactionMenus = new LinkedList<JMenuItem>();

			LinkedList<JMenuItem> viewAccountMenu = new LinkedList<JMenuItem>();

			// Entries are made per selected row but grouped by kind, so three selected item rows
			// give three online entries, then three detail entries, and so on.
			for (int row : rows) {
				HBObject hbo = getObject(row);

				// Each id may be null, and a null id leaves out that row's entries of that kind.
				Integer itemId = hbo.getItemId();
				Integer itemSkuId = hbo.getItemSkuId();
				Integer transId = hbo.getTransactionId();

				Integer accountId = hbo.getAccountIdInteger();

				if (itemId != null) {

					String itemName = hbo.getItemName();

					// Fallback label uses the 1-based view row: view row 4 is shown as "Item in
					// row #5".
					if (itemName == null) {
						itemName = "Item in row #" + (row + 1);
					}

					boolean onlineEnabled = false;

					JMenuItem menuViewItemOnline = new JMenuItem("View Online - " + itemName);

					// One database lookup per item row each time the popup opens; without a
					// permalink the entry is still shown but disabled.
					String permalink = SmokeUtils.getDB().getPermalinkForItemId(itemId);

					if (permalink != null) {
						String webAddress = WebsiteSettings.getFullWebsiteAddress(permalink);
						menuViewItemOnline.setActionCommand(webAddress);

						onlineEnabled = true;
					}

					menuViewItemOnline.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							Utils.launchWebsite(SmokeUtils.getActiveWindow(), e.getActionCommand());
						}
					});

					menuViewItemOnline.setEnabled(onlineEnabled);

					viewItemMenus.add(menuViewItemOnline);
				}

				if (itemId != null) {

					String itemName = hbo.getItemName();

					if (itemName == null) {
						itemName = "Item in row #" + (row + 1);
					}

					JMenuItem menuViewItemDetails = new JMenuItem("View Item Details - " + itemName);

					// Ids travel as action-command strings and are parsed back by the handlers.
					menuViewItemDetails.setActionCommand(String.valueOf(itemId));
					menuViewItemDetails.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							viewItemDetails(e.getActionCommand());
						}
					});

					viewItemMenus.add(menuViewItemDetails);
				}

				if (itemId != null && itemSkuId != null) {

					String itemName = hbo.getItemName();

					if (itemName == null) {
						itemName = "Item in row #" + (row + 1);
					}

					JMenuItem menuViewItemSkuDetails = new JMenuItem(
							"View Item Sku Details - " + itemName + " - " + hbo.getPackagingTypeWithQuantity());

					// Packs both ids as "itemId,itemSkuId", for example "12,340", which
					// viewItemSkuDetails(String) splits on the comma.
					menuViewItemSkuDetails.setActionCommand(itemId + "," + itemSkuId);
					menuViewItemSkuDetails.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							viewItemSkuDetails(e.getActionCommand());
						}
					});

					viewItemMenus.add(menuViewItemSkuDetails);
				}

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

					// The label carries no id, so rows with different accounts give identical
					// entries.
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

			// Separators go between the item and transaction groups only if both exist, before
			// appended items and before export only if anything precedes; no separator splits
			// transactions from accounts. Example: only transaction rows, export allowed, gives
			// transactions, a separator, then the two export entries.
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

			if (addSeparator && appendMenuItems.size() > 0) {
				popupMenu.addSeparator();
				addSeparator = false;
			}

			// A Swing component has one parent, so adding these reused items moves them from any
			// earlier popup into this one.
			for (JMenuItem menu : appendMenuItems) {
				popupMenu.add(menu);

				addSeparator = true;
			}

			if (allowExport) {

				if (addSeparator) {
					popupMenu.addSeparator();
					addSeparator = false;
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

			}

			// Coordinates are relative to the component that received the event.
			popupMenu.show(e.getComponent(), e.getX(), e.getY());

		}
	}

	/**
	 * Shown only when a popup opens, which needs at least one selected row.
	 */
	public void appendMenuItem(JMenuItem menuItem) {
		this.appendMenuItems.add(menuItem);
	}

	/**
	 * One-way: nothing in this class turns export back on.
	 */
	public void setExportPrevented() {
		this.allowExport = false;
	}

	protected void exportTableAsCSV() {
		Utils.exportCSV(this, tableMetaData.getColumnFormatters(), true);
	}

	protected void exportTableAsHTML() {
		Utils.exportHTML(this, true, true);
	}

	/**
	 * Parses without a catch; ids built by String.valueOf on an Integer parse back cleanly.
	 */
	protected void viewTransaction(String transactionIdAsString) {
		Transaction trans = SmokeUtils.getTransactionById(Integer.parseInt(transactionIdAsString));

		// Prefers the user fixed in the metadata, else resolves one for this dialog's access
		// function id.
		HBUser u = getUser(Utils.getAccessFunctionId(DialogTransactionViewer.class));

		DialogTransactionViewer d = new DialogTransactionViewer(u, trans);
		d.setLocationRelativeTo(this.getRootPane());
		d.setVisible(true);
	}

	/**
	 * A missing account is turned into an exception so it shares the catch path; any failure in
	 * parsing, lookup or showing the dialog ends in the same error message.
	 */
	protected void viewAccount(String accountId) {
		try {
			HBAccount a = SmokeUtils.getDB().getAccountById(Integer.parseInt(accountId));

			if (a == null) {
				throw new ExceptionSaveProblem("");
			} else {

				HBUser u = getUser(Utils.getAccessFunctionId(DialogTransactionViewer.class));

				DialogAccountInformation d = new DialogAccountInformation(u, a);
				d.setLocationRelativeTo(this.getRootPane());
				d.setVisible(true);
			}

		} catch (Exception e) {
			Utils.showMessageError("Unable to load account with id of " + accountId + ".");
		}
	}

	/**
	 * Parses and delegates to the Integer overload; a bad string is only logged.
	 */
	public void viewItemDetails(String itemIdAsString) {
		try {
			int itemId = Integer.parseInt(itemIdAsString);
			viewItemDetails(itemId);
		} catch (NumberFormatException ex) {
			HBTable.LOGGER.error("Could not parse item id as string for popup in HBTable. Value = " + itemIdAsString);
		}
	}

	/**
	 * A value without a comma, such as "12", fails at s[1] and, like bad numbers, is caught and
	 * only logged.
	 */
	public void viewItemSkuDetails(String itemIdAndItemSkuIdAsString) {
		try {
			String[] s = itemIdAndItemSkuIdAsString.split(",");

			int itemId = Integer.parseInt(s[0]);
			int itemSkuId = Integer.parseInt(s[1]);

			viewItemSkuDetails(itemId, itemSkuId);
		} catch (Exception ex) {
			HBTable.LOGGER.error("Could not parse item sku id as string for popup in HBTable. Value = " + itemIdAndItemSkuIdAsString);
		}
	}

	/**
	 * After the view call, the callback decides the follow-up: transaction item tables get a
	 * notice, item-adjusted callbacks get the viewed item and the currently selected row object.
	 * The instanceof checks run in that order, so a callback of both kinds only gets the notice.
	 */
	public void viewItemDetails(Integer itemId) {
		if (itemId != null) {

			HBUser u = getUser(Utils.getAccessFunctionId(DialogItemDetails.class));

			HBViewedItemResults viewedItemResults = MainFunctionsTS.viewItemDetails(u, getRootPane(), itemId);

			if (tableMetaData.getCallback() != null) {
				if (tableMetaData.getCallback() instanceof CallbackJTableTransactionItemAllowEdits) {
					JOptionPane.showMessageDialog(getRootPane(), "Please remove and add the item to the transaction to see the changes.");
				} else if (tableMetaData.getCallback() instanceof CallbackHBTableItemAdjusted) {
					((CallbackHBTableItemAdjusted) tableMetaData.getCallback()).itemAdjusted(viewedItemResults.getItemViewed(), getSelectedObject());
				}
			}
		}
	}

	/**
	 * Only the sku id is checked for null; the item id is passed on as is.
	 */
	public void viewItemSkuDetails(Integer itemId, Integer itemSkuId) {
		if (itemSkuId != null) {

			HBUser u = getUser(Utils.getAccessFunctionId(DialogItemSku.class));

			HBViewedItemResults viewedItemResults = MainFunctionsTS.viewItemDetails(u, getRootPane(), itemId, itemSkuId);

			if (tableMetaData.getCallback() != null) {
				if (tableMetaData.getCallback() instanceof CallbackJTableTransactionItemAllowEdits) {
					JOptionPane.showMessageDialog(getRootPane(), "Please remove and add the item to the transaction to see the changes.");
				} else if (tableMetaData.getCallback() instanceof CallbackHBTableItemAdjusted) {
					((CallbackHBTableItemAdjusted) tableMetaData.getCallback()).itemAdjusted(viewedItemResults.getItemViewed(), getSelectedObject());
				}
			}
		}
	}

	/**
	 * The metadata user wins; the function id is used only when the metadata has none.
	 */
	private HBUser getUser(int functionId) {
		HBUser u = tableMetaData.getUser();

		if (u == null) {
			u = MainFunctionsTS.getUserUseActiveUserButDontSetActiveUser(functionId);
		}

		return u;
	}

	/**
	 * Builds an HTML tip: a 1-based row header, the row object's tip prefixed by its id, and the
	 * cell object's tip on another line when it differs. Example: view row 2 holding id 17 with
	 * tip "Widget" gives "<html>[Row  #3]<br>[17] Widget</html>".
	 */
	@Override
	public String getToolTipText(MouseEvent e) {

		Point p = e.getPoint();

		int rowIndex = rowAtPoint(p);
		int colIndex = columnAtPoint(p);

		String tip = "<html>[Row  #" + (rowIndex + 1) + "]<br>";

		// Runtime errors from the lookups, such as an off-table index, are logged and the tip
		// keeps what was built so far.
		try {
			String itemToolTip = "";
			HBObject item = getObject(rowIndex);
			if (item != null) {
				if (item.getId() != null) {
					itemToolTip = "[" + item.getId() + "] ";
				}

				itemToolTip = itemToolTip + item.getToolTip();
			}
			String itemForCellToolTip = "";

			HBObject itemForCell = getObjectAt(rowIndex, colIndex);

			if (itemForCell != null) {
				if (itemForCell.getId() != null) {
					itemForCellToolTip = "[" + itemForCell.getId() + "] ";
				}

				itemForCellToolTip = itemForCellToolTip + itemForCell.getToolTip();
			}

			tip += itemToolTip;

			if (!itemToolTip.equals(itemForCellToolTip)) {
				tip += "<br>" + itemForCellToolTip;
			}

		} catch (RuntimeException e1) {
			LOGGER.error("Error Loading Tooltip: " + e1.getMessage());
		}

		tip += "</html>";

		return tip;
	}

	@Override
	public DefaultTableModel getModel() {
		return model;
	}

	/**
	 * Uses the first selected view row; returns null when nothing is selected.
	 */
	public HBObject getSelectedObject() {
		return getObject(getSelectedRow());
	}

	/**
	 * View order, through the unchecked lookup, so objects come back as stored in the model.
	 */
	public LinkedList<HBObject> getSelectedObjects() {
		LinkedList<HBObject> selected = new LinkedList<HBObject>();
		int[] selectedRows = this.getSelectedRows();

		for (int index = 0; index < selectedRows.length; index++) {
			selected.add(this.getObjectAt(selectedRows[index]));
		}

		return selected;
	}

	public LinkedList<Integer> getColumnWidths() {
		return tableMetaData.getColumnWidths();
	}

	/**
	 * The model lookup is typed HBObject, so the instanceof only screens out null; row -1 also
	 * gives null.
	 */
	public HBObject getObject(int row) {
		if (row > -1) {
			Object o = getObjectAt(row);
			if (o instanceof HBObject) {
				return (HBObject) o;
			}
		}

		return null;
	}

	/**
	 * View order, so the list follows the current sort.
	 */
	public LinkedList<HBObject> getObjects() {
		LinkedList<HBObject> objects = new LinkedList<HBObject>();

		for (int index = 0; index < getRowCount(); index++) {
			objects.add(getObjectAt(index));
		}

		return objects;
	}

	/**
	 * The guard hides selection events raised by the insertion; null objects or null vectors are
	 * logged and skipped, and scroll bar sizes are reapplied after each add.
	 */
	public void addRow(HBObject o) {
		this.clearingTable = true;
		if (o == null) {
			LOGGER.error("Could not add to table due to Object being null.");
		} else {
			int tableId = tableMetaData.getTableId();
			Vector<Object> v = o.getV(tableId);

			if (v == null) {
				LOGGER.error("Could not add to table due to not being able to retrieve Vector. Object: " + o);
			} else {
				model.addRow(v);
				setScrollBar();
			}
		}
		this.clearingTable = false;
	}

	/**
	 * row goes to the model unconverted, so it is a model index, unlike the view indices taken by
	 * removeRow and updateRow.
	 */
	public void insertRow(int row, HBObject o) {
		this.clearingTable = true;
		if (o == null) {
			LOGGER.error("Could not add to table due to Object being null.");
		} else {
			int tableId = tableMetaData.getTableId();
			Vector<Object> v = o.getV(tableId);

			if (v == null) {
				LOGGER.error("Could not add to table due to not being able to retrieve Vector. Object: " + o);
			} else {
				model.insertRow(row, v);
				setScrollBar();
			}
		}

		this.clearingTable = false;
	}

	/**
	 * A table inside a JScrollPane usually has a JViewport as parent, so the grandparent check is
	 * the common match. The configured size fixes the vertical bar's width and the horizontal
	 * bar's height, leaving the other dimension at Integer.MAX_VALUE.
	 */
	private void setScrollBar() {
		if (tableMetaData.getVerticalScrollBarWidth() != null) {

			if (this.getParent() != null && this.getParent() instanceof JScrollPane) {
				((JScrollPane) this.getParent()).getVerticalScrollBar().setPreferredSize(
						new Dimension(tableMetaData.getVerticalScrollBarWidth(), Integer.MAX_VALUE));
			} else {
				if (this.getParent() != null && this.getParent().getParent() != null && this.getParent().getParent() instanceof JScrollPane) {
					((JScrollPane) this.getParent().getParent()).getVerticalScrollBar().setPreferredSize(
							new Dimension(tableMetaData.getVerticalScrollBarWidth(), Integer.MAX_VALUE));
				}
			}

		}

		if (tableMetaData.getHorizontalScrollBarWidth() != null) {
			if (this.getParent() != null && this.getParent() instanceof JScrollPane) {
				((JScrollPane) this.getParent()).getHorizontalScrollBar().setPreferredSize(
						new Dimension(Integer.MAX_VALUE, tableMetaData.getHorizontalScrollBarWidth()));
			} else {
				if (this.getParent() != null && this.getParent().getParent() != null && this.getParent().getParent() instanceof JScrollPane) {
					((JScrollPane) this.getParent().getParent()).getHorizontalScrollBar().setPreferredSize(
							new Dimension(Integer.MAX_VALUE, tableMetaData.getHorizontalScrollBarWidth()));
				}
			}
		}

	}

	/**
	 * Uses the first selected view row; does nothing with no selection.
	 */
	public void updateSelectedRow(HBObject hbo) {
		int row = this.getSelectedRow();
		if (row > -1) {
			updateRow(row, hbo);
		}
	}

	/**
	 * Takes a view index and converts it before removing.
	 */
	public void removeRow(int row) {
		model.removeRow(convertRowIndexToModel(row));
	}

	/**
	 * Removes from the highest view row down so earlier removals do not shift the rows still to
	 * go, and converts each one afresh; selected view rows {1, 4} remove 4, then 1.
	 */
	public void removeRows(int[] rows) {
		Integer[] rowsSortedDescending = Utils.sortIntegerDescending(rows);

		for (int row : rowsSortedDescending) {
			model.removeRow(convertRowIndexToModel(row));
		}
	}

	public void removeRowsSelected() {
		int[] rows = this.getSelectedRows();
		removeRows(rows);
	}

	public void removeSelectedRows() {
		removeRowsSelected();
	}

	public void removeSelectedRow() {
		removeRowsSelected();
	}

	public void removeRowSelected() {
		removeRowsSelected();
	}

	/**
	 * Replaces the row by removing and reinserting at the same model index, then reselects the
	 * view rows saved beforehand; the guard keeps the removal's selection events from the
	 * callback.
	 */
	public void updateRow(int row, HBObject hbo) {
		this.clearingTable = true;

		int convertedRow = convertRowIndexToModel(row);

		int[] selectedRows = this.getSelectedRows();

		model.removeRow(convertedRow);

		model.insertRow(convertedRow, hbo.getV(tableMetaData.getTableId()));

		Utils.selectRows(this, selectedRows);

		LOGGER.info("---------------------------------------");
		LOGGER.info("---------------------------------------");
		LOGGER.info("UPDATING ROW " + row + " | CONVERTED ROW " + convertedRow);

		this.clearingTable = false;

	}

	/**
	 * Raised while the table changes itself so the selection and click handlers ignore the events
	 * those changes raise.
	 */
	protected boolean clearingTable = false;

	/**
	 * Drops every row without notifying the selection callback.
	 */
	public void clear() {
		this.clearingTable = true;
		model.setRowCount(0);
		this.clearingTable = false;
	}

	/**
	 * Each call, whether from this class or from Swing, clears without reaching the selection
	 * callback.
	 */
	@Override
	public void clearSelection() {
		this.clearingTable = true;
		super.clearSelection();
		this.clearingTable = false;
	}

	/**
	 * Both model indices are computed before removal. Unsorted example: view row 3 is removed from
	 * model index 3, reinserted at 2, and row 2 selected; no guard is raised, so the callback sees
	 * the new selection.
	 */
	public void moveSelectedRowUp() {
		int row = this.getSelectedRow();

		if (row > 0) {
			HBObject o = getSelectedObject();
			int modelRow = convertRowIndexToModel(row);
			int targetRow = convertRowIndexToModel(row - 1);
			model.removeRow(modelRow);
			model.insertRow(targetRow, o.getV(tableMetaData.getTableId()));

			Utils.selectRow(this, row - 1);
		}
	}

	/**
	 * Only accurate if the cursor is hovering over a cell.
	 */
	public HBObject getObjectAtCurrentMouseLocation() {
		HBObject hbo = null;

		Point p = MouseInfo.getPointerInfo().getLocation();
		// The pointer location is in screen coordinates; the table lookups expect table coordinates.
		SwingUtilities.convertPointFromScreen(p, this);
		hbo = getObjectAt(p);

		return hbo;

	}

	/**
	 * A null point gives null; otherwise the row and column under the point, -1 when outside, go
	 * to the cell lookup.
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
	 * Converts the view row without a -1 check; public callers go through getObject.
	 */
	private HBObject getObjectAt(int row) {
		return this.model.getObject(this.convertRowIndexToModel(row));

	}

	/**
	 * Only the row is converted; the column passes unchanged because rebuild forbids column
	 * reordering.
	 */
	public HBObject getObjectAt(int row, int column) {
		return this.model.getObjectAt(this.convertRowIndexToModel(row), column);

	}

	public void moveSelectedRowDown() {
		int row = this.getSelectedRow();

		// The last row cannot move: with 5 rows, view row 4 stays put.
		if (row > -1 && row < this.getRowCount() - 1) {
			HBObject o = getSelectedObject();
			int modelRow = convertRowIndexToModel(row);
			int targetRow = convertRowIndexToModel(row + 1);
			model.removeRow(modelRow);
			model.insertRow(targetRow, o.getV(tableMetaData.getTableId()));
			Utils.selectRow(this, row + 1);
		}
	}

	/**
	 * Turning on auto-creation builds a sorter that is then replaced by one kept in the sorter
	 * field, so sort() can reach it. A later setModel, as in another rebuild, makes JTable create
	 * its own sorter, and rebuild calls this again only when the metadata asks.
	 */
	public void makeSortable() {
		this.setAutoCreateRowSorter(true);

		sorter = new TableRowSorter<TableModel>(this.getModel());
		this.setRowSorter(sorter);

		this.getRowSorter().addRowSorterListener(new RowSorterListener() {

			@Override
			public void sorterChanged(RowSorterEvent e) {
				sortTriggered(e);
			}
		});
	}

	/**
	 * Runs for every sorter event, so a header click reporting a sort-order change and then a
	 * finished sort calls sorted twice.
	 */
	protected void sortTriggered(RowSorterEvent e) {

		if (null != tableMetaData.getCallback() && tableMetaData.getCallback() instanceof CallbackHBTableSorted) {

			((CallbackHBTableSorted) tableMetaData.getCallback()).sorted(this);
		}
	}

	public int getUniqueKeyForTable() {
		return uniqueKeyForTable;
	}

	public void setUniqueKeyForTable(int uniqueKeyForTable) {
		this.uniqueKeyForTable = uniqueKeyForTable;
	}

	/**
	 * Mirrors the enabled state so handlers and popup return early when disabled.
	 */
	private boolean enabled = true;

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling also turns off row selection, not just input.
		super.setEnabled(enabled);

		this.setRowSelectionAllowed(enabled);

		this.enabled = enabled;
	}

	private TableRowSorter<TableModel> sorter;

	/**
	 * Does nothing until makeSortable has run.
	 */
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

	/**
	 * Each view row grows to its tallest rendered cell but never below the table's default height:
	 * default 24 with a cell wanting 40 gives 40. Costs one renderer preparation per cell.
	 */
	public void updateRowHeights() {
		for (int row = 0; row < getRowCount(); row++) {
			int rowHeight = getRowHeight();
			for (int column = 0; column < getColumnCount(); column++) {
				Component comp = prepareRenderer(getCellRenderer(row, column), row, column);
				rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
			}
			setRowHeight(row, rowHeight);
		}

	}

	/**
	 * Indices are view indices; -1 leaves that axis's selection unchanged.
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
	 * Colours only the header, not the cells.
	 */
	public void setColor(Color c) {
		JTableHeader header = this.getTableHeader();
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

	public LinkedList<Integer> getIdsFromObjectsSelected() {
		return getIdsFromObjects(true);
	}

	/**
	 * 
	 * @param selectedOnly
	 *            - if true, only includes objects that are selected, else gets all the objects
	 */
	public LinkedList<Integer> getIdsFromObjects(boolean selectedOnly) {
		LinkedList<HBObject> hbos = null;
		if (selectedOnly) {
			hbos = this.getSelectedObjects();
		} else {
			hbos = getObjects();
		}

		LinkedList<Integer> ids = new LinkedList<Integer>();

		for (HBObject hbo : hbos) {
			ids.add(hbo.getId());
		}

		return ids;
	}

	/**
	 * Returns the first match in view order, or null for a null id or no match; each row object
	 * must have a non-null id, since equals is called on it.
	 */
	public HBObject getObjectWithId(Integer hboId) {
		HBObject returnObject = null;

		if (hboId != null) {
			LinkedList<HBObject> hbos = getObjects();

			for (HBObject hbo : hbos) {
				if (hbo.getId().equals(hboId)) {
					return hbo;
				}
			}
		}

		return returnObject;
	}
}
