/*
 * Swing dialog that reads a CSV file, runs a progress-bar task that turns its lines into candidate
 * items in a table, and then runs a second task that writes the selected table rows into the store
 * database. The user picks the file and the 0-based or 1-based column indexes (the task decides
 * how they are read) in text fields, and parseData passes every index, default and option to
 * TaskImportItemsLocalDatabase. The HBTable is shared by both steps: parseData hands it to the
 * parsing task, and importData builds its import task from that same table. buildGUI must run
 * before setupGUI, because setupGUI and setStoreDefaults write into fields that buildGUI creates
 * or places, and setupGUI may call parseData at once. The importFirstLine field decides whether
 * the first CSV line is dropped, kept, or asked about on each parse.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ItemForImport;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskImportItemsLocalDatabase;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Dialog for importing items from a CSV into the local store database; it is the table's callback
 * but ignores every table event.
 */
public class DialogItemImporterLocalDatabase extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = -4761859176606624214L;
	/**
	 * Runs importData; it only makes sense after a parse has filled the table.
	 */
	private HBButton btnSelect = new HBButton("Import Selected Items to Store Database");
	/**
	 * Holds the absolute CSV path; parseData builds a File straight from its text.
	 */
	private HBTextField txtImportFile;
	/**
	 * Filled by the parsing task, then read by the import task; importData refreshes all its rows
	 * afterwards.
	 */
	private HBTable table;
	private HBPanel contentPane;
	/**
	 * Each column-index field starts at 0, and parseData reads them all as Integers and passes
	 * them to the task unchanged.
	 */
	private HBTextField txtColBrand = new HBTextField("Column Index for Brand Name", 0, null, true, false, true);
	private HBTextField txtColItemPart1 = new HBTextField("Column Index for Item Name Part 1", 0, null, false, false, true);
	private HBTextField txtColItemPart2 = new HBTextField("Column Index for Item Name Part 2", 0, null, false, false, true);
	private HBTextField txtColMasterSkuCost = new HBTextField("Column Index for Master Sku Cost", 0, null, false, false, true);
	private HBTextField txtColMasterSkuItemsPerSku = new HBTextField("Column Index for Master Sku Items Per Sku", 0, null, false, false, true);
	private HBTextField txtColMasterSkuMarkup2 = new HBTextField("Column Index for Master Sku Markup", 0, null, false, false, true);
	private HBTextField txtColMasterSkuManfSku = new HBTextField("Column Index for Master Sku Manufacturer Sku", 0, null, false, false, true);
	private HBTextField txtColMasterSkuBarcode = new HBTextField("Column Index for Master Sku Barcode", 0, null, false, false, true);
	private HBTextField txtColTransactionSkuCost = new HBTextField("Column Index for Transaction Sku Cost", 0, null, false, false, true);
	private HBTextField txtColTransactionSkuItemsPerSku = new HBTextField("Column Index for Transaction Sku Items Per Sku", 0, null, false, false, true);
	private HBTextField txtColTransactionSkuMarkup = new HBTextField("Column Index for Transaction Sku Markup", 0, null, false, false, true);
	private HBTextField txtColTransactionSkuManfSku = new HBTextField("Column Index for Transaction Sku Manufacturer Sku", 0, null, false, false, true);
	private HBTextField txtColTransactionSkuBarcode = new HBTextField("Column Index for Transaction Sku Barcode", 0, null, false, false, true);
	private HBTextField txtColTransactionSkuQOH = new HBTextField("Column Index for Transaction Sku QOH", 0, null, false, false, true);
	private HBTextField txtColProductType = new HBTextField("Column Index for Product Type", 0, null, false, false, true);
	/**
	 * Used as the items-per-sku value when a row's Master Sku items-per-sku cell is empty, as the
	 * label placed in buildGUI explains.
	 */
	private HBTextField txtDefaultItemsPerSku = new HBTextField("Default Items Per Sku", 1, null, false, false, true);
	HBTextField txtColLength = new HBTextField("Column Index for Length", 0, null, false, false, true);
	HBTextField txtColRingGauge = new HBTextField("Column Index for Ring Gauge", 0, null, false, false, true);
	/**
	 * Filled in setupGUI with active, non-system product types; its selection is the fallback
	 * product type passed to the task.
	 */
	private HBComboBox<ProductType> cboProductType = new HBComboBox<ProductType>("Product Type");
	/**
	 * Its checked state is passed to the parsing task as the single-transaction-sku option.
	 */
	private HBCheckBox cbCreateSingleTransactionSku = new HBCheckBox("Create Single Transaction Sku when Importing Items");

	/**
	 * Holds the transaction-sku cost, items-per-sku and markup fields plus a second master markup
	 * field; the constructor hides it when a user is given, yet parseData still reads the three
	 * transaction-sku fields from it.
	 */
	private HBPanel panelColumnsNotInUse = new HBPanel("BUTTONS NOT IN USE");
	/**
	 * Placed beside the Markup label in the Column Identifiers panel; parseData reads it as the
	 * master-sku markup index.
	 */
	private HBTextField txtColMasterSkuMarkup = new HBTextField("Column Index for Master Sku Manufacturer Sku", 0, null, false, false, true);
	/**
	 * Placed beside the Retail label in the Column Identifiers panel; parseData reads it as the
	 * master-sku retail index.
	 */
	private HBTextField txtColMasterSkuRetail = new HBTextField("Column Index for Master Sku Barcode", 0, null, false, false, true);
	/**
	 * setupGUI selects it, and parseData passes its state as the createProductTypeIfItDoesntExist
	 * argument.
	 */
	private HBCheckBox cbCreateProductTypeIfDoesntExist = new HBCheckBox("Update Pricing if Item Exists Already");
	/**
	 * Plain text field; parseData strips surrounding whitespace before passing it as the default
	 * brand.
	 */
	private JTextField txtDefaultBrand = new JTextField("");

	/**
	 * Builds the layout first, then, only with a non-null user, loads defaults and product types
	 * and may parse at once; parseData needs user.getId(), so a null user gets the bare layout
	 * only.
	 */
	public DialogItemImporterLocalDatabase(HBUser user) {
		super(user);
		buildGUI();
		if (user!=null) {
			setupGUI();
			this.panelColumnsNotInUse.setVisible(false);		
		}
	}

	/**
	 * Order matters: setStoreDefaults may fill the file path and header choice, and parseData at
	 * the end of the product-type loop depends on both.
	 */
	private void setupGUI() {
		// Links the checkbox to the named property, passing true as the second argument.
		cbCreateSingleTransactionSku.setProperty("PROPERTY_IMPORT_CSV_CREATE_SINGLE_SKUS", true);
		this.setStoreDefaults();
						
		for (ProductType pt:ProductType.getProductTypesActiveOnly().values()) {
			if (!pt.isSystemProductType()) this.cboProductType.addItem(pt);
		}
		
		// Parsing starts on its own only when the path field already holds text, as it does after
		// setStoreDefaults fills a path.
		if (txtImportFile.getText().length()>0) {
			parseData();
		}
		
		this.cbCreateProductTypeIfDoesntExist.setSelected(true);
	}

	/**
	 * Header rule for parseData: null asks the user each time, false drops the first line, true
	 * keeps it; only setStoreDefaults sets it.
	 */
	private Boolean importFirstLine = null;
	/**
	 * For one particular store id, presets the column indexes, default brand, default items per
	 * sku, default product type, file path and header choice; every other store keeps the field
	 * defaults (0 for each index, 1 for items per sku).
	 */
	private void setStoreDefaults() {
		int storeId = SmokeUtils.getStoreId();
		if (storeId==68) {
			this.txtColMasterSkuManfSku.setObject(1);
			
			this.txtColProductType.setObject(2);		
			this.txtColBrand.setObject(3);		
			this.txtColItemPart1.setObject(4);	
			
			this.txtColMasterSkuCost.setObject(5);		
			this.txtColMasterSkuItemsPerSku.setObject(6);		
			
			this.txtColMasterSkuBarcode.setObject(7);	
			this.txtColTransactionSkuBarcode.setObject(8);	
			
			this.txtColMasterSkuRetail.setObject(10);
			
			this.txtDefaultBrand.setText("Harbor Tobacco Supply");
			
			this.txtDefaultItemsPerSku.setObject(1);

			this.cboProductType.setSelectedHBObjectId(ProductType.getProductTypeIdFromString("Accessory"));
			
			this.txtImportFile.setObject(new File("C:\\Users\\Example User\\Desktop\\delete me\\harbortobacco1.csv"));
			// With false set here, parseData drops the first line without asking.
			importFirstLine = false;
		}
	}

	/**
	 * The content pane and the Column Identifiers panel use a null layout, so every component is
	 * placed by setBounds alone; moving one means editing its bounds by hand.
	 */
	private void buildGUI() {		
		this.setTitle("Import Items to Store Database");
		this.setBounds(1, 1, 1900, 921);
		
		contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		this.setContentPane(contentPane);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(944, 798, 230, 60);
		contentPane.add(btnClose);
		
		this.btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.btnSelect.setBounds(1184, 798, 690, 60);
		contentPane.add(this.btnSelect);
		
		// Created here rather than at declaration, so setStoreDefaults and setupGUI can only touch
		// it after buildGUI has run.
		this.txtImportFile = new HBTextField(null, "CSV Data File", 1, true);
		this.txtImportFile.setRequireValue(true);
		this.txtImportFile.setFont(new Font("Tahoma", Font.PLAIN, 30));
		this.txtImportFile.setBounds(130, 28, 889, 32);
		contentPane.add(this.txtImportFile);
		this.txtImportFile.setColumns(10);
		
		HBLabel lblStoreName = new HBLabel(true, true, "CSV Data File");
		lblStoreName.setVerticalAlignment(SwingConstants.TOP);
		lblStoreName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStoreName.setBounds(10, 27, 110, 33);
		contentPane.add(lblStoreName);
		
		this.btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importData();
			}
		});
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(27, 287, 1847, 500);
		contentPane.add(scrollPane_1);
		
		// The table's columns come from the ItemForImport basic metadata, and this dialog is
		// passed in so the table reports its events back here.
		table = new HBTable(ItemForImport.getMetaData(user, this, ItemForImport.MDI_BASIC));
		scrollPane_1.setViewportView(table);
		
		// Load opens the file chooser through loadFile, which parses the chosen file at once.
		HBButton btnClose_1 = new HBButton("Load");
		btnClose_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadFile();
			}
		});
		btnClose_1.setBorderWidth(2);
		btnClose_1.setFontSize(16);
		btnClose_1.setBounds(1030, 28, 110, 32);
		contentPane.add(btnClose_1);
		
		HBPanel panel = new HBPanel("Column Identifiers", true, true);
		panel.setBounds(1273, 11, 601, 265);
		contentPane.add(panel);
		panel.setLayout(null);
		
		HBLabel lblNewLabel = new HBLabel(true, true, "Brand");
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel.setBounds(31, 79, 45, 23);
		panel.add(lblNewLabel);
		
		this.txtColBrand.setBounds(86, 79, 31, 23);
		panel.add(this.txtColBrand);
		this.txtColBrand.setColumns(10);
		
		this.txtColItemPart1.setBounds(86, 113, 31, 23);
		panel.add(this.txtColItemPart1);
		this.txtColItemPart1.setColumns(10);
		
		HBLabel lblPhoneNumberColumn = new HBLabel(true, true, "Items in Sku");
		lblPhoneNumberColumn.setBounds(122, 45, 89, 23);
		panel.add(lblPhoneNumberColumn);
		lblPhoneNumberColumn.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblEmailColumn = new HBLabel(true, true, "Cost");
		lblEmailColumn.setBounds(127, 79, 87, 23);
		panel.add(lblEmailColumn);
		lblEmailColumn.setHorizontalAlignment(SwingConstants.RIGHT);
		
		this.txtColMasterSkuCost.setBounds(224, 79, 31, 23);
		panel.add(this.txtColMasterSkuCost);
		this.txtColMasterSkuCost.setColumns(10);
		
		this.txtColMasterSkuItemsPerSku.setBounds(224, 45, 31, 23);
		panel.add(this.txtColMasterSkuItemsPerSku);
		this.txtColMasterSkuItemsPerSku.setColumns(10);
		
		// Reparse reruns parseData on the current path, so changed column indexes take effect
		// without choosing the file again.
		HBButton btnClose_1_1 = new HBButton("Reparse<br>Data");
		btnClose_1_1.setBounds(438, 20, 130, 57);
		panel.add(btnClose_1_1);
		btnClose_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reprocess();
			}
		});
		btnClose_1_1.setFontSize(16);
		btnClose_1_1.setBorderWidth(2);
		
		HBLabel lblPhoneNumberColumn_1 = new HBLabel(true, "<center>Master Sku");
		lblPhoneNumberColumn_1.setFontColorToYellow();
		lblPhoneNumberColumn_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblPhoneNumberColumn_1.setBounds(130, 20, 125, 23);
		panel.add(lblPhoneNumberColumn_1);
		
		HBLabel lblMasterSkuManfSku = new HBLabel(true, true, "Manf. Sku");
		lblMasterSkuManfSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuManfSku.setBounds(127, 181, 87, 23);
		panel.add(lblMasterSkuManfSku);
		
		this.txtColMasterSkuManfSku.setColumns(10);
		this.txtColMasterSkuManfSku.setBounds(224, 181, 31, 23);
		panel.add(this.txtColMasterSkuManfSku);
		
		HBLabel lblMasterSkuBarcode = new HBLabel(true, true, "Barcode");
		lblMasterSkuBarcode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuBarcode.setBounds(127, 215, 87, 23);
		panel.add(lblMasterSkuBarcode);
		
		this.txtColMasterSkuBarcode.setColumns(10);
		this.txtColMasterSkuBarcode.setBounds(224, 215, 31, 23);
		panel.add(this.txtColMasterSkuBarcode);
		
		HBLabel lblMasterSkuManfSku_1 = new HBLabel(true, true, "Manf. Sku");
		lblMasterSkuManfSku_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuManfSku_1.setBounds(288, 45, 87, 23);
		panel.add(lblMasterSkuManfSku_1);
		
		this.txtColTransactionSkuManfSku.setColumns(10);
		this.txtColTransactionSkuManfSku.setBounds(385, 45, 31, 23);
		panel.add(this.txtColTransactionSkuManfSku);
		
		HBLabel lblMasterSkuBarcode_1 = new HBLabel(true, true, "Barcode");
		lblMasterSkuBarcode_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuBarcode_1.setBounds(288, 79, 87, 23);
		panel.add(lblMasterSkuBarcode_1);
		
		this.txtColTransactionSkuBarcode.setColumns(10);
		this.txtColTransactionSkuBarcode.setBounds(385, 79, 31, 23);
		panel.add(this.txtColTransactionSkuBarcode);
		
		HBLabel lblPhoneNumberColumn_1_1 = new HBLabel(true, "<center>Transaction Sku");
		lblPhoneNumberColumn_1_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblPhoneNumberColumn_1_1.setBounds(303, 20, 125, 23);
		panel.add(lblPhoneNumberColumn_1_1);
		
		
		this.txtColProductType.setColumns(10);
		this.txtColProductType.setBounds(86, 45, 31, 23);
		panel.add(this.txtColProductType);
		
		this.txtColTransactionSkuQOH.setColumns(10);
		this.txtColTransactionSkuQOH.setBounds(86, 181, 31, 23);
		panel.add(this.txtColTransactionSkuQOH);
		
		HBLabel lblLastNameColumn_1 = new HBLabel(true, true, "Item QOH");
		lblLastNameColumn_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLastNameColumn_1.setBounds(5, 181, 71, 23);
		panel.add(lblLastNameColumn_1);
		
		HBLabel lblNewLabel_1 = new HBLabel(true, true, "Product<br>Type");
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_1.setBounds(25, 41, 51, 32);
		panel.add(lblNewLabel_1);
		
		this.txtColLength.setColumns(10);
		this.txtColLength.setBounds(535, 88, 31, 23);
		panel.add(this.txtColLength);
		
		HBLabel lblMasterSkuBarcode_1_1 = new HBLabel(true, true, "Length");
		lblMasterSkuBarcode_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuBarcode_1_1.setBounds(438, 88, 87, 23);
		panel.add(lblMasterSkuBarcode_1_1);
		
		this.txtColRingGauge.setColumns(10);
		this.txtColRingGauge.setBounds(535, 122, 31, 23);
		panel.add(this.txtColRingGauge);
		
		HBLabel lblMasterSkuBarcode_1_1_1 = new HBLabel(true, true, "Ring Gauge");
		lblMasterSkuBarcode_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuBarcode_1_1_1.setBounds(438, 122, 87, 23);
		panel.add(lblMasterSkuBarcode_1_1_1);
		
		HBLabel lblLastNameColumn = new HBLabel(true, true, "Item Name<br>Part 1");
		lblLastNameColumn.setBounds(5, 108, 71, 34);
		panel.add(lblLastNameColumn);
		lblLastNameColumn.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblLastNameColumn_2 = new HBLabel(true, true, "Item Name<br>Part 2");
		lblLastNameColumn_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLastNameColumn_2.setBounds(5, 145, 71, 34);
		panel.add(lblLastNameColumn_2);
		
		this.txtColItemPart2.setColumns(10);
		this.txtColItemPart2.setBounds(86, 147, 31, 23);
		panel.add(this.txtColItemPart2);
		
		HBLabel lblMasterSkuManfSku_2 = new HBLabel(true, true, "Retail");
		lblMasterSkuManfSku_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuManfSku_2.setBounds(124, 147, 87, 23);
		panel.add(lblMasterSkuManfSku_2);
		
		this.txtColMasterSkuMarkup.setColumns(10);
		this.txtColMasterSkuMarkup.setBounds(224, 113, 31, 23);
		panel.add(this.txtColMasterSkuMarkup);
		
		HBLabel lblMasterSkuBarcode_2 = new HBLabel(true, true, "Markup");
		lblMasterSkuBarcode_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuBarcode_2.setBounds(124, 115, 87, 23);
		panel.add(lblMasterSkuBarcode_2);
		
		this.txtColMasterSkuRetail.setColumns(10);
		this.txtColMasterSkuRetail.setBounds(224, 147, 31, 23);
		panel.add(this.txtColMasterSkuRetail);

		
		// Explains txtDefaultItemsPerSku, which sits just to its left.
		HBLabel lblPhoneNumberColumn_3 = new HBLabel(true, "If missing value in the Master Sku-Items in Sku column, then use this as the number of Items in Sku.");
		lblPhoneNumberColumn_3.setFontName("Consolas");
		lblPhoneNumberColumn_3.setFontSize(12);
		lblPhoneNumberColumn_3.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPhoneNumberColumn_3.setBounds(81, 127, 365, 36);
		contentPane.add(lblPhoneNumberColumn_3);
		
		txtDefaultItemsPerSku.setBounds(27, 127, 49, 36);
		contentPane.add(txtDefaultItemsPerSku);
		
		HBLabel lblStoreName_1 = new HBLabel(true, "Default Product Type if a Product Type is not found in file");
		lblStoreName_1.setFontSize(12);
		lblStoreName_1.setFontName("Consolas");
		lblStoreName_1.setVerticalAlignment(SwingConstants.TOP);
		lblStoreName_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblStoreName_1.setBounds(479, 71, 429, 15);
		contentPane.add(lblStoreName_1);
		
		
		cboProductType.setBounds(478, 90, 421, 37);
		contentPane.add(cboProductType);
		
		
		cbCreateSingleTransactionSku.setBounds(23, 71, 496, 23);
		contentPane.add(cbCreateSingleTransactionSku);
		
		
		// The fields placed in this panel are hidden together with it when the constructor runs
		// with a user.
		panelColumnsNotInUse.setBounds(839, 259, 383, 112);
		contentPane.add(panelColumnsNotInUse);
		panelColumnsNotInUse.setLayout(null);
		
		txtColMasterSkuMarkup2.setBounds(129, 90, 31, 23);
		panelColumnsNotInUse.add(txtColMasterSkuMarkup2);
		txtColMasterSkuMarkup2.setColumns(10);
		
		HBLabel lblEmailColumn_1 = new HBLabel(true, true, "Markup");
		lblEmailColumn_1.setBounds(32, 90, 87, 23);
		panelColumnsNotInUse.add(lblEmailColumn_1);
		lblEmailColumn_1.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblEmailColumn_2 = new HBLabel(true, true, "Cost");
		lblEmailColumn_2.setBounds(190, 56, 87, 23);
		panelColumnsNotInUse.add(lblEmailColumn_2);
		lblEmailColumn_2.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtColTransactionSkuItemsPerSku.setBounds(287, 22, 31, 23);
		panelColumnsNotInUse.add(txtColTransactionSkuItemsPerSku);
		txtColTransactionSkuItemsPerSku.setColumns(10);
		
		HBLabel lblPhoneNumberColumn_2 = new HBLabel(true, true, "Items in Sku");
		lblPhoneNumberColumn_2.setBounds(185, 22, 89, 23);
		panelColumnsNotInUse.add(lblPhoneNumberColumn_2);
		lblPhoneNumberColumn_2.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblEmailColumn_1_1 = new HBLabel(true, true, "Markup");
		lblEmailColumn_1_1.setBounds(190, 90, 87, 23);
		panelColumnsNotInUse.add(lblEmailColumn_1_1);
		lblEmailColumn_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtColTransactionSkuMarkup.setBounds(287, 90, 31, 23);
		panelColumnsNotInUse.add(txtColTransactionSkuMarkup);
		txtColTransactionSkuMarkup.setColumns(10);
		
		txtColTransactionSkuCost.setBounds(287, 56, 31, 23);
		panelColumnsNotInUse.add(txtColTransactionSkuCost);
		txtColTransactionSkuCost.setColumns(10);
		
		
		cbCreateProductTypeIfDoesntExist.setBounds(23, 97, 302, 23);
		contentPane.add(cbCreateProductTypeIfDoesntExist);
		
		
		txtDefaultBrand.setBounds(479, 157, 421, 37);
		contentPane.add(txtDefaultBrand);
		
		HBLabel lblStoreName_1_1 = new HBLabel(true, "Default Brand if a Brand is not found in column");
		lblStoreName_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblStoreName_1_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblStoreName_1_1.setFontSize(12);
		lblStoreName_1_1.setFontName("Consolas");
		lblStoreName_1_1.setBounds(480, 138, 429, 15);
		contentPane.add(lblStoreName_1_1);
		
	}

	
	
	/**
	 * The four table callbacks are empty, so selecting, clicking, double-clicking or dragging in
	 * the table triggers nothing in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
	
	
	/**
	 * Load file to preview info
	 */
	protected void loadFile() {
		// A LinkedHashMap keeps the filter entries in insertion order for the chooser; the only
		// filter here allows the csv extension.
		LinkedHashMap<String, String> fileExtMap = new LinkedHashMap<String, String>();
		fileExtMap.put("CSV Contacts File", "csv");
		File file = Utils.fileChooseSelectFile(this, "Import CSV Contact List...", ".", fileExtMap);
		// A null result, as when the chooser is cancelled, leaves the current path and table
		// untouched.
		if (file!=null) {
			txtImportFile.setText(file.getAbsolutePath());
			parseData();
		}
	}


	/**
	 * Reads every column index and the default items per sku, loads the file as lines, applies the
	 * header rule, then runs the parsing task in a progress dialog. If any step in the try block
	 * raises ExceptionSaveProblem, the error is shown and no task runs; the final log line is
	 * written in every case.
	 */
	private void parseData() {
		try {
			Integer cProductType = txtColProductType.validateInteger();
			Integer cBrand = txtColBrand.validateInteger();
			Integer cItemPart1 = txtColItemPart1.validateInteger();
			Integer cItemPart2 = txtColItemPart2.validateInteger();
			Integer cMS_IPS = txtColMasterSkuItemsPerSku.validateInteger();
			Integer cMS_Cost = txtColMasterSkuCost.validateInteger();
			Integer cMS_Retail = txtColMasterSkuRetail.validateInteger();
			// The master-sku markup index comes from txtColMasterSkuMarkup, the Markup field
			// shown in the Column Identifiers panel.
			Integer cMS_Markup = txtColMasterSkuMarkup.validateInteger();
			Integer cMS_ManfSku = txtColMasterSkuManfSku.validateInteger();
			Integer cMS_Barcode = txtColMasterSkuBarcode.validateInteger();
			Integer cTS_Cost = txtColTransactionSkuCost.validateInteger();
			Integer cTS_IPS = txtColTransactionSkuItemsPerSku.validateInteger();
			Integer cTS_Markup = txtColTransactionSkuMarkup.validateInteger();
			Integer cTS_ManfSku = txtColTransactionSkuManfSku.validateInteger();
			Integer cTS_Barcode = txtColTransactionSkuBarcode.validateInteger();
            Integer cLength = txtColLength.validateInteger();
            Integer cRingGauge = txtColRingGauge.validateInteger();
			Integer cTS_QOH = txtColTransactionSkuQOH.validateInteger();
			Integer defaultItemsPerSku = txtDefaultItemsPerSku.validateInteger();
			
			// The path is rebuilt from the field's text on each call, so edits to the field are
			// picked up by the next parse.
			File file = new File(txtImportFile.getText());
			if (file!=null && file.exists()) {
				ArrayList<String> fileLines = Utils.loadFileToArray(file);

				// The first line is shown in the header prompt below.
				String firstLineHeader = fileLines.get(0);
				// Long lines are cut for the prompt: a 150-character line is shown as its first 90
				// characters plus "...", 93 in all, while a line of 91 to 100 characters is shown
				// whole.
				if (firstLineHeader.length()>100) firstLineHeader = firstLineHeader.substring(0, 90)+"...";

				// With no preset choice the user is asked. Answering No drops the first line as a
				// header. Closing the prompt returns -1 and keeps the line.
				if (importFirstLine==null) {
					// see if they want to remove the first row of data or not
					int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "<html>Import the first line?<br><br>"+firstLineHeader, "First Line Is Header?", JOptionPane.YES_NO_OPTION);
					if (fb==JOptionPane.NO_OPTION) fileLines.remove(0);				 
				} else {
					// A preset choice skips the prompt: false drops the first line, true keeps
					// every line.
					if (!importFirstLine) fileLines.remove(0);				 
				}
				
				// The product type, brand and create flag are the fallbacks and options the task
				// uses alongside the per-column indexes.
				ProductType productType = cboProductType.getSelectedObject();
				boolean createProductTypeIfItDoesntExist = cbCreateProductTypeIfDoesntExist.isSelected();
				String defaultBrand = this.txtDefaultBrand.getText().strip();
				
				// import items
				TaskImportItemsLocalDatabase task = new TaskImportItemsLocalDatabase(
							user.getId(), table, fileLines, 
							cbCreateSingleTransactionSku.isSelected(), defaultItemsPerSku, 
							productType, defaultBrand,
							cProductType, cBrand, cItemPart1, cItemPart2, cTS_QOH,
							cMS_IPS, cMS_Cost, cMS_Retail, cMS_Markup, cMS_ManfSku, cMS_Barcode,
							cTS_Cost, cTS_IPS, cTS_Markup, cTS_ManfSku, cTS_Barcode,
							cLength, cRingGauge,
							createProductTypeIfItDoesntExist
				);
				
				// The true third argument selects a different DialogProgressBar constructor from
				// the two-argument one importData uses.
				DialogProgressBar d = new DialogProgressBar(user, task, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				
				
			} else {
				// The message includes the absolute path so the user can see which file was looked
				// for.
				JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Could not find import file!<br><br>"+file.getAbsolutePath());
			}
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}

		// Reached after success, a missing file, or a caught error alike, so it does not confirm
		// that anything was parsed.
		LOGGER.info("DONE IMPORTING!");

	}


	/**
	 * Rereads the file from disk and parses again with the current indexes; when importFirstLine
	 * is null the header question is asked again.
	 */
	protected void reprocess() {	
		parseData();
		
	}

	

	/**
	 * Import the selected items
	 */
	protected void importData() {
		
		// This task is built from the table alone, so it works on the rows the parse step filled
		// and the user selected, not on the file.
		TaskImportItemsLocalDatabase task = new TaskImportItemsLocalDatabase(table);
		DialogProgressBar d = new DialogProgressBar(user, task);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		// The counts are read from the task after setVisible returns, and the table rows are then
		// refreshed.
		int itemsSelected =task.getItemSelected();
		int itemsImported =task.getItemsImported();
		int itemsNew =task.getItemsNew();
		int itemsUpdated =task.getItemsUpdated();
		int itemsFailed =task.getItemsFailed();

		this.table.updateAllRows();
		
		// Shows the five counts one per line, for example SELECTED = 10, IMPORTED = 9, NEW = 6,
		// UPDATED = 3, FAILED = 1, when one of ten selected rows fails.
		Utils.showMessageInformation(this,
				"SELECTED = "+itemsSelected+
				"<br>IMPORTED = "+itemsImported+
				"<br>NEW = "+itemsNew+
				"<br>UPDATED = "+itemsUpdated+
				"<br>FAILED = "+itemsFailed+
				"<br>"
				);
	}
	
	
	private void calculateMarkup() {
	}
}
