/*
 * Looks up an item sku's price from text typed or scanned into one field. Enter runs a text search
 * of active, sellable items into the search table. When exactly one row comes back it is selected,
 * and the selection callback picks that item's transaction sku. On key release, input ending in
 * "[CR]" is treated as a barcode: a known barcode is resolved to its sku, and an unknown one goes
 * through BarcodeFactory's linking step. Every path ends in setItemSku. A null sku resets the view
 * through clearSearch, while a real sku fills the labels, the status line and the active-sku
 * table. showInformation switches which table group is visible.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderParam;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadItems;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Dialog for checking the price of an item sku by barcode or search
 */
public class DialogItemSkuBarcodePriceCheck extends SMoKEDialogWithEscape implements CallbackHBTable{
	private static final long serialVersionUID = 7671103578318217004L;
	private HBLabel lblItem = new HBLabel(true, "<center>BRAND NAME<BR>ITEM NAME<BR>ITEM SKU");
	private HBLabel lblPrice = new HBLabel("$10,000.00");
	private HBPanel contentPane = new HBPanel(new Object());
	/**
	 * Fetched once when the dialog is built and used for brand-name lookups in setItemSku.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	private ItemSku itemSku = null;
	private JTextField txtInput;
	
	boolean checking = false;
	private HBLabel lblItemStatus = new HBLabel(true, "This Item Sku above is not active.");
	private JScrollPane spSearchResults = new JScrollPane();
	private HBTable tableSearchResults;
	private JScrollPane spActiveSkus = new JScrollPane();
	private HBTable tableActiveSkus;
	
	
	/**
	 * Create the dialog
	 */
	public DialogItemSkuBarcodePriceCheck(HBUser user) {
		super(user);
		buildGUI();
		// buildTables must come before showInformation, which calls setVisible on both table
		// fields; those fields stay null until buildTables runs.
		if (user != null) {
			setupGUI();
			buildTables();
			showInformation(false);
		}
	}

	private void buildTables() {
		tableActiveSkus = new HBTable(ItemSku.getMetaData(user, this, ItemSku.MDI_ITEM_SKU_PACKAGING_AND_RETAIL));
		spActiveSkus.setViewportView(tableActiveSkus);
		
		tableSearchResults = new HBTable(HBItem.getMetaData(user, this, HBItem.MDI_BRAND_NAME_AND_ITEM_NAME));
		spSearchResults.setViewportView(tableSearchResults);

		tableActiveSkus.clear();
	}

	/**
	 * Setup the GUI
	 */
	private void setupGUI() {
		Utils.highlightContentsWhenGainingFocusListener(txtInput);
		Utils.setFocusForWindowOnOpen(this, txtInput);
		Utils.requestFocus(txtInput);
		
		lblItem.setObjectInLabel(null, true);
		lblPrice.setObjectInLabel(null, true);
		lblItem.setFontColorToDefault();
		lblPrice.setFontColorToDefault();
	}

	/**
	 * Build the GUI on open
	 */
	private void buildGUI() {
		setBounds(1, 1, 750, 696);
		setTitle("Price Check");
		getContentPane().setLayout(new BorderLayout());

		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBLabel lblManfSku = new HBLabel(true, true, "Scan Barcode or Input Search<br>& Press the Enter Key");
		lblManfSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblManfSku.setFontSize(20);
		lblManfSku.setBounds(20, 14, 270, 50);
		contentPane.add(lblManfSku);
		
		txtInput = new JTextField();
		txtInput.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 30));
		txtInput.setColumns(10);
		txtInput.setBounds(300, 14, 411, 44);
		contentPane.add(txtInput);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 40));
		btnCancel.setBounds(21, 571, 691, 59);
		contentPane.add(btnCancel);
		
		lblItem.setVerticalAlignment(SwingConstants.TOP);
		lblItem.setHorizontalAlignment(SwingConstants.CENTER);
		lblItem.setBounds(20, 75, 691, 183);
		lblItem.setFontSize(50);
		contentPane.add(lblItem);
		
		lblPrice.setFormatter(0);
		lblPrice.setVerticalAlignment(SwingConstants.TOP);
		lblPrice.setHorizontalAlignment(SwingConstants.CENTER);
		lblPrice.setFontSize(100);
		lblPrice.setBounds(20, 255, 691, 121);
		contentPane.add(lblPrice);
		// This pane overlaps the search results pane, which is placed below. showInformation keeps
		// only one of the two visible.
		spActiveSkus.setBounds(91, 413, 550, 147);
		contentPane.add(spActiveSkus);
		
		lblItemStatus.setHorizontalAlignment(SwingConstants.CENTER);
		lblItemStatus.setFontSize(20);
		lblItemStatus.setBounds(20, 376, 691, 26);
		contentPane.add(lblItemStatus);
		spSearchResults.setBounds(91, 141, 550, 419);
		contentPane.add(spSearchResults);
		
		////////////////////////////// LISTENERS
		
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		// Enter always runs a text search on the uppercased, trimmed input.
		txtInput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String input = txtInput.getText().toUpperCase().strip();
				searchText(input);
			}
		});
		
		txtInput.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Checked after every key release. For example, "ABC[CR]" becomes "ABC" and goes
				// to searchBarcode; replace removes every occurrence of the marker, not just the
				// trailing one.
				String input = txtInput.getText().toUpperCase().strip();
				if (input.endsWith("[CR]")) {
					input = input.replace("[CR]", "");
					searchBarcode(input);
				}
			}
		});
	}

    /**
     * Search for active, sellable items by text
	 * @param input 
     */
    private void searchText(String input) {
    	// Removes a marker that reached the field before Enter so it is not part of the search
    	// text.
    	if (input.endsWith("[CR]")) {
			input = input.replace("[CR]", "");
		}
    	
		// The sku table from any previous result is emptied before the new search.
		tableActiveSkus.clear();
		LinkedList<QueryBuilderParam> paramsWithoutBrandId = new LinkedList<QueryBuilderParam>();
		// Only items flagged both active and sellable are searched.
		paramsWithoutBrandId.add(new QueryBuilderParam("cigar.active = 1"));
        paramsWithoutBrandId.add(new QueryBuilderParam("cigar.sellable = 1"));
        TaskLoadItems t = new TaskLoadItems(tableSearchResults, null, input,
                null, paramsWithoutBrandId, true, false, false, false);
        // The progress dialog runs TaskLoadItems, which fills tableSearchResults, so the row count
        // read next reflects the new search.
        DialogProgressBar d = new DialogProgressBar(user, t, true);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        lblItem.setText(tableSearchResults.getRowCount() + " Results");
        // Selecting the single row fires doSomethingWhenTableIsSelected, which shows its sku. For
        // zero or several rows, setItemSku(null) resets the view so the search table stays
        // visible.
        if (tableSearchResults.getRowCount() == 1) {
            tableSearchResults.selectFirstRow();
        } else {
        	setItemSku(null);
        }
        txtInput.setText("");
    }

	/**
	 * Search for an item sku using a barcode
	 * @param input
	 */
	private void searchBarcode(String input) {
		tableActiveSkus.clear();
		ItemSku itemSku = null;
		Long barcode = BarcodeFactory.cleanBarcodeStringToLong(input);
		// Input that does not clean to a barcode does nothing and leaves the text in the field.
		if (barcode != null) {
			boolean exists = BarcodeFactory.isBarcodeBeingUsedAlready(barcode, null);
			// Clears earlier text results so they don't reappear when the search table is shown
			// again.
			tableSearchResults.clear();
			if (exists) {
				itemSku = BarcodeFactory.itemSkuGetFromBarcodex(barcode);
				setItemSku(itemSku);
			} else {
				// An unused barcode goes to BarcodeFactory's linking step with this user's id.
				// Whatever sku comes back, including null, is passed on to setItemSku.
				itemSku = BarcodeFactory.linkBarcodeToItemSku(this, user.getId(), barcode);
				setItemSku(itemSku);
			}
		}
	}
	
	/**
	 * Build table and select if possible
	 * @param itemSku
	 */
	private void setItemSku(ItemSku itemSku) {
		this.itemSku  = itemSku;
		// A null sku, from a failed lookup or a text search that did not return exactly one row,
		// resets the labels and shows the search table again.
		if (this.itemSku == null) {
			clearSearch();
		} else {
			showInformation(true);
			HBItem item = itemSku.getItem();
			
			boolean sellableItem = item.isSellable();
			boolean activeItem = item.isActive();
			boolean activeItemSku = itemSku.isActive();
			String s = "";
			// The status color starts green. A non-sellable item turns it yellow, and an inactive
			// item or sku turns it red; red wins because it is assigned later. For example, a
			// sellable, active item with an inactive sku gives "Item is active & sellable. Item
			// Sku is NOT active!" in red.
			Color c = Constants.GREEN;
			if (sellableItem) {
				s += "Item is sellable. ";
			} else {
				s += "Item is NOT sellable! ";
				c = Constants.YELLOW;
			}
			if (activeItem) {
				s += "Item is active. ";
			} else {
				s += "Item is NOT active! ";
				c = Constants.RED;
			}
			// When the item is both sellable and active, the two separate phrases are replaced by
			// one combined phrase.
			if (sellableItem && activeItem) {
				s = "Item is active & sellable. ";
			}
			if (activeItemSku) {
				s += "Item Sku is active.";
			} else {
				s += "Item Sku is NOT active!";
				c = Constants.RED;
			}
			lblItemStatus.setFontColor(c);
			lblItemStatus.setText(s);
			String itemInformation = "<center>" + itemSku.getBrandName(db) + "<br>" + itemSku.getItemName() + "<br>" + itemSku.getPackagingTypeWithQuantity();
			lblItem.setObjectInLabel(itemSku, false, itemInformation);
			lblPrice.setObjectInLabel(itemSku.getItemSkuPricingForCustomerFacing(null), true);
			// An inactive sku also turns the name and price red, in addition to the status line.
			if (!itemSku.isActive()) {
				lblItem.setFontColorToRed();
				lblPrice.setFontColorToRed();
			}
			// Lists every active sku of the same item, including the shown one if it is active.
			for (ItemSku is: item.getItemSkus().values()) {
				if (is.isActive()) {
					tableActiveSkus.addRow(is);
				}
			}
			// Clears the field so the next scan or search starts empty.
			txtInput.setText("");
			
		}
	}
	
	/**
	 * Clear the search and reset the labels
	 */
	private void clearSearch() {
		tableActiveSkus.clear();
		// tableActiveSkus was just cleared, so this reads "0 Results:".
		lblItem.setText(tableActiveSkus.getRowCount() + " Results:");
		lblItem.setObjectInLabel(null, true);
		lblPrice.setObjectInLabel(null, true);
		lblItem.setFontColorToDefault();
		lblPrice.setFontColorToDefault();
		txtInput.setText("");
		showInformation(false);
		Utils.requestFocus(txtInput);
	}

	/**
	 * Show or hide information depending on if the user has found an item sku or not
	 * @param itemSkuFound
	 */
	private void showInformation(boolean itemSkuFound) {
		// The search table and the sku details share screen space, so each flag value shows
		// exactly one group.
		spSearchResults.setVisible(!itemSkuFound);
		tableSearchResults.setVisible(!itemSkuFound);
		
		tableActiveSkus.setVisible(itemSkuFound);
		spActiveSkus.setVisible(itemSkuFound);
		lblItemStatus.setVisible(itemSkuFound);
	}

	/**
	 * @return - returns the item sku that was selected/searched for
	 */
	public ItemSku getItemSku() {
		// Holds the last sku passed to setItemSku, so it is null after a cleared search.
		return itemSku;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject hbo2) {
		// Only selections from a table using the brand-and-item-name meta data, which is the
		// search results table, are acted on.
		if (table.getMetaDataIndex() == HBItem.MDI_BRAND_NAME_AND_ITEM_NAME) {
			if (selectedObject != null) {
				HBItem hbi = (HBItem) selectedObject;
				if (hbi != null) {
					// The item's transaction sku becomes the shown sku. A null result means no sku
					// with retail pricing, and the current display stays as it is.
					ItemSku is = hbi.getTransactionSku(false);
					if (is == null) {
						Utils.showMessageError("Could not find any Item Skus with Retail Pricing.");
					} else {
						setItemSku(is);
					}
				}
			}
		}
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject object) {
		// Do nothing
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject object) {
		// Do nothing
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// Do nothing
	}
}
