/*
 * Lets a user review suggested values for each of ten fields of one master item and write chosen
 * values back. The constructor builds an absolute-positioned layout. load then shows the item's
 * stored values in labels, fills one suggestion table per field and pre-selects a well-supported
 * row in most tables. Each table carries an integer key from 0 to 9 naming its field, and the same
 * key picks the chooser in load, the target text field in the selection callback and the
 * suggestion set handled in save. Picking a row copies its text into that field, and save
 * validates every field, applies the non-null ones to the master item and writes it.
 */
package com.solvitor.smoke.pos.masterDatabase.gui;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemFieldSuggestions;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemSuggestionContainerForMasterItem;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemSuggestionValidatorChooser;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Acts as the callback for its own tables: buildGUI hands the dialog itself to each table's
 * metadata, and doSomethingWhenTableIsSelected is the only callback method here with behavior.
 */
public class DialogMasterDatabaseValidatorEditor extends SMoKEDialogWithEscape implements CallbackHBTable {

//---------------------------------------------------------------------------------------------------------------
// FINAL INSTANCE VALUES
//---------------------------------------------------------------------------------------------------------------

	private static final long serialVersionUID = -158720588636138454L;

//---------------------------------------------------------------------------------------------------------------
//  DIALOG CONTROLS
//---------------------------------------------------------------------------------------------------------------
	private MasterItemSuggestionContainerForMasterItem masterItemSuggestionContainerForMasterItem = null;
	
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblTitle = new HBLabel("BRAND & ITEM");
	private HBButton btnClose = new HBButton("Close");
	
	/**
	 * One suggestion table per master item field; buildGUI gives each a key (name 0, brand 1,
	 * items/sku 2, item cost 3, markup 4, manufacturer SKU 5, barcode box 6, barcode single 7, X
	 * items/sku 8, barcode X 9) that routes its selection to the matching text field.
	 */
	private HBTable tableName;
	private HBTable tableBrand;
	private HBTable tableItemCost;
	private HBTable tableItemsPerSku;
	private HBTable tableManfSku;
	private HBTable tableMarkupToMSRP;
	
	/**
	 * load lets the box, single and X barcode tables pick a lone suggestion whatever its count;
	 * tableItemsPerSkuX uses the count threshold like the other tables.
	 */
	private HBTable tableBarcodeBox;
	private HBTable tableBarcodeSingle;
	private HBTable tableBarcodeX;
	private HBTable tableItemsPerSkuX;

	/**
	 * Show the stored brand and item names; load overwrites the placeholder text given here.
	 */
	private HBLabel lblBrandName = new HBLabel(true, "BRAND NAME");
	private HBLabel lblItemName = new HBLabel(true, "Item Name");
	
	
	/**
	 * Show the master item's stored values as set by load; save never reads them, it only reads
	 * the text fields below.
	 */
	private HBLabel lblItemsPerSkuCurrent = new HBLabel(true, "ITEMS/SKU");
	private HBLabel lblItemCostCurrent = new HBLabel(true, "ITEM COST");
	private HBLabel lblMarkupToMSRPCurrent = new HBLabel(true, "MARKUP MSRP");
	private HBLabel lblManfSkuCurrent = new HBLabel(true, "MANF SKU");
	private HBLabel lblManfBarcodeCurrent = new HBLabel(true, true, "BARCODE BOX");
	private HBLabel lblManfBarcodeSingleCurrent = new HBLabel(true, true, "BARCODE SINGLE");
	private HBLabel lblManfBarcodeXCurrent = new HBLabel(true, true, "BARCODE X");
	private HBLabel lblItemsPerSkuXCurrent = new HBLabel(true, "X ITEMS/SKU");
	
	/**
	 * Hold the replacement values, typed or copied from a selected suggestion row; save reads each
	 * through its validate method, and a field whose validation returns null leaves that stored
	 * value unchanged.
	 */
	private HBTextField txtBrandNameNew = new HBTextField("Brand Name", false, 0, null, false, true);
	private HBTextField txtItemNameNew = new HBTextField("Item Name", false, 0, null, false, true);
	private HBTextField txtItemsPerSkuNew = new HBTextField("Items/SKU", 1, null, false, true, false);
	private HBTextField txtItemCostNew = new HBTextField("Item Cost", 0.0, null, false, true, false);
	private HBTextField txtMarkupToMSRPNew = new HBTextField("Markup to MSRP", 0.0, null, false, true, false);
	private HBTextField txtManfSkuNew = new HBTextField("Manufacturer Sku", false, 0, null, false, true);
	private HBTextField txtManfBarcodeNew = new HBTextField("Item Name", false, 0, null, false, true);
	private HBTextField txtManfBarcodeSingleNew = new HBTextField("Item Name", false, 0, null, false, true);
	private HBTextField txtManfBarcodeXNew = new HBTextField("Item Name", false, 1, null, false, true);
	private HBTextField txtItemsPerSkuXNew = new HBTextField("Master Sku Cost", 1, null, false, true, false);
	/**
	 * Headings placed above the suggestion tables in buildGUI.
	 */
	private final HBLabel lblNewLabel_1 = new HBLabel("Items Per Sku");
	private final HBLabel lblNewLabel_1_1 = new HBLabel("Item Cost");
	private final HBLabel lblNewLabel_1_1_1 = new HBLabel("Barcode Box");
	private final HBLabel lblNewLabel_1_1_2 = new HBLabel("Barcode Single");

	/**
	 * Create the dialog.
	 */
	public DialogMasterDatabaseValidatorEditor(HBUser user, MasterItemSuggestionContainerForMasterItem masterItemSuggestionContainerForMasterItem) {
		super(user);
		buildGUI();
		// Without a user only the layout is built: the container is not stored and load is
		// skipped, so getMasterItemSuggestionValidator returns null and the tables stay empty.
		if (user!=null) {
			this.masterItemSuggestionContainerForMasterItem = masterItemSuggestionContainerForMasterItem;
			setupGUI();
			load();
		}
	}
	
	/**
	 * Fills the current-value labels from the container's master item, then loads each table from
	 * a chooser for that table's field key and finally pre-selects a row where the suggestion
	 * counts justify it; the tables must already exist, which the constructor ensures by calling
	 * buildGUI first.
	 */
	private void load () {
		MasterItem mi = masterItemSuggestionContainerForMasterItem.getMasterItem();
		// The title joins brand and item name with a dash, so brand "Alpha" and item "Blue" give
		// "Alpha - Blue".
		lblTitle.setText(mi.getMasterBrand().getBrandName() + " - " + mi.getName() );
		lblBrandName.setText(mi.getMasterBrand().getBrandName());
		lblItemName.setText(mi.getName());
		lblItemCostCurrent.setObjectInLabel(mi.getItemCost(), true);
		lblItemsPerSkuCurrent.setObjectInLabel(mi.getItemsPerSku(), true);
		lblManfSkuCurrent.setObjectInLabel(mi.getManfSku(), true);
		lblMarkupToMSRPCurrent.setObjectInLabel(mi.getMarkupToMSRP(), true);
		lblManfBarcodeCurrent.setObjectInLabel(mi.getManfBarcode(), true);
		lblManfBarcodeSingleCurrent.setObjectInLabel(mi.getManfBarcodeSingle(), true);
		lblManfBarcodeXCurrent.setObjectInLabel(mi.getManfBarcodeX(), true);
		lblItemsPerSkuXCurrent.setObjectInLabel(mi.getManfItemsPerSkuX(), true);
		
		// The chooser's second argument is the field key; it must equal the key this table got in
		// buildGUI and the index save passes to handleSuggestions, which is why cost uses 3 and
		// items/sku uses 2 even though cost is loaded first.
		MasterItemSuggestionValidatorChooser misvcName = new MasterItemSuggestionValidatorChooser(masterItemSuggestionContainerForMasterItem, 0);
		tableName.addRows(true,  misvcName.getSuggestions());
		
		MasterItemSuggestionValidatorChooser misvcBrandId = new MasterItemSuggestionValidatorChooser(masterItemSuggestionContainerForMasterItem, 1);
		tableBrand.addRows(true,  misvcBrandId.getSuggestions());
		
		MasterItemSuggestionValidatorChooser misvcItemCost = new MasterItemSuggestionValidatorChooser(masterItemSuggestionContainerForMasterItem, 3);
		tableItemCost.addRows(true,  misvcItemCost.getSuggestions());
		
		MasterItemSuggestionValidatorChooser misvcItemsPerSku = new MasterItemSuggestionValidatorChooser(masterItemSuggestionContainerForMasterItem, 2);
		tableItemsPerSku.addRows(true,  misvcItemsPerSku.getSuggestions());
		
		MasterItemSuggestionValidatorChooser misvcManfSku = new MasterItemSuggestionValidatorChooser(masterItemSuggestionContainerForMasterItem, 5);
		tableManfSku.addRows(true,  misvcManfSku.getSuggestions());
		
		MasterItemSuggestionValidatorChooser misvcMarkupToMSRP = new MasterItemSuggestionValidatorChooser(masterItemSuggestionContainerForMasterItem, 4);
		tableMarkupToMSRP.addRows(true,  misvcMarkupToMSRP.getSuggestions());
		
		MasterItemSuggestionValidatorChooser misvManfBarcode = new MasterItemSuggestionValidatorChooser(masterItemSuggestionContainerForMasterItem, 6);
		tableBarcodeBox.addRows(true,  misvManfBarcode.getSuggestions());
		
		MasterItemSuggestionValidatorChooser misvcManfBarcodeSingle = new MasterItemSuggestionValidatorChooser(masterItemSuggestionContainerForMasterItem, 7);
		tableBarcodeSingle.addRows(true,  misvcManfBarcodeSingle.getSuggestions());
		
		MasterItemSuggestionValidatorChooser misvcBarcodeX = new MasterItemSuggestionValidatorChooser(masterItemSuggestionContainerForMasterItem, 9);
		tableBarcodeX.addRows(true,  misvcBarcodeX.getSuggestions());
		
		MasterItemSuggestionValidatorChooser misvcItemsPerSkuX = new MasterItemSuggestionValidatorChooser(masterItemSuggestionContainerForMasterItem, 8);
		tableItemsPerSkuX.addRows(true,  misvcItemsPerSkuX.getSuggestions());
		
		// A threshold of 5 means a suggestion needs a count of at least five to be pre-picked. The
		// manufacturer SKU table is not in this list, so it never gets an automatic pick.
		highlightRowWithSuggestion(5, tableName);
		highlightRowWithSuggestion(5, tableBrand);
		highlightRowWithSuggestion(5, tableItemCost);
		highlightRowWithSuggestion(5, tableItemsPerSku);
		highlightRowWithSuggestion(5, tableMarkupToMSRP);
		highlightRowWithSuggestion(5, true, tableBarcodeBox);
		highlightRowWithSuggestion(5, true, tableBarcodeSingle);
		highlightRowWithSuggestion(5, true, tableBarcodeX);
		highlightRowWithSuggestion(5, tableItemsPerSkuX);
	}

	
	/**
	 * Count-only variant: a lone suggestion is still subject to the threshold.
	 */
	private void highlightRowWithSuggestion(int threshold, HBTable table) {
		highlightRowWithSuggestion(threshold, false, table);
	}
	
	/**
	 * Finds the row whose suggestion count is highest and at least threshold, or row 0 when the
	 * flag is set and the table holds exactly one row, and selects it only if that suggestion has
	 * a value differing from the stored one.
	 */
	private void highlightRowWithSuggestion(int threshold, boolean ifOnlyOneSuggestionUseIt, HBTable table) {
		int row = 0;
		int max = 0;
		Integer rowToSelect = null;
		// The lone-row shortcut skips the threshold, so a single barcode suggestion seen once is
		// still a candidate; the value checks below still apply.
		if (table.getObjects().size()==1 && ifOnlyOneSuggestionUseIt) {
			rowToSelect = 0;
		} else {
			for (HBObject hbo : table.getObjects()) {
				MasterItemFieldSuggestions mifs = (MasterItemFieldSuggestions)hbo;
				int count = mifs.getSuggestionCount();
				// Strict greater-than keeps the first of tied rows: counts 3, 7, 7, 5 with
				// threshold 5 pick row 1, and counts 4, 2 pick nothing because neither reaches 5.
				if (  count>max && count>=threshold) {
					max = count;
					rowToSelect = row;
				}
				row++;
			}
		}
		// Stays null for an empty table or when no count reaches the threshold, and then nothing
		// is selected.
		if (rowToSelect!=null) {
			MasterItemFieldSuggestions mifs = (MasterItemFieldSuggestions)table.getObject(rowToSelect);
			// A row without a value, or one equal to the stored value, would change nothing, so it
			// is left unselected.
			if (mifs.hasValue() && !mifs.isCurrentValue()) {
				table.selectRow(rowToSelect);
			}
		}
	}
	
	private void setupGUI() {
		
	}


//-------------------------------------------------------------------------------------------
// BUILD GUI CODE BELOW
//-------------------------------------------------------------------------------------------
	
	private void buildGUI() {
		// Uses a null layout, so every component is placed by fixed pixel bounds inside the 1470
		// by 770 window; moving one control means adjusting its bounds by hand.
		this.setTitle("Store Pricing Validator Editor");
		this.setBounds(1, 1, 1470, 770);
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		
		// Each table gets its own metadata object built with this dialog, all using the same basic
		// column set.
		tableName= new HBTable(MasterItemFieldSuggestions.getMetaData(user, this, MasterItemFieldSuggestions.MDI_BASIC));
		tableBrand= new HBTable(MasterItemFieldSuggestions.getMetaData(user, this, MasterItemFieldSuggestions.MDI_BASIC));
		tableItemCost= new HBTable(MasterItemFieldSuggestions.getMetaData(user, this, MasterItemFieldSuggestions.MDI_BASIC));
		tableItemsPerSku= new HBTable(MasterItemFieldSuggestions.getMetaData(user, this, MasterItemFieldSuggestions.MDI_BASIC));
		tableManfSku= new HBTable(MasterItemFieldSuggestions.getMetaData(user, this, MasterItemFieldSuggestions.MDI_BASIC));
		tableMarkupToMSRP= new HBTable(MasterItemFieldSuggestions.getMetaData(user, this, MasterItemFieldSuggestions.MDI_BASIC));
		tableBarcodeBox= new HBTable(MasterItemFieldSuggestions.getMetaData(user, this, MasterItemFieldSuggestions.MDI_BASIC));
		tableBarcodeSingle= new HBTable(MasterItemFieldSuggestions.getMetaData(user, this, MasterItemFieldSuggestions.MDI_BASIC));
		tableBarcodeX= new HBTable(MasterItemFieldSuggestions.getMetaData(user, this, MasterItemFieldSuggestions.MDI_BASIC));
		tableItemsPerSkuX= new HBTable(MasterItemFieldSuggestions.getMetaData(user, this, MasterItemFieldSuggestions.MDI_BASIC));
		
		// These keys are what doSomethingWhenTableIsSelected compares against, so a changed key
		// here must be changed there, in load and in save.
		tableName.setUniqueKeyForTable(0);
		tableBrand.setUniqueKeyForTable(1);
		tableItemCost.setUniqueKeyForTable(3);
		tableItemsPerSku.setUniqueKeyForTable(2);
		tableManfSku.setUniqueKeyForTable(5);
		tableMarkupToMSRP.setUniqueKeyForTable(4);
		tableBarcodeBox.setUniqueKeyForTable(6);
		tableBarcodeSingle.setUniqueKeyForTable(7);
		tableBarcodeX.setUniqueKeyForTable(9);
		tableItemsPerSkuX.setUniqueKeyForTable(8);
		
		// The smaller tables sit in a grid of 214 by 180 pixel scroll panes at x 21, 245, 469 and
		// 693 and y 296 and 525; name and brand use double-width panes at y 84.
		JScrollPane spItemCost = new JScrollPane();
		spItemCost.setBounds(245, 296, 214, 180);
		contentPanel.add(spItemCost);
		spItemCost.setViewportView(tableItemCost);
		
		JScrollPane spItemsPerSku = new JScrollPane();
		spItemsPerSku.setBounds(21, 296, 214, 180);
		contentPanel.add(spItemsPerSku);
		spItemsPerSku.setViewportView(tableItemsPerSku);
		
		JScrollPane spBrand = new JScrollPane();
		spBrand.setBounds(469, 84, 438, 180);
		contentPanel.add(spBrand);
		spBrand.setViewportView(tableBrand);
		JScrollPane spItemName = new JScrollPane();
		spItemName.setBounds(21, 84, 438, 180);
		contentPanel.add(spItemName);
		spItemName.setViewportView(tableName);
		
		// The right-hand Item Details panel holds the current-value labels, the new-value text
		// fields and the Save and Close buttons.
		HBPanel panelMasterItemUpdates = new HBPanel("Item Details", true, true);
		panelMasterItemUpdates.setLayout(null);
		panelMasterItemUpdates.setBounds(917, 289, 515, 416);
		contentPanel.add(panelMasterItemUpdates);
		
		HBLabel lblItemNameLabel = new HBLabel(true, true, "Item Name");
		lblItemNameLabel.setVerticalAlignment(SwingConstants.TOP);
		lblItemNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemNameLabel.setBounds(43, 85, 72, 20);
		panelMasterItemUpdates.add(lblItemNameLabel);

		HBLabel lblItemsPerSkuCurrentLabel = new HBLabel(true, true, "Items/Sku");
		lblItemsPerSkuCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblItemsPerSkuCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemsPerSkuCurrentLabel.setBounds(43, 135, 72, 20);
		panelMasterItemUpdates.add(lblItemsPerSkuCurrentLabel);
		lblManfBarcodeCurrent.setVerticalAlignment(SwingConstants.TOP);
		lblManfBarcodeCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		lblManfBarcodeCurrent.setBounds(125, 235, 141, 20);
		
		panelMasterItemUpdates.add(lblManfBarcodeCurrent);
		// Each new-value field sits 20 pixels below the label showing its stored value, e.g. the
		// items/sku label at y 135 and its field at y 155.
		txtItemsPerSkuNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtItemsPerSkuNew.setColumns(10);
		txtItemsPerSkuNew.setBounds(125, 155, 75, 20);
		panelMasterItemUpdates.add(txtItemsPerSkuNew);
		
		HBLabel lblManfBarcodeCurrentLabel = new HBLabel(true, true, "Barcode<br>Box");
		lblManfBarcodeCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblManfBarcodeCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblManfBarcodeCurrentLabel.setBounds(43, 235, 67, 40);
		panelMasterItemUpdates.add(lblManfBarcodeCurrentLabel);
		txtItemNameNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtItemNameNew.setColumns(10);
		txtItemNameNew.setBounds(125, 105, 374, 20);
		panelMasterItemUpdates.add(txtItemNameNew);
		txtManfBarcodeNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtManfBarcodeNew.setColumns(10);
		txtManfBarcodeNew.setBounds(125, 255, 141, 20);
		panelMasterItemUpdates.add(txtManfBarcodeNew);
		txtItemCostNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtItemCostNew.setColumns(10);
		txtItemCostNew.setBounds(358, 155, 75, 20);
		panelMasterItemUpdates.add(txtItemCostNew);
		lblItemName.setVerticalAlignment(SwingConstants.TOP);
		
		lblItemName.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemName.setBounds(125, 85, 296, 20);
		panelMasterItemUpdates.add(lblItemName);
		
		HBLabel lblBrandNameLabel = new HBLabel(true, true, "Brand Name");
		lblBrandNameLabel.setVerticalAlignment(SwingConstants.TOP);
		lblBrandNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBrandNameLabel.setBounds(10, 35, 105, 20);
		panelMasterItemUpdates.add(lblBrandNameLabel);
		
		lblBrandName.setVerticalAlignment(SwingConstants.TOP);
		
		lblBrandName.setHorizontalAlignment(SwingConstants.LEFT);
		lblBrandName.setBounds(125, 35, 296, 20);
		panelMasterItemUpdates.add(lblBrandName);
		lblItemsPerSkuCurrent.setVerticalAlignment(SwingConstants.TOP);
		
		lblItemsPerSkuCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemsPerSkuCurrent.setBounds(125, 135, 72, 20);
		panelMasterItemUpdates.add(lblItemsPerSkuCurrent);

		HBLabel lblItemCostCurrentLabel = new HBLabel(true, true, "Item Cost");
		lblItemCostCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblItemCostCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemCostCurrentLabel.setBounds(276, 135, 72, 20);
		panelMasterItemUpdates.add(lblItemCostCurrentLabel);
		lblItemCostCurrent.setVerticalAlignment(SwingConstants.TOP);
		
		lblItemCostCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemCostCurrent.setBounds(358, 135, 72, 20);
		panelMasterItemUpdates.add(lblItemCostCurrent);
		txtBrandNameNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtBrandNameNew.setColumns(10);
		txtBrandNameNew.setBounds(125, 55, 374, 20);
		panelMasterItemUpdates.add(txtBrandNameNew);
		HBLabel lblManfSkuCurrentLabel = new HBLabel(true, true, "Manf. Sku");
		lblManfSkuCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblManfSkuCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblManfSkuCurrentLabel.setBounds(43, 186, 72, 20);
		
		panelMasterItemUpdates.add(lblManfSkuCurrentLabel);
		lblManfSkuCurrent.setVerticalAlignment(SwingConstants.TOP);
		lblManfSkuCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		lblManfSkuCurrent.setBounds(125, 186, 72, 20);
		
		panelMasterItemUpdates.add(lblManfSkuCurrent);
		txtManfSkuNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtManfSkuNew.setColumns(10);
		txtManfSkuNew.setBounds(125, 206, 75, 20);
		
		panelMasterItemUpdates.add(txtManfSkuNew);
		HBLabel lblMarkupToMSRPCurrentLabel = new HBLabel(true, true, "Markup to<br>MSRP");
		lblMarkupToMSRPCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupToMSRPCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMarkupToMSRPCurrentLabel.setBounds(276, 186, 72, 40);
		
		panelMasterItemUpdates.add(lblMarkupToMSRPCurrentLabel);
		lblMarkupToMSRPCurrent.setVerticalAlignment(SwingConstants.TOP);
		
		lblMarkupToMSRPCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		lblMarkupToMSRPCurrent.setBounds(358, 186, 72, 20);
		
		panelMasterItemUpdates.add(lblMarkupToMSRPCurrent);
		txtMarkupToMSRPNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtMarkupToMSRPNew.setColumns(10);
		txtMarkupToMSRPNew.setBounds(358, 206, 75, 20);
		panelMasterItemUpdates.add(txtMarkupToMSRPNew);
		txtManfBarcodeSingleNew.setColumns(10);
		txtManfBarcodeSingleNew.setBounds(358, 255, 141, 20);
		panelMasterItemUpdates.add(txtManfBarcodeSingleNew);
		HBLabel lblManfBarcodeSingleCurrentLabel = new HBLabel(true, true, "Barcode<br>Single");
		lblManfBarcodeSingleCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblManfBarcodeSingleCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblManfBarcodeSingleCurrentLabel.setBounds(276, 235, 67, 40);
		
		panelMasterItemUpdates.add(lblManfBarcodeSingleCurrentLabel);
		lblManfBarcodeSingleCurrent.setVerticalAlignment(SwingConstants.TOP);
		lblManfBarcodeSingleCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		lblManfBarcodeSingleCurrent.setBounds(358, 235, 141, 20);
		
		panelMasterItemUpdates.add(lblManfBarcodeSingleCurrent);
		txtManfBarcodeXNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtManfBarcodeXNew.setColumns(10);
		txtManfBarcodeXNew.setBounds(125, 306, 141, 20);
		panelMasterItemUpdates.add(txtManfBarcodeXNew);
		
		HBLabel lblManfBarcodeXCurrentLabel = new HBLabel(true, true, "BARCODE<br>X");
		lblManfBarcodeXCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblManfBarcodeXCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblManfBarcodeXCurrentLabel.setBounds(43, 286, 67, 40);
		panelMasterItemUpdates.add(lblManfBarcodeXCurrentLabel);
		lblManfBarcodeXCurrent.setVerticalAlignment(SwingConstants.TOP);
		
		lblManfBarcodeXCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		lblManfBarcodeXCurrent.setBounds(125, 286, 141, 20);
		
		panelMasterItemUpdates.add(lblManfBarcodeXCurrent);
		lblItemsPerSkuXCurrent.setVerticalAlignment(SwingConstants.TOP);
		
		lblItemsPerSkuXCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemsPerSkuXCurrent.setBounds(358, 286, 72, 20);
		panelMasterItemUpdates.add(lblItemsPerSkuXCurrent);
		
		HBLabel lblItemsPerSkuXCurrentLabel = new HBLabel(true, true, "Items/Sku<br>X");
		lblItemsPerSkuXCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblItemsPerSkuXCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemsPerSkuXCurrentLabel.setBounds(276, 286, 72, 20);
		panelMasterItemUpdates.add(lblItemsPerSkuXCurrentLabel);
		txtItemsPerSkuXNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtItemsPerSkuXNew.setColumns(10);
		txtItemsPerSkuXNew.setBounds(358, 306, 75, 20);
		panelMasterItemUpdates.add(txtItemsPerSkuXNew);
		
		JScrollPane spManfSku = new JScrollPane();
		spManfSku.setBounds(21, 525, 214, 180);
		contentPanel.add(spManfSku);
		spManfSku.setViewportView(tableManfSku);
		
		JScrollPane spMarkupToMSRP = new JScrollPane();
		spMarkupToMSRP.setBounds(245, 525, 214, 180);
		contentPanel.add(spMarkupToMSRP);
		spMarkupToMSRP.setViewportView(tableMarkupToMSRP);
		
		JScrollPane spBarcodeSingle = new JScrollPane();
		spBarcodeSingle.setBounds(693, 296, 214, 180);
		contentPanel.add(spBarcodeSingle);
		spBarcodeSingle.setViewportView(tableBarcodeSingle);
		
		JScrollPane spBarcodeBox = new JScrollPane();
		spBarcodeBox.setBounds(469, 296, 214, 180);
		contentPanel.add(spBarcodeBox);
		spBarcodeBox.setViewportView(tableBarcodeBox);
		
		JScrollPane spBarcodeX = new JScrollPane();
		spBarcodeX.setBounds(693, 525, 214, 180);
		contentPanel.add(spBarcodeX);
		spBarcodeX.setViewportView(tableBarcodeX);
		
		JScrollPane spItemPerSkuX = new JScrollPane();
		spItemPerSkuX.setBounds(469, 525, 214, 180);
		contentPanel.add(spItemPerSkuX);
		spItemPerSkuX.setViewportView(tableItemsPerSkuX);
		
		txtManfBarcodeSingleNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		// Save runs validation and the write; on success the dialog closes.
		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();				
			}
		});
		btnSave.setBounds(266, 337, 233, 61);
		panelMasterItemUpdates.add(btnSave);
		// Both buttons share the bottom row of the details panel, Close on the left and Save on
		// the right.
		btnClose.setBounds(23, 337, 233, 61);
		panelMasterItemUpdates.add(btnClose);
		
		HBLabel lblNewLabel = new HBLabel("Item Name");
		lblNewLabel.setBounds(21, 59, 214, 24);
		contentPanel.add(lblNewLabel);
		lblNewLabel_1.setBounds(21, 271, 214, 24);
		
		contentPanel.add(lblNewLabel_1);
		lblNewLabel_1_1.setBounds(245, 271, 214, 24);
		
		contentPanel.add(lblNewLabel_1_1);
		lblNewLabel_1_1_1.setBounds(469, 271, 214, 24);
		
		contentPanel.add(lblNewLabel_1_1_1);
		lblNewLabel_1_1_2.setBounds(693, 271, 214, 24);
		
		contentPanel.add(lblNewLabel_1_1_2);
		
		HBLabel lblNewLabel_1_1_2_1 = new HBLabel("X Items Per Sku");
		lblNewLabel_1_1_2_1.setBounds(469, 501, 214, 24);
		contentPanel.add(lblNewLabel_1_1_2_1);
		
		HBLabel lblNewLabel_1_1_1_1 = new HBLabel("X Items Per Sku Barcode");
		lblNewLabel_1_1_1_1.setBounds(693, 501, 214, 24);
		contentPanel.add(lblNewLabel_1_1_1_1);
		
		HBLabel lblNewLabel_1_1_3 = new HBLabel("Markup To MSRP");
		lblNewLabel_1_1_3.setBounds(245, 501, 214, 24);
		contentPanel.add(lblNewLabel_1_1_3);
		
		HBLabel lblNewLabel_1_2 = new HBLabel("Manufacturer SKU");
		lblNewLabel_1_2.setBounds(21, 501, 214, 24);
		contentPanel.add(lblNewLabel_1_2);
		
		HBLabel lblBrandName_1 = new HBLabel("Brand Name");
		lblBrandName_1.setBounds(469, 59, 214, 24);
		contentPanel.add(lblBrandName_1);
		
		
		// The title spans the full width and uses a 50 point font so the brand and item name stand
		// out.
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setVerticalAlignment(SwingConstants.TOP);
		lblTitle.setBounds(21, 11, 1411, 61);
		contentPanel.add(lblTitle);
		lblTitle.setFontSize(50);
		
	
		
		// Routes through the overridden close, which drops the container reference before the base
		// dialog closes.
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
	}


	/**
	 * Validates all ten fields first, then applies each non-null value to the master item and lets
	 * the container handle that field's suggestions under the same key, and finally writes the
	 * item once and closes.
	 */
	protected void save() {
		try {
			String name = txtItemNameNew.validateString();
			// The brand suggestions are brand ids, so the brand field holds the id picked.
			Integer brandId = txtBrandNameNew.validateInteger();
			Integer itemsPerSku = txtItemsPerSkuNew.validateInteger();
			Double itemCost = txtItemCostNew.validateDouble();
			Double markupToMSRP = txtMarkupToMSRPNew.validateDouble();
			String manfSku = txtManfSkuNew.validateString();
			Long manfBarcode = txtManfBarcodeNew.validateLong();
			Long manfBarcodeSingle = txtManfBarcodeSingleNew.validateLong();
			Integer manfItemsPerSkuX = txtItemsPerSkuXNew.validateInteger();
			Long manfBarcodeX = txtManfBarcodeXNew.validateLong();
			
			// Changes are made on the container's own master item object, so the container sees
			// the new values when handleSuggestions runs.
			MasterItem mi = masterItemSuggestionContainerForMasterItem.getMasterItem();
			
			DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
			
			// The setter runs before handleSuggestions for each field, so the container handles
			// that field's suggestions with the new value already on the item.
			if (name!=null) {
				mi.setName(name);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 0);
			}
			if (brandId!=null) {
				mi.setBrandId(brandId);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 1);
			}
			if (itemsPerSku!=null) {
				mi.setItemsPerSku(itemsPerSku);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 2);
			}
			if (itemCost!=null) {
				mi.setItemCost(itemCost);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 3);
			}
			if (markupToMSRP!=null) {
				mi.setMarkupToMSRP(markupToMSRP);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 4);
			}
			if (manfSku!=null) {
				mi.setManfSku(manfSku);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 5);
			}
			if (manfBarcode!=null) {
				mi.setManfBarcode(manfBarcode);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 6);
			}
			if (manfBarcodeSingle!=null) {
				mi.setManfBarcodeSingle(manfBarcodeSingle);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 7);
			}
			if (manfItemsPerSkuX!=null) {
				mi.setManfItemsPerSkuX(manfItemsPerSkuX);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 8);
			}
			if (manfBarcodeX!=null) {
				mi.setManfBarcodeX(manfBarcodeX);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 9);
			}
			
			// A single write covers all changed fields after every suggestion set has been
			// handled.
			mi.updateOrInsert(dbSupport);
			
			// Calls the base close directly, so, unlike the Close button path, the container
			// reference stays set after a successful save.
			super.close();
		} catch (ExceptionSaveProblem e) {
			// The dialog stays open after the error, so the entry can be corrected and saved
			// again.
			Utils.showMessageError(e);
		}
		
	}

	/**
	 * Sends the selected suggestion to the text field whose key matches the table; a key with no
	 * branch is ignored.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (table.getUniqueKeyForTable()==0) {
			process ((MasterItemFieldSuggestions)selectedObject, this.txtItemNameNew);
		} else if (table.getUniqueKeyForTable()==1) {
			process ((MasterItemFieldSuggestions)selectedObject, this.txtBrandNameNew);
		} else if (table.getUniqueKeyForTable()==3) {
			process ((MasterItemFieldSuggestions)selectedObject, this.txtItemCostNew);
		} else if (table.getUniqueKeyForTable()==2) {
			process ((MasterItemFieldSuggestions)selectedObject, this.txtItemsPerSkuNew);
		} else if (table.getUniqueKeyForTable()==5) {
			process ((MasterItemFieldSuggestions)selectedObject, this.txtManfSkuNew);
		} else if (table.getUniqueKeyForTable()==4) {
			process ((MasterItemFieldSuggestions)selectedObject, this.txtMarkupToMSRPNew);
		} else if (table.getUniqueKeyForTable()==6) {
			process ((MasterItemFieldSuggestions)selectedObject, this.txtManfBarcodeNew);
		} else if (table.getUniqueKeyForTable()==7) {
			process ((MasterItemFieldSuggestions)selectedObject, this.txtManfBarcodeSingleNew);
		} else if (table.getUniqueKeyForTable()==9) {
			process ((MasterItemFieldSuggestions)selectedObject, this.txtManfBarcodeXNew);
		} else if (table.getUniqueKeyForTable()==8) {
			process ((MasterItemFieldSuggestions)selectedObject, this.txtItemsPerSkuXNew);
		}
	}

	/**
	 * A null selection clears the field; otherwise the field shows the suggestion's text form,
	 * which save later parses with that field's validate method.
	 */
	private void process(MasterItemFieldSuggestions sugg, HBTextField txt) {
		if (sugg==null) {
			txt.setText("");
		} else {			
			txt.setText(sugg.toString());
		}
		
	}

	/**
	 * Single clicks need no handling; row changes arrive through doSomethingWhenTableIsSelected.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	/**
	 * Double clicks need no handling here.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	/**
	 * Drag and drop is not handled by these tables.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}


	/**
	 * Drops the container reference so the closed dialog no longer holds it, then closes normally.
	 */
	@Override
	protected void close() {
		this.masterItemSuggestionContainerForMasterItem = null;
		super.close();
	}

	
	/**
	 * Returns the container given at construction, or null once close has run or when the dialog
	 * was built without a user.
	 */
	public MasterItemSuggestionContainerForMasterItem getMasterItemSuggestionValidator() {
		return this.masterItemSuggestionContainerForMasterItem;
	}
	
	
}
