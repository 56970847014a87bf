/*
 * Shows a table of item sku barcode history records, narrowed by at most one filter: an item sku,
 * an item or a barcode. The filter can come from the constructor, the item chooser, the barcode
 * input, the Clear button or a double-click on a row. Each of these paths writes the three filter
 * fields and then calls load(). load() picks the most specific non-null filter, updates the label,
 * then empties and refills the table from the database. The table and label must exist, which
 * buildGUI ensures, before load() runs.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcodeHistory;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogBarcodeInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * History tool that shows changes and modifications to Item Sku Barcodes
 */
public class DialogItemSkuBarcodeHistoryTool extends SMoKEDialogWithEscape implements CallbackHBTable {
    private static final long serialVersionUID = 4503386817554364326L;
    /**
     * Brand passed to the item finder. It is seeded from the current item filter only while still
     * null, so once set it keeps that brand across later searches.
     */
    private Integer lastBrandId = null;

	/* 
	 * Filtering Attributes
	 */
	private HBItem filterItem = null;
	/**
	 * With filterItem these hold the requested filter. load() honours only one of them, in the
	 * order sku, item, barcode, and it nulls filterBarcode when a sku or item filter wins.
	 */
	private ItemSku filterItemSku = null;
	private Long filterBarcode = null;
	
	/*
	 * GUI
	 */
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table = null;
	private final HBLabel lblItemFilt = new HBLabel("Item Filter: ");

	/**
	 * Construct - show for all information
	 */
	public DialogItemSkuBarcodeHistoryTool(HBUser user) {
		this(user, null, null, null);
	}
	
	/**
	 * Construct - filter by the given barcode
	 */
	public DialogItemSkuBarcodeHistoryTool(HBUser user, Long barcode) {
		this(user, barcode, null, null);
	}

	/**
	 * Constructor
	 * Barcode, item or item sku to set as initial filter
	 */
	public DialogItemSkuBarcodeHistoryTool(HBUser user, Long barcode, HBItem item, ItemSku itemSku) {
		super(user);
		// buildGUI has to run first because setupGUI calls load(), which writes to the table and
		// the filter label. A null user builds the window but loads no rows.
		buildGUI();
		if (user != null) {
			setupGUI(barcode, item, itemSku);
		}
	}
	
	private void setupGUI(Long barcode, HBItem item, ItemSku itemSku) {
		filterItem = item;
		filterItemSku = itemSku;
		filterBarcode = barcode;
		load();
	}

	/**
	 * Build the GUI
	 */
	private void buildGUI() {
		setTitle("Item Sku Barcode History Viewer");
		setBounds(1, 1, 1900, 1000);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setActionCommand("OK");
		btnClose.setBounds(1655, 894, 204, 45);
		contentPanel.add(btnClose);
		
		JScrollPane spAccess = new JScrollPane();
		spAccess.setBounds(20, 71, 1839, 812);
		contentPanel.add(spAccess);
		
		// Passing this as the callback routes the table's selection and click events to the
		// doSomethingWhen methods below.
		HBTableMetaData data = ItemSkuBarcodeHistory.getMetaData(user, this, ItemSkuBarcodeHistory.MDI_BASIC);
		table = new HBTable(data);
		spAccess.setViewportView(table);
		
		lblItemFilt.setFontSize(20);
		lblItemFilt.setBounds(21, 24, 697, 36);
		contentPanel.add(lblItemFilt);
		
		{
			// Each block declares its own btnClose_1 in a separate scope, so the repeated name
			// does not clash.
			HBButton btnClose_1 = new HBButton("Set Item/Item Sku");
			btnClose_1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					chooseItem();
				}
			});
			btnClose_1.setFont(new Font("Tahoma", Font.PLAIN, 20));
			btnClose_1.setActionCommand("OK");
			btnClose_1.setBounds(1261, 24, 232, 36);
			contentPanel.add(btnClose_1);
		}
		{
			HBButton btnClose_1 = new HBButton("Set Barcode");
			btnClose_1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setBarcode();
				}
			});
			btnClose_1.setFont(new Font("Tahoma", Font.PLAIN, 20));
			btnClose_1.setActionCommand("OK");
			btnClose_1.setBounds(1503, 24, 173, 36);
			contentPanel.add(btnClose_1);
		}
		{
			HBButton btnClose_1 = new HBButton("Clear");
			btnClose_1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clear();
				}
			});
			btnClose_1.setFont(new Font("Tahoma", Font.PLAIN, 20));
			btnClose_1.setActionCommand("OK");
			btnClose_1.setBounds(1686, 24, 173, 36);
			contentPanel.add(btnClose_1);
		}
		
		HBLabel lblNewLabel = new HBLabel("Double click on a row to filter by that specific Item, Item Sku or Barcode.");
		lblNewLabel.setFontSize(22);
		lblNewLabel.setBounds(20, 894, 1192, 56);
		contentPanel.add(lblNewLabel);
		lblNewLabel.setFontColorToYellow();
		
		JMenuItem menuItem = new JMenuItem("Copy to Clipboard");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyBarcode();
			}
		});
		// Adds the copy entry to the table's own menu, so it acts on whichever row is selected.
		table.appendMenuItem(menuItem);
	}

	protected void copyBarcode() {
		// Copies nothing if no row is selected or the object is not a history record.
		HBObject hbo = table.getSelectedObject();
		if (hbo instanceof ItemSkuBarcodeHistory) {
			ItemSkuBarcodeHistory isb = (ItemSkuBarcodeHistory) hbo;
			// Appends the "[CR]" marker that DialogItemSkuBarcodePriceCheck's key listener watches
			// for to start a barcode search.
			Utils.putStringOnClipboard(isb.getBarcode() + "[CR]");
		}
	}

	/**
	 * Set a new barcode to filter with
	 */
	protected void setBarcode() {
		DialogBarcodeInput d = new DialogBarcodeInput(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Long barcodeInput = d.getBarcode();
		// A null result, such as a dismissed input, leaves the filters and the table as they were.
		if (barcodeInput != null) {
			filterItem = null;
			filterItemSku = null;
			filterBarcode = barcodeInput;
			load();
		}
	}

	/**
	 * Clear all filters
	 */
	protected void clear() {
		filterItem = null;
		filterItemSku = null;
		filterBarcode = null;
		load();
	}

	/**
	 * Dialog to search for an item or item sku
	 */
	protected void chooseItem() {
		// Reuses the brand of the current item filter for the finder, but only the first time.
		if (lastBrandId == null && filterItem != null) {
			lastBrandId = filterItem.getBrandId();
		}
		DialogFindItem dialog = new DialogFindItem(user, 1, lastBrandId, 0);	
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
		filterItem = dialog.getItem();
		if (filterItem != null) {
			filterBarcode = null;
			filterItemSku = null;
			if (Utils.getUserResponseYesTrueOrNoFalse(this, "Select Item Sku?", "Do you want to select a specific Item Sku for this Item?")) {
				DialogItemSkuSelector d = new DialogItemSkuSelector(user, filterItem, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				// If the selector is closed without a choice, this is null and load() filters by
				// the whole item.
				filterItemSku = d.getSelectedItemSku();
				// A selector closed without a sku leaves filterItemSku null, so only the item filter applies.
				if (filterItemSku != null) {
					// Copies the item's names onto the sku because load() builds its label from
					// filterItemSku.getItemName().
					filterItemSku.setItemName(filterItem.getName(), filterItem.getNameShort());
				}
			}
			load();
		} else {
			JOptionPane.showMessageDialog(this, "No item was located.");
		}
	}
	
	/**
	 * Load the information
	 */
	private void load() {
		// The branches run in order sku, item, barcode. If several fields are set, only the first
		// non-null one reaches the query.
		DatabaseAccessLocal db = SmokeUtils.getDB();
		
		// DateTime start, DateTime end, Integer userId, Integer modificationType
		String s  = "No Filter Selected - Showing ALL History";
		DateTime start = null;
		DateTime end = null;
		Integer userId = null;
		Integer modificationType = null;
		
		Integer itemId = null;
		Integer itemSkuId = null;
		Long barcode = null;
		
		// ItemSku - Filter based on ITEM SKU
		if (filterItemSku != null) {
			// A sku filter queries by both the item id and the sku id, and drops any barcode
			// filter.
			filterBarcode = null;
			s  = filterItemSku.getBrandName(db) + " - " + filterItemSku.getItemName() + " - " + filterItemSku.getPackagingTypeWithQuantity();
			itemSkuId = filterItemSku.getId();
			itemId = filterItemSku.getItemId();
		} 
		// Filter based on ITEM
		else if (filterItem != null) {
			filterBarcode = null;
			// With only an item, itemSkuId stays null so rows for every sku of that item are
			// fetched.
			s  = filterItem.getBrandName() + " - " + filterItem.getItemName() + " - ALL SKUS";
			itemId = filterItem.getItemId();
		}
		// Barcode - Get all barcodes whether they are attached to an item sku or not
		else if (filterBarcode != null) {
			filterItem = null;
			s  = "Barcode: " + filterBarcode;
			filterItemSku = null;
			barcode = filterBarcode;
		}
		
		lblItemFilt.setText(s);
		table.clear();
		
		// Start, end, user and modification type are always null in this dialog. Of barcode,
		// itemId and itemSkuId, either all are null (no filter) or only the chosen filter's values
		// are set.
		LinkedList<ItemSkuBarcodeHistory> isbhs = db.itemSkuBarcodeHistoryGet(start, end, userId, modificationType, barcode, itemId, itemSkuId);
		for (ItemSkuBarcodeHistory isbh: isbhs) {
			table.addRow(isbh);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject object, HBObject object2) {
		// Do nothing
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject object) {
		// Do nothing
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject object) {
		// The cast holds because load() adds only ItemSkuBarcodeHistory rows to this table.
		ItemSkuBarcodeHistory isbh = (ItemSkuBarcodeHistory) object;
		ArrayList<String> buttons = new ArrayList<String>();
		buttons.add("Item");
		buttons.add("Item Sku");
		buttons.add("Barcode");
		buttons.add("Cancel");

		String message = "You double clicked a row.<br><br>"
				+ "Which column are you trying to filter on?<br>";
		message += "<br>Item: " + isbh.getItemName();
		message += "<br>Item Sku: " + isbh.getItemName() + " - " + isbh.getPackagingTypeWithQuantity();
		message += "<br>Barcode: " + isbh.getBarcode().toString();

		// The returned index follows the buttons list: 0 Item, 1 Item Sku, 2 Barcode, 3 Cancel.
		int fb = Utils.getUserResponseCustom(this, "How to filter?", message, buttons, 3);
		if (fb == 0) {
			// Reloads the item by id so load() has a full HBItem for its label and item id.
			filterItem = SmokeUtils.getDB().itemGetFromId(isbh.getItemId());
			filterItemSku = null;
			filterBarcode = null;
		} else if (fb == 1) {
			filterItem = SmokeUtils.getDB().itemGetFromId(isbh.getItemId());
			// Sets both item and sku. load() checks the sku first, so the query narrows to that
			// sku.
			filterItemSku = SmokeUtils.getDB().itemSkuGetFromId(isbh.getItemSkuId());
			filterBarcode = null;
		} else if (fb == 2) {
			filterItem = null;
			filterItemSku = null;
			filterBarcode = isbh.getBarcode();
			LOGGER.info("BARCODE FILTER SELECTED: " + filterBarcode);
		}
		
		// 3 = CANCEL for option selection
		if (fb != 3) {
			load();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable( HBTable table) {
		// Do nothing
	}
}
