/*
 * Shows one master item's stored brand, name, pack counts, cost, markup, SKU and barcodes in
 * read-only labels beside input fields, and writes any values typed into those fields back to the
 * item. The constructor always lays out the window with fixed coordinates. Only when a user is
 * given does it keep the suggestion container and fill the labels from the container's master
 * item. When a table with unique key 0 to 9 reports a selection through the CallbackHBTable
 * callback, the chosen suggestion's text is copied into the matching input field. Saving reads
 * every input, checks a typed brand name against the master brands, applies each non-null value
 * together with the same numeric key, then updates or inserts the item and closes the window.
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
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemFieldSuggestions;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemSuggestionContainerForMasterItem;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Escape handling and closing come from SMoKEDialogWithEscape. Implementing CallbackHBTable lets
 * suggestion tables report selections back to this dialog.
 */
public class DialogMasterItemEditor extends SMoKEDialogWithEscape implements CallbackHBTable
{

	private static final long serialVersionUID = -158720588636138454L;
	/**
	 * Source of the master item being edited and of the per-field suggestion handling. The
	 * constructor sets it only when the user is non-null, and close() sets it back to null.
	 */
	private MasterItemSuggestionContainerForMasterItem masterItemSuggestionContainerForMasterItem = null;

	/**
	 * Laid out with a null layout in buildGUI, so every child added to it must be given explicit
	 * bounds.
	 */
	private HBPanel 	contentPanel 					= new HBPanel(new Object());
	private HBLabel 	lblTitle 						= new HBLabel("BRAND & ITEM");
	private HBButton 	btnClose 						= new HBButton("Close");
	
	
	
	
	/**
	 * These labels show the item's stored values. Each is filled by load() and never written back
	 * by save().
	 */
	private HBLabel 			lblBrandName 			= new HBLabel(true,  "BRAND NAME");
	private HBLabel 			lblItemName 			= new HBLabel(true,  "Item Name");
	private HBLabel 			lblItemsPerSkuCurrent 	= new HBLabel(true,  "ITEMS/SKU");
	private HBLabel 			lblItemCostCurrent 		= new HBLabel(true,  "ITEM COST");
	private HBLabel 			lblMarkupToMSRPCurrent 	= new HBLabel(true,  "MARKUP MSRP");
	private HBLabel 			lblManfSkuCurrent 		= new HBLabel(true,  "MANF SKU");
	private HBLabel 			lblManfBarcodeCurrent 	= new HBLabel(true, true,  "BARCODE BOX");
	private HBLabel 			lblManfBarcodeSingleCurrent 	= new HBLabel(true, true,  "BARCODE SINGLE");
	private HBLabel 			lblManfBarcodeXCurrent 	= new HBLabel(true, true,  "BARCODE X");
	private HBLabel 			lblItemsPerSkuXCurrent 	= new HBLabel(true,  "X ITEMS/SKU");
	
	/**
	 * Input fields read by save(). A field whose validate call returns null leaves the matching
	 * property of the item unchanged.
	 */
	private HBTextField 		txtBrandNameNew 		= new HBTextField("Brand Name", false, 0, null, false, true);
	private HBTextField 		txtItemNameNew 			= new HBTextField("Item Name", false, 0, null, false, true);
	private HBTextField 		txtItemsPerSkuNew 		= new HBTextField("Items/SKU",  1, null, false, true, false);
	private HBTextField 		txtItemCostNew 			= new HBTextField("Item Cost",  0.0, null, false, true, false);
	private HBTextField 		txtMarkupToMSRPNew 		= new HBTextField("Markup to MSRP",  0.0, null, false, true, false);
	private HBTextField 		txtManfSkuNew 			= new HBTextField("Manufacturer Sku", false, 0, null, false, true);
	private HBTextField 		txtManfBarcodeNew 		= new HBTextField("Item Name", false, 0, null, false, true);
	private HBTextField 		txtManfBarcodeSingleNew 		= new HBTextField("Item Name", false, 0, null, false, true);
	private HBTextField 		txtManfBarcodeXNew 		= new HBTextField("Item Name", false, 1, null, false, true);
	private HBTextField 		txtItemsPerSkuXNew 		= new HBTextField("Master Sku Cost", 1, null, false, true, false);
	private HBLabel 			lblCurrentBody 			= new HBLabel(true, "Body");
	private HBLabel 			lblCurrentStrength 		= new HBLabel(true, "Strength");
	private HBLabel 			lblCurrentRingGauge 			= new HBLabel(true, "Ring Gauge");
	private HBLabel 			lblCurrentLength 			= new HBLabel(true, "Length");
	private final JComboBox cboBody = new JComboBox();
	
	/**
	 * buildGUI runs even when user is null. In that case the container field stays null and load()
	 * is skipped, so the labels keep their initial captions.
	 */
	public DialogMasterItemEditor(HBUser user, MasterItemSuggestionContainerForMasterItem itemSuggestionValidator) {
		super(user);
		buildGUI();
		if (user != null) {
			this.masterItemSuggestionContainerForMasterItem = itemSuggestionValidator;
			
			setupGUI();
			load();
		}
	}
	
	/**
	 * Requires the container to be set. The title becomes the brand name and the item name joined
	 * by " - ", for example "Acme - Robusto", and each current-value label gets the item's stored
	 * value.
	 */
	private void load() {
		
		MasterItem mi = masterItemSuggestionContainerForMasterItem.getMasterItem();
		
		lblTitle.setText(mi.getMasterBrand().getBrandName() + " - " + mi.getName());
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
		
		
		
	}
	
	/**
	 * Same as the three-argument form with ifOnlyOneSuggestionUseIt set to false, so a single row
	 * is still subject to the threshold.
	 */
	private void highlightRowWithSuggestion(int threshold, HBTable table) {
		highlightRowWithSuggestion(threshold, false, table);
	}
	
	/**
	 * Selects the row whose suggestion count is highest and at least threshold. For counts 2, 5,
	 * 5, 1 and threshold 3, row 1 is chosen; with threshold 6 no row is chosen. An empty table
	 * selects nothing.
	 */
	private void highlightRowWithSuggestion(int threshold, boolean ifOnlyOneSuggestionUseIt, HBTable table) {
		int row = 0;
		int count;
		int max = 0; // max number of suggestions
		Integer rowToSelect = null;
		
		// With exactly one row and the flag set, that row is taken whatever its count. It still
		// has to pass the value check below.
		if (table.getObjects().size() == 1 && ifOnlyOneSuggestionUseIt) {
			rowToSelect = 0;
		} else {
			for (HBObject hbo:table.getObjects()) {
				MasterItemFieldSuggestions mifs = (MasterItemFieldSuggestions)hbo;
				count = mifs.getSuggestionCount();
				
				// The strict greater-than keeps the first of equal counts. Because max starts at
				// 0, a row needs a count of at least 1 even when threshold is 0 or negative.
				if (count > max && count >= threshold) {
					rowToSelect = row;
					max = count;
				}
				row++;
				
			}
			
		}
		
		if (rowToSelect != null) {
			MasterItemFieldSuggestions mifs = (MasterItemFieldSuggestions)table.getObject(rowToSelect);
			// A winning row is selected only if it carries a value that differs from the item's
			// current one. Otherwise the table selection is left as it is.
			if (mifs.hasValue() && !mifs.isCurrentValue()) {
				table.selectRow(rowToSelect);
			}
		}
		
	}
	
	
	
	
	/**
	 * Called by the constructor after the container is set and before load(). Its body does
	 * nothing.
	 */
	private void setupGUI() {		
		
	}
	
	/**
	 * Places every caption, current-value label and input field at fixed pixel positions, then
	 * wires the Save and Close buttons.
	 */
	private void buildGUI() {
		
		this.setTitle("Store Pricing Validator Editor");

		// The window is placed at (1,1) with a size of 1470 by 791 pixels. All child coordinates
		// below assume this size.
		setBounds(1, 1, 1470, 791);
		// With no layout manager, a component added without setBounds keeps a zero size and does
		// not appear.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		
		
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setVerticalAlignment(SwingConstants.TOP);
		lblTitle.setBounds(21, 11, 1411, 61);
		contentPanel.add(lblTitle);
		lblTitle.setFontSize(50);
		
		
		HBLabel lblItemNameLabel = new HBLabel(true, true, "Item Name");
		lblItemNameLabel.setBounds(520, 83, 72, 20);
		contentPanel.add(lblItemNameLabel);
		lblItemNameLabel.setVerticalAlignment(SwingConstants.TOP);
		lblItemNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblItemsPerSkuCurrentLabel = new HBLabel(true, true, "Items/Sku");
		lblItemsPerSkuCurrentLabel.setBounds(54, 135, 72, 20);
		contentPanel.add(lblItemsPerSkuCurrentLabel);
		lblItemsPerSkuCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblItemsPerSkuCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblManfBarcodeCurrent.setBounds(136, 186, 141, 20);
		contentPanel.add(lblManfBarcodeCurrent);
		lblManfBarcodeCurrent.setVerticalAlignment(SwingConstants.TOP);
		lblManfBarcodeCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		// Each field follows the same column pattern: the caption sits to the left, the current
		// value at the field's x, and the input 20 pixels lower. For Items/Sku the caption is at
		// (54,135), the value at (136,135) and the input at (136,155).
		txtItemsPerSkuNew.setBounds(136, 155, 75, 20);
		contentPanel.add(txtItemsPerSkuNew);
		txtItemsPerSkuNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtItemsPerSkuNew.setColumns(10);
		
		HBLabel lblManfBarcodeCurrentLabel = new HBLabel(true, true, "Barcode<br>Box");
		// Two-line captions, split with <br>, get a height of 40 instead of 20 so that both lines
		// fit.
		lblManfBarcodeCurrentLabel.setBounds(54, 186, 67, 40);
		contentPanel.add(lblManfBarcodeCurrentLabel);
		lblManfBarcodeCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblManfBarcodeCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		
		
		txtItemNameNew.setBounds(602, 103, 374, 20);
		contentPanel.add(txtItemNameNew);
		txtItemNameNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtItemNameNew.setColumns(10);
		
		
		txtManfBarcodeNew.setBounds(136, 206, 141, 20);
		contentPanel.add(txtManfBarcodeNew);
		txtManfBarcodeNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtManfBarcodeNew.setColumns(10);
		
		
		txtItemCostNew.setBounds(342, 155, 75, 20);
		contentPanel.add(txtItemCostNew);
		txtItemCostNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtItemCostNew.setColumns(10);
		
		
		
		
		lblItemName.setBounds(602, 83, 296, 20);
		contentPanel.add(lblItemName);
		lblItemName.setVerticalAlignment(SwingConstants.TOP);
		lblItemName.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		HBLabel lblBrandNameLabel = new HBLabel(true, true, "Brand Name");
		lblBrandNameLabel.setBounds(21, 84, 105, 20);
		contentPanel.add(lblBrandNameLabel);
		lblBrandNameLabel.setVerticalAlignment(SwingConstants.TOP);
		lblBrandNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		
		lblBrandName.setBounds(136, 84, 296, 20);
		contentPanel.add(lblBrandName);
		lblBrandName.setVerticalAlignment(SwingConstants.TOP);
		lblBrandName.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		lblItemsPerSkuCurrent.setBounds(136, 135, 72, 20);
		contentPanel.add(lblItemsPerSkuCurrent);
		lblItemsPerSkuCurrent.setVerticalAlignment(SwingConstants.TOP);
		lblItemsPerSkuCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		
		HBLabel lblItemCostCurrentLabel = new HBLabel(true, true, "Item Cost");
		lblItemCostCurrentLabel.setBounds(260, 135, 72, 20);
		contentPanel.add(lblItemCostCurrentLabel);
		lblItemCostCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblItemCostCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblItemCostCurrent.setBounds(342, 135, 72, 20);
		contentPanel.add(lblItemCostCurrent);
		lblItemCostCurrent.setVerticalAlignment(SwingConstants.TOP);
		lblItemCostCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		
		
		txtBrandNameNew.setBounds(136, 104, 374, 20);
		contentPanel.add(txtBrandNameNew);
		txtBrandNameNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtBrandNameNew.setColumns(10);
		
		HBLabel lblManfSkuCurrentLabel = new HBLabel(true, true, "Manf. Sku");
		lblManfSkuCurrentLabel.setBounds(483, 135, 72, 20);
		contentPanel.add(lblManfSkuCurrentLabel);
		lblManfSkuCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblManfSkuCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		
		lblManfSkuCurrent.setBounds(565, 135, 72, 20);
		contentPanel.add(lblManfSkuCurrent);
		lblManfSkuCurrent.setVerticalAlignment(SwingConstants.TOP);
		lblManfSkuCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		txtManfSkuNew.setBounds(565, 155, 75, 20);
		contentPanel.add(txtManfSkuNew);
		txtManfSkuNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtManfSkuNew.setColumns(10);
		
		
		
		
		HBLabel lblMarkupToMSRPCurrentLabel = new HBLabel(true, true, "Markup to<br>MSRP");
		lblMarkupToMSRPCurrentLabel.setBounds(705, 135, 72, 40);
		contentPanel.add(lblMarkupToMSRPCurrentLabel);
		lblMarkupToMSRPCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupToMSRPCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		
		lblMarkupToMSRPCurrent.setBounds(787, 135, 72, 20);
		contentPanel.add(lblMarkupToMSRPCurrent);
		lblMarkupToMSRPCurrent.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupToMSRPCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		txtMarkupToMSRPNew.setBounds(787, 155, 75, 20);
		contentPanel.add(txtMarkupToMSRPNew);
		txtMarkupToMSRPNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtMarkupToMSRPNew.setColumns(10);
		
		
		txtManfBarcodeSingleNew.setBounds(369, 206, 141, 20);
		contentPanel.add(txtManfBarcodeSingleNew);
		txtManfBarcodeSingleNew.setColumns(10);
		txtManfBarcodeSingleNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		
		HBLabel lblManfBarcodeSingleCurrentLabel = new HBLabel(true, true, "Barcode<br>Single");
		lblManfBarcodeSingleCurrentLabel.setBounds(287, 186, 67, 40);
		contentPanel.add(lblManfBarcodeSingleCurrentLabel);
		lblManfBarcodeSingleCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblManfBarcodeSingleCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblManfBarcodeSingleCurrent.setBounds(369, 186, 141, 20);
		contentPanel.add(lblManfBarcodeSingleCurrent);
		lblManfBarcodeSingleCurrent.setVerticalAlignment(SwingConstants.TOP);
		lblManfBarcodeSingleCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		txtManfBarcodeXNew.setBounds(621, 206, 141, 20);
		contentPanel.add(txtManfBarcodeXNew);
		txtManfBarcodeXNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtManfBarcodeXNew.setColumns(10);
		
		HBLabel lblManfBarcodeXCurrentLabel = new HBLabel(true, true, "BARCODE<br>X");
		lblManfBarcodeXCurrentLabel.setBounds(539, 186, 67, 40);
		contentPanel.add(lblManfBarcodeXCurrentLabel);
		lblManfBarcodeXCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblManfBarcodeXCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		
		lblManfBarcodeXCurrent.setBounds(621, 186, 141, 20);
		contentPanel.add(lblManfBarcodeXCurrent);
		lblManfBarcodeXCurrent.setVerticalAlignment(SwingConstants.TOP);
		lblManfBarcodeXCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		
		lblItemsPerSkuXCurrent.setBounds(854, 186, 72, 20);
		contentPanel.add(lblItemsPerSkuXCurrent);
		lblItemsPerSkuXCurrent.setVerticalAlignment(SwingConstants.TOP);
		lblItemsPerSkuXCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		HBLabel lblItemsPerSkuXCurrentLabel = new HBLabel(true, true, "Items/Sku<br>X");
		lblItemsPerSkuXCurrentLabel.setBounds(772, 186, 72, 20);
		contentPanel.add(lblItemsPerSkuXCurrentLabel);
		lblItemsPerSkuXCurrentLabel.setVerticalAlignment(SwingConstants.TOP);
		lblItemsPerSkuXCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		
		txtItemsPerSkuXNew.setBounds(854, 206, 75, 20);
		contentPanel.add(txtItemsPerSkuXNew);
		txtItemsPerSkuXNew.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtItemsPerSkuXNew.setColumns(10);
		
		
		
		
		// Kept local because only the listener registered at the end of buildGUI refers to it.
		HBButton btnSave = new HBButton("Save");
		btnSave.setBounds(277, 618, 233, 61);
		contentPanel.add(btnSave);
		
		
		// The Close button sits left of Save on the same row, y 618, and both are 233 by 61
		// pixels.
		btnClose.setBounds(34, 618, 233, 61);
		contentPanel.add(btnClose);
		
		
		HBLabel lblRGLabel = new HBLabel(true, true, "Ring Gauge");
		lblRGLabel.setVerticalAlignment(SwingConstants.TOP);
		lblRGLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRGLabel.setBounds(287, 237, 72, 20);
		contentPanel.add(lblRGLabel);
		
		
		
		this.lblCurrentRingGauge.setVerticalAlignment(SwingConstants.TOP);
		this.lblCurrentRingGauge.setHorizontalAlignment(SwingConstants.LEFT);
		lblCurrentRingGauge.setBounds(369, 237, 72, 20);
		contentPanel.add(lblCurrentRingGauge);
		
		
		HBLabel lblCurrentLengthLabel = new HBLabel(true, true, "Length");
		lblCurrentLengthLabel.setVerticalAlignment(SwingConstants.TOP);
		lblCurrentLengthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCurrentLengthLabel.setBounds(57, 237, 72, 20);
		contentPanel.add(lblCurrentLengthLabel);
		
		
		
		this.lblCurrentLength.setVerticalAlignment(SwingConstants.TOP);
		this.lblCurrentLength.setHorizontalAlignment(SwingConstants.LEFT);
		lblCurrentLength.setBounds(139, 237, 72, 20);
		contentPanel.add(lblCurrentLength);
		
		
		
		
		HBLabel lblCurrentStrengthLabel = new HBLabel(true, true, "Strength");
		lblCurrentStrengthLabel.setVerticalAlignment(SwingConstants.TOP);
		lblCurrentStrengthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCurrentStrengthLabel.setBounds(588, 238, 72, 20);
		contentPanel.add(lblCurrentStrengthLabel);
		
		
		
		this.lblCurrentStrength.setVerticalAlignment(SwingConstants.TOP);
		this.lblCurrentStrength.setHorizontalAlignment(SwingConstants.LEFT);
		lblCurrentStrength.setBounds(670, 238, 72, 20);
		contentPanel.add(lblCurrentStrength);
		
		HBLabel lblCurrentBodyLabel = new HBLabel(true, true, "Body");
		lblCurrentBodyLabel.setVerticalAlignment(SwingConstants.TOP);
		lblCurrentBodyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCurrentBodyLabel.setBounds(588, 270, 72, 20);
		contentPanel.add(lblCurrentBodyLabel);
		
		this.lblCurrentBody.setVerticalAlignment(SwingConstants.TOP);
		this.lblCurrentBody.setHorizontalAlignment(SwingConstants.LEFT);
		lblCurrentBody.setBounds(670, 270, 72, 20);
		contentPanel.add(lblCurrentBody);
		
		
		
		
		
		
		
		HBLabel lblCurrentCountryLabel = new HBLabel(true, true, "Origin Country");
		lblCurrentCountryLabel.setVerticalAlignment(SwingConstants.TOP);
		lblCurrentCountryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCurrentCountryLabel.setBounds(54, 289, 72, 20);
		contentPanel.add(lblCurrentCountryLabel);
		
		HBLabel lblCurrentWrapper = new HBLabel(true, true, "Wrapper");
		lblCurrentWrapper.setVerticalAlignment(SwingConstants.TOP);
		lblCurrentWrapper.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCurrentWrapper.setBounds(54, 541, 72, 20);
		contentPanel.add(lblCurrentWrapper);
		
		
		HBLabel lblCurrentBinder = new HBLabel(true, true, "Binder");
		lblCurrentBinder.setVerticalAlignment(SwingConstants.TOP);
		lblCurrentBinder.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCurrentBinder.setBounds(54, 572, 72, 20);
		contentPanel.add(lblCurrentBinder);
		
		
		HBLabel lblCurrentFiller = new HBLabel(true, true, "Filler");
		lblCurrentFiller.setVerticalAlignment(SwingConstants.TOP);
		lblCurrentFiller.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCurrentFiller.setBounds(54, 603, 72, 20);
		contentPanel.add(lblCurrentFiller);
		
		
		JComboBox cboStrength = new JComboBox();
		cboStrength.setBounds(752, 237, 174, 21);
		contentPanel.add(cboStrength);
		
		
		cboBody.setBounds(752, 269, 174, 21);
		contentPanel.add(cboBody);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(136, 289, 141, 112);
		contentPanel.add(scrollPane);
		
		
		
		

		
		
		
		// Goes through the overridden close(), which also clears the container reference.
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
	
	}// end buildGUI
	
	
	/**
	 * All inputs are read and the brand is checked before any setter runs. A failed read or brand
	 * check therefore leaves the master item untouched.
	 */
	protected void save() {
		try {
			String name = txtItemNameNew.validateString();
			String brandName = txtBrandNameNew.validateString();
			Integer itemsPerSku = txtItemsPerSkuNew.validateInteger();
			Double itemCost = txtItemCostNew.validateDouble();
			Double markupToMSRP = txtMarkupToMSRPNew.validateDouble();
			String manfSku = txtManfSkuNew.validateString();
			Long manfBarcode = txtManfBarcodeNew.validateLong();
			Long manfBarcodeSingle = txtManfBarcodeSingleNew.validateLong();
			Integer manfItemsPerSkuX = txtItemsPerSkuXNew.validateInteger();
			Long manfBarcodeX = txtManfBarcodeXNew.validateLong();
			// A typed brand name must be the name of a master brand, looked up here with the
			// other reads.
			LinkedHashMap<Integer, MasterBrand> brands = brandName == null ? null : SmokeUtils.getDatabaseGlobal().api_masterBrandGetAllX("brandName", brandName, true, false);
			// A null map means no brand name was typed. An empty map means the typed name matched
			// no master brand, and the save stops with that message.
			if (brands != null && brands.isEmpty())
				throw new ExceptionSaveProblem("No master brand is named '" + brandName + "'.");
			
			// The item object held by the container is changed in place and then written to the
			// database.
			MasterItem mi = masterItemSuggestionContainerForMasterItem.getMasterItem();
			
			DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
			
			
			// the second argument is the unique key of the suggestion table for each field
			if (name != null) {
				mi.setName(name);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 0);
			}
			if (brandName != null) {
				// Takes the first brand in the map's iteration order. The check above guarantees
				// the map is non-empty whenever brandName is non-null.
				mi.setMasterBrand(brands.values().iterator().next());
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 1);
			}
			if (itemsPerSku != null) {
				mi.setItemsPerSku(itemsPerSku);
				// The keys passed here, 0 to 9, are the same numbers that
				// doSomethingWhenTableIsSelected uses to pick an input field. A change to one
				// mapping must be matched in the other.
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 2);
			}
			if (itemCost != null) {
				mi.setItemCost(itemCost);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 3);
			}
			if (markupToMSRP != null) {
				mi.setMarkupToMSRP(markupToMSRP);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 4);
			}
			if (manfSku != null) {
				mi.setManfSku(manfSku);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 5);
			}
			if (manfBarcode != null) {
				mi.setManfBarcode(manfBarcode);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 6);
			}
			if (manfBarcodeSingle != null) {
				mi.setManfBarcodeSingle(manfBarcodeSingle);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 7);
			}
			if (manfItemsPerSkuX != null) {
				mi.setManfItemsPerSkuX(manfItemsPerSkuX);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 8);
			}
			if (manfBarcodeX != null) {
				mi.setManfBarcodeX(manfBarcodeX);
				masterItemSuggestionContainerForMasterItem.handleSuggestions(dbSupport, 9);
			}
			
					
						
			// The item is written once, after every changed property and its suggestions have been
			// handled.
			mi.updateOrInsert(dbSupport);
			
			
			
			// Calls the inherited close directly, so the override that nulls the container field
			// does not run on a successful save.
			super.close();
		} catch (ExceptionSaveProblem e) {
			// The error is shown and the dialog stays open with every typed value still in place,
			// so the user can correct the input and save again.
			Utils.showMessageError(e);
		}
		
	}




	/**
	 * Fills the matching text field with the suggestion selected in a suggestion table.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		

		
		// Routes by the table's unique key to the input field for that property. The checks are
		// not in numeric order, but each key 0 to 9 appears once, and any other key changes
		// nothing.
		if (table.getUniqueKeyForTable() == 0) {
			process((MasterItemFieldSuggestions)selectedObject, txtItemNameNew);
		} else if (table.getUniqueKeyForTable() == 1) {
			process((MasterItemFieldSuggestions)selectedObject, txtBrandNameNew);
		} else if (table.getUniqueKeyForTable() == 3) {
			process((MasterItemFieldSuggestions)selectedObject, txtItemCostNew);
		} else if (table.getUniqueKeyForTable() == 2) {
			process((MasterItemFieldSuggestions)selectedObject, txtItemsPerSkuNew);
		} else if (table.getUniqueKeyForTable() == 5) {
			process((MasterItemFieldSuggestions)selectedObject, txtManfSkuNew);
		} else if (table.getUniqueKeyForTable() == 4) {
			process((MasterItemFieldSuggestions)selectedObject, txtMarkupToMSRPNew);
		} else if (table.getUniqueKeyForTable() == 6) {
			process((MasterItemFieldSuggestions)selectedObject, txtManfBarcodeNew);
		} else if (table.getUniqueKeyForTable() == 7) {
			process((MasterItemFieldSuggestions)selectedObject, txtManfBarcodeSingleNew);
		} else if (table.getUniqueKeyForTable() == 9) {
			process((MasterItemFieldSuggestions)selectedObject, txtManfBarcodeXNew);
		} else if (table.getUniqueKeyForTable() == 8) {
			process((MasterItemFieldSuggestions)selectedObject, txtItemsPerSkuXNew);
		}
		
	}
	
	
	
	/**
	 * A null suggestion, such as when a selection is cleared, empties the field. Otherwise the
	 * suggestion's toString() text is placed in it, and save() validates it later like any typed
	 * value.
	 */
	private void process(MasterItemFieldSuggestions sugg, HBTextField txt) {
		if (sugg == null) {
			txt.setText("");
		} else {
			txt.setText(sugg.toString());
		}
	}
	
	/**
	 * Single clicks need no action here. Selection changes arrive through
	 * doSomethingWhenTableIsSelected.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	/**
	 * Double clicks are not handled by this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
		
	}
	
	
	/**
	 * Drag-and-drop completion is not handled by this dialog.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
	

	
	/**
	 * Drops the container reference before the inherited close runs. After this, the getter below
	 * returns null.
	 */
	@Override
	protected void close() {
		this.masterItemSuggestionContainerForMasterItem = null;
		super.close();
	}

	/**
	 * Returns the container given to the constructor. It is null if no user was given or once
	 * close() has run.
	 */
	public MasterItemSuggestionContainerForMasterItem getMasterItemSuggestionValidator() {
		return masterItemSuggestionContainerForMasterItem;
	}

	
	
}
