/*
 * Guides an inventory import from a semicolon-separated customer file into the local database
 * through one ImportData object that every step reads and writes. The file is loaded into a
 * read-only table with two extra leading columns. The user types a 1-based file column for each
 * field, and mappingValuesChanged stores the shifted table index in ImportData and rebuilds one
 * ExternalCigar per row. Brand and product-type maps hold each distinct file value, with null
 * meaning unmapped, and the numbered stage buttons open mapping dialogs whose results replace
 * those maps. Creating brands and product types waits until neither map has a null, cigar mapping
 * is enabled only after that step writes to the database, and import waits until every cigar has a
 * system item. ImportData can be saved and reloaded and is autosaved after cigar mapping, and a
 * second file can refresh quantities on hand by matching an ID column.
 */
package com.solvitor.smoke.pos.gui.dialogs.initialSetup;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.initialSetup.data.ExternalCigar;
import com.solvitor.smoke.pos.gui.dialogs.initialSetup.data.ImportData;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryManagementViewIncompleteEntries;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogInventoryExternalSourceImport extends SMoKEDialogWithEscape {

	/**
	 * Opens the dialog on its own, using the user returned by SystemAccess.getOwner() as the
	 * dialog's user.
	 */
	public static void main(String... args) {
		DialogInventoryExternalSourceImport d = new DialogInventoryExternalSourceImport(SystemAccess.getOwner());
		d.setVisible(true);
	}

	private static final Logger			LOGGER											= LogManager.getLogger();

	private static final long			serialVersionUID								= -8036248999821685262L;

	/** The field separator of the customer data file, read by loadFile and updateQuantity. */
	private static final String			SPLIT_CHARACTER									= ";";

	/**
	 * Number of table columns placed before the file's own columns: "Row #" at index 0 and "Mapped
	 * Item" at index 1. loadFile builds the header with this offset and mappingValuesChanged adds
	 * it to every typed column number, so changing it moves every stored column index.
	 */
	int									manuallyAddedColumns							= 2;

	/**
	 * Folder of the last loaded .import file. It is assigned only in importLoad, is used for
	 * autosave file names and is passed to DialogMapCigars.
	 */
	private String						importPath										= null;

	/**
	 * Prefixes joined with the PRODUCT_TYPE, BRAND or CIGAR word and a count to form the stage
	 * labels, such as "Unmapped Brands = 3".
	 */
	private static String				UNMAPPED										= "Unmapped ";
	private static String				MAPPED											= "Mapped ";
	private static String				UNIQUE											= "Unique ";
	private static String				PRODUCT_TYPE									= "Product Types = ";
	private static String				BRAND											= "Brands = ";
	private static String				CIGAR											= "Cigars = ";

	/**
	 * Database handle declared for the import step; createNewBrandsAndProductTypes fetches its own
	 * handle from SmokeUtils.getDB() instead.
	 */
	private DatabaseAccessLocal			db												= SmokeUtils.getDB();

	/**
	 * Shared import state: the data file, the chosen column indexes (table indexes, already
	 * shifted by manuallyAddedColumns) and the product-type, brand and cigar maps. It stays null
	 * until findFile or importLoad sets it, and most handlers dereference it. The stage buttons
	 * and the header check box start disabled and are enabled only once it exists.
	 */
	private ImportData					id												= null;

	private HBLabel						lblFile											= new HBLabel("File: ");

	private HBLabel						lblPTUnmapped									= new HBLabel("Unmapped Product Types = 0");
	private HBLabel						lblPTUnique										= new HBLabel("Unique Product Types = 0");
	private HBLabel						lblPTMapped										= new HBLabel("Mapped Product Types = 0");

	private HBLabel						lblUniqueBrands									= new HBLabel("Unique Brands = 0");
	private HBLabel						lblUnmappedBrands								= new HBLabel("Unmapped Brands = 0");
	private HBLabel						lblMappedBrands									= new HBLabel("Mapped Brands = 0");

	private HBLabel						lblUniqueCigars									= new HBLabel("Unique Cigars = 0");
	private HBLabel						lblUnmappedCigars								= new HBLabel("Unmapped Cigars = 0");
	private HBLabel						lblMappedCigars									= new HBLabel("Mapped Cigars = 0");

	private ArrayList<InventoryEntry>	irsComplete										= new ArrayList<InventoryEntry>();
	/**
	 * List shown by the incomplete-entries viewer; findFile enables that button only when the list
	 * is not empty.
	 */
	private ArrayList<InventoryEntry>	irsIncomplete									= new ArrayList<InventoryEntry>();
	private final HBButton				btnViewIncompleteEntries						= new HBButton("View Incomplete Entries");
	private final HBButton				btnClose										= new HBButton("Close");

	/**
	 * When true, close asks for confirmation before hiding the dialog.
	 */
	private boolean						entriesAvailable								= false;

	/**
	 * Replaced by a new JTable on every loadFile and importLoad, so code must fetch
	 * table.getModel() again after a load instead of keeping an older model.
	 */
	private JTable						table											= new JTable();
	private JScrollPane					scrollPane										= new JScrollPane();
	/**
	 * Decides whether the first file line becomes the column headers and is dropped from the data
	 * rows, or whether generic "Column n" headers are used.
	 */
	private HBCheckBox					chbxFirstRowIsHeader							= new HBCheckBox("First Row Is Header");
	private JTextField					txtBrand										= new JTextField();
	private JTextField					txtCigar										= new JTextField();
	private JTextField					txtProductType									= new JTextField();
	private JTextField					txtStickCost									= new JTextField();
	private JTextField					txtStickRetail									= new JTextField();
	private JTextField					txtBoxRetail									= new JTextField();
	private JTextField					txtSticksPerBox									= new JTextField();
	private JTextField					txtBoxCost										= new JTextField();
	private JTextField					txtInventory									= new JTextField();
	private JTextField					txtBarcodeStick									= new JTextField();
	private JTextField					txtBarcodeBox;
	private JTextField					txtTaxable										= new JTextField();
	private HBLabel						lblID											= new HBLabel("");
	private HBLabel						lblBrand										= new HBLabel("");
	private HBLabel						lblCigar										= new HBLabel("");
	private HBLabel						lblProductType									= new HBLabel("");
	private HBLabel						lblSticksPerBox									= new HBLabel("");
	private HBLabel						lblBoxCost										= new HBLabel("");
	private HBLabel						lblStickCost									= new HBLabel("");
	private HBLabel						lblStickRetail									= new HBLabel("");
	private HBLabel						lblBoxRetail									= new HBLabel("");
	private HBLabel						lblInventory									= new HBLabel("");
	private HBLabel						lblBarcodeStick									= new HBLabel("");
	private HBLabel						lblBarcodeBox									= new HBLabel("");
	private HBLabel						lblTaxable										= new HBLabel("");

	/**
	 * Stage buttons are numbered in the order the import needs. All start disabled and are turned
	 * on by the count methods and by createNewBrandsAndProductTypes.
	 */
	private HBButton					btnMapProductTypes								= new HBButton("1) Map Product Types");
	private HBButton					btnMapBrands									= new HBButton("2) Map Brands");
	private HBButton					btnMapCigars									= new HBButton("4) Map Cigars");
	private HBButton					btnCreateNewBrandsAndProductTypes				= new HBButton("<html><center>3) Create Unmapped<br>Brands & Product Types</html>");
	private HBButton					btnImportInventory								= new HBButton("5) Import Inventory");
	private JTextField					txtID;

	private HBButton					btnLocateInventoryFile							= new HBButton("Locate Inventory File...");

	/**
	 * Builds the whole form with absolute bounds. No file is read here, so the table starts empty
	 * and id stays null until a data file or a saved import is chosen.
	 */
	public DialogInventoryExternalSourceImport(HBUser user) {
		super(user);
		SMoKEMetaData.reload();
		setBounds(1, 1, 1920, 1000);
		HBPanel panel = new HBPanel(new Object());
		setContentPane(panel);
		// With a null layout, every component is placed by its own setBounds call, sized for the
		// 1920 by 1000 window set above.
		panel.setLayout(null);
		btnLocateInventoryFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				findFile();
			}
		});
		btnLocateInventoryFile.setBounds(12, 13, 408, 67);
		panel.add(btnLocateInventoryFile);

		lblFile.setBounds(430, 13, 408, 16);
		panel.add(lblFile);

		btnViewIncompleteEntries.setVerticalAlignment(SwingConstants.TOP);
		btnViewIncompleteEntries.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewIncompleteEntries();
			}
		});
		btnViewIncompleteEntries.setBounds(1671, 797, 219, 57);
		panel.add(btnViewIncompleteEntries);

		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1671, 867, 219, 57);
		panel.add(btnClose);
		// Enabled only in findFile, after a first file load.
		btnViewIncompleteEntries.setEnabled(false);
		scrollPane.setBounds(12, 122, 1878, 446);

		panel.add(scrollPane);
		scrollPane.setViewportView(table);
		chbxFirstRowIsHeader.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				checkBoxFirstRowIsHeaderClicked();
			}
		});

		chbxFirstRowIsHeader.setBounds(426, 38, 184, 25);
		panel.add(chbxFirstRowIsHeader);
		// Stays disabled until loadFile has filled the table, because its handler reads id's file
		// and needs id to exist.
		chbxFirstRowIsHeader.setEnabled(false);

		HBPanel linePanel = new HBPanel("Line Mapping", true);
		linePanel.setBounds(25, 708, 711, 216);
		panel.add(linePanel);
		linePanel.setLayout(null);

		// Column fields react on key release. The brand field first lets mappingValuesChanged
		// store the new brand column and then rebuilds the brand list from it, so the two calls
		// must stay in this order; any earlier brand mapping is discarded.
		txtBrand.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				mappingValuesChanged();
				initBrands();
			}
		});
		txtBrand.setColumns(10);
		txtBrand.setBounds(109, 50, 37, 22);
		linePanel.add(txtBrand);

		HBLabel lblBrandCaption = new HBLabel("Brand");
		lblBrandCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBrandCaption.setBounds(12, 50, 85, 16);
		linePanel.add(lblBrandCaption);

		HBLabel lblCigarCaption = new HBLabel("Cigar");
		lblCigarCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCigarCaption.setBounds(12, 77, 85, 16);
		linePanel.add(lblCigarCaption);

		// This field and the other plain column fields only re-parse all columns and rebuild the
		// cigar rows on each key release.
		txtCigar.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				mappingValuesChanged();
			}
		});
		txtCigar.setColumns(10);
		txtCigar.setBounds(109, 77, 37, 22);
		linePanel.add(txtCigar);

		HBLabel lblProductTypeCaption = new HBLabel("Product Type");
		lblProductTypeCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypeCaption.setBounds(12, 104, 85, 16);
		linePanel.add(lblProductTypeCaption);

		// As with the brand field, the product-type column must be stored before initProductTypes
		// reads it. The rebuild replaces any product-type mappings made so far.
		txtProductType.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				mappingValuesChanged();
				initProductTypes();
			}
		});
		txtProductType.setColumns(10);
		txtProductType.setBounds(109, 104, 37, 22);
		linePanel.add(txtProductType);

		HBLabel lblStickCostCaption = new HBLabel("Stick Cost");
		lblStickCostCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStickCostCaption.setBounds(361, 53, 85, 16);
		linePanel.add(lblStickCostCaption);

		HBLabel lblStickRetailCaption = new HBLabel("Stick Retail");
		lblStickRetailCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStickRetailCaption.setBounds(361, 104, 85, 16);
		linePanel.add(lblStickRetailCaption);

		txtStickCost.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				mappingValuesChanged();
			}
		});
		txtStickCost.setColumns(10);
		txtStickCost.setBounds(458, 50, 37, 22);
		linePanel.add(txtStickCost);

		txtStickRetail.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				mappingValuesChanged();
			}
		});
		txtStickRetail.setColumns(10);
		txtStickRetail.setBounds(458, 104, 37, 22);
		linePanel.add(txtStickRetail);

		HBLabel lblBoxRetailCaption = new HBLabel("Box Retail");
		lblBoxRetailCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBoxRetailCaption.setBounds(361, 77, 85, 16);
		linePanel.add(lblBoxRetailCaption);

		txtBoxRetail.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				mappingValuesChanged();
			}
		});
		txtBoxRetail.setColumns(10);
		txtBoxRetail.setBounds(458, 77, 37, 22);
		linePanel.add(txtBoxRetail);
		lblBrand.setBounds(158, 50, 186, 16);
		linePanel.add(lblBrand);
		lblCigar.setBounds(158, 77, 186, 16);
		linePanel.add(lblCigar);
		lblProductType.setBounds(158, 104, 186, 16);
		linePanel.add(lblProductType);
		lblSticksPerBox.setBounds(158, 131, 186, 16);
		linePanel.add(lblSticksPerBox);
		lblBoxCost.setBounds(507, 23, 185, 16);
		linePanel.add(lblBoxCost);
		lblStickCost.setBounds(507, 56, 185, 16);
		linePanel.add(lblStickCost);
		HBLabel lblSticksPerBoxCaption = new HBLabel("Sticks Per Box");
		lblSticksPerBoxCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSticksPerBoxCaption.setBounds(12, 131, 85, 16);
		linePanel.add(lblSticksPerBoxCaption);

		txtSticksPerBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				mappingValuesChanged();
			}
		});
		txtSticksPerBox.setColumns(10);
		txtSticksPerBox.setBounds(109, 131, 37, 22);
		linePanel.add(txtSticksPerBox);

		HBLabel lblBoxCostCaption = new HBLabel("Box Cost");
		lblBoxCostCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBoxCostCaption.setBounds(361, 23, 85, 16);
		linePanel.add(lblBoxCostCaption);

		txtBoxCost.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				mappingValuesChanged();
			}
		});
		txtBoxCost.setColumns(10);
		txtBoxCost.setBounds(458, 23, 37, 22);
		linePanel.add(txtBoxCost);
		lblStickRetail.setBounds(507, 104, 185, 16);
		linePanel.add(lblStickRetail);
		lblBoxRetail.setBounds(507, 77, 185, 16);
		linePanel.add(lblBoxRetail);

		txtInventory.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				mappingValuesChanged();
			}
		});
		txtInventory.setColumns(10);
		txtInventory.setBounds(458, 133, 37, 22);
		linePanel.add(txtInventory);

		HBLabel lblInventoryCaption = new HBLabel("Inventory");
		lblInventoryCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInventoryCaption.setBounds(361, 133, 85, 16);
		linePanel.add(lblInventoryCaption);
		lblInventory.setBounds(507, 133, 185, 16);
		linePanel.add(lblInventory);

		HBLabel lblBarcodeStickCaption = new HBLabel("Barcode Stick");
		lblBarcodeStickCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBarcodeStickCaption.setBounds(12, 158, 85, 16);
		linePanel.add(lblBarcodeStickCaption);

		txtBarcodeStick.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				mappingValuesChanged();
			}
		});
		txtBarcodeStick.setColumns(10);
		txtBarcodeStick.setBounds(109, 158, 37, 22);
		linePanel.add(txtBarcodeStick);
		lblBarcodeStick.setBounds(158, 158, 186, 16);
		linePanel.add(lblBarcodeStick);

		HBLabel lblTaxableCaption = new HBLabel("Taxable");
		lblTaxableCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTaxableCaption.setBounds(361, 163, 85, 16);
		linePanel.add(lblTaxableCaption);

		txtTaxable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				mappingValuesChanged();
			}
		});
		txtTaxable.setColumns(10);
		txtTaxable.setBounds(458, 160, 37, 22);
		linePanel.add(txtTaxable);
		lblTaxable.setBounds(507, 163, 185, 16);
		linePanel.add(lblTaxable);
		lblID.setBounds(158, 23, 186, 16);
		linePanel.add(lblID);

		txtID = new JTextField();
		// The ID field runs updateColId, which remaps all columns and then warns when the chosen
		// column holds duplicate values.
		txtID.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				updateColId();
			}
		});
		txtID.setColumns(10);
		txtID.setBounds(109, 23, 37, 22);
		linePanel.add(txtID);

		HBLabel lblIdCaption = new HBLabel("ID");
		lblIdCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIdCaption.setBounds(12, 23, 85, 16);
		linePanel.add(lblIdCaption);

		HBLabel lblBarcodeBoxCaption = new HBLabel("Barcode Box");
		lblBarcodeBoxCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBarcodeBoxCaption.setBounds(12, 185, 85, 16);
		linePanel.add(lblBarcodeBoxCaption);

		txtBarcodeBox = new JTextField();
		txtBarcodeBox.setColumns(10);
		txtBarcodeBox.setBounds(109, 185, 37, 22);
		linePanel.add(txtBarcodeBox);
		txtBarcodeBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				mappingValuesChanged();
			}
		});
		lblBarcodeBox.setBounds(158, 185, 186, 16);
		linePanel.add(lblBarcodeBox);
		// Set after the listener is attached. setSelected fires no ActionEvent, so this default
		// does not trigger a reload while id is still null.
		chbxFirstRowIsHeader.setSelected(true);

		HBPanel stagesPanel = new HBPanel("Import Stages", true);
		stagesPanel.setBounds(880, 579, 662, 345);
		panel.add(stagesPanel);
		stagesPanel.setLayout(null);

		lblPTUnique.setBounds(396, 29, 235, 16);
		stagesPanel.add(lblPTUnique);

		lblPTUnmapped.setBounds(396, 46, 235, 16);
		stagesPanel.add(lblPTUnmapped);

		lblPTMapped.setBounds(396, 63, 235, 16);
		stagesPanel.add(lblPTMapped);

		btnMapProductTypes.setBorderWidth(2);
		btnMapProductTypes.setFontSize(18);
		btnMapProductTypes.setBounds(24, 29, 362, 52);
		stagesPanel.add(btnMapProductTypes);
		btnMapProductTypes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				assignProductTypes();
			}
		});
		// Enabled by updateProductTypesCounts once at least one product-type value is found.
		btnMapProductTypes.setEnabled(false);

		btnMapBrands.setBorderWidth(2);
		btnMapBrands.setFontSize(18);
		btnMapBrands.setBounds(24, 93, 362, 52);
		stagesPanel.add(btnMapBrands);
		btnMapBrands.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				assignBrands();
			}
		});
		// Enabled by updateBrandMappingsCounts once at least one brand value is found.
		btnMapBrands.setEnabled(false);

		lblUniqueBrands.setBounds(394, 94, 237, 16);
		stagesPanel.add(lblUniqueBrands);

		lblUnmappedBrands.setBounds(394, 111, 237, 16);
		stagesPanel.add(lblUnmappedBrands);

		lblMappedBrands.setBounds(394, 128, 237, 16);
		stagesPanel.add(lblMappedBrands);

		btnMapCigars.setBorderWidth(2);
		btnMapCigars.setFontSize(18);
		btnMapCigars.setBounds(24, 224, 362, 52);
		stagesPanel.add(btnMapCigars);
		btnMapCigars.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				assignCigars();
			}
		});
		// Enabled only at the end of createNewBrandsAndProductTypes.
		btnMapCigars.setEnabled(false);

		lblUniqueCigars.setBounds(394, 226, 237, 16);
		stagesPanel.add(lblUniqueCigars);

		lblUnmappedCigars.setBounds(394, 243, 237, 16);
		stagesPanel.add(lblUnmappedCigars);

		lblMappedCigars.setBounds(394, 260, 237, 16);
		stagesPanel.add(lblMappedCigars);

		btnCreateNewBrandsAndProductTypes.setBorderWidth(2);
		btnCreateNewBrandsAndProductTypes.setFontSize(18);
		btnCreateNewBrandsAndProductTypes.setBounds(24, 158, 362, 52);
		stagesPanel.add(btnCreateNewBrandsAndProductTypes);
		btnCreateNewBrandsAndProductTypes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				createNewBrandsAndProductTypes();
			}
		});
		// Enabled by updateAll when neither the product-type map nor the brand map has an unmapped
		// entry.
		btnCreateNewBrandsAndProductTypes.setEnabled(false);

		btnImportInventory.setBorderWidth(2);
		btnImportInventory.setFontSize(18);
		// Not disabled here; updateCigarCounts enables it only when no cigar is left without a
		// system item.
		btnImportInventory.setBounds(24, 289, 362, 33);
		stagesPanel.add(btnImportInventory);

		HBButton btnLoadImport = new HBButton("Load Import...");
		btnLoadImport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null file makes importLoad open its own chooser.
				importLoad(null);
			}
		});
		btnLoadImport.setBounds(922, 13, 408, 67);
		panel.add(btnLoadImport);

		HBButton btnSaveImport = new HBButton("Save Import...");
		btnSaveImport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importSave();
			}
		});
		btnSaveImport.setBounds(1340, 13, 408, 67);
		panel.add(btnSaveImport);
		btnImportInventory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				performImportToMainDatabase();
			}
		});
	}

	/**
	 * Step 3 writes the user's brand and product-type choices to the database and copies them onto
	 * every ExternalCigar. A product type without an id first takes the id of a stored type with
	 * exactly the same name, and a new one is created only when none matches. Entries still mapped
	 * to null are skipped. Finishing enables cigar mapping, the only place that does so.
	 */
	protected void createNewBrandsAndProductTypes() {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// create new brands
		for (Entry<String, Brand> e : id.getBrandMappings().entrySet()) {
			// Every non-null brand is passed to updateOrInsert; null entries, which are still
			// unmapped, are skipped.
			if (null != e.getValue()) {
				e.getValue().updateOrInsert(db);
			}
		}
		// update brands on external cigars
		updateBrandsOnExternalCigars();

		// create new product types
		for (Entry<String, ProductType> e : id.getProductTypeMappings().entrySet()) {
			// Only product types without an id are looked up or created; those that already have
			// an id are left as they are.
			if (null != e.getValue() && e.getValue().getId() == null) {
				// see if pt is found
				boolean ptFound = false;
				LinkedHashMap<Integer, ProductType> productTypes = db.getProductTypes();
				// Names are compared exactly and case-sensitively across all stored types. If
				// several match, the id of the last one in iteration order is kept.
				for (Entry<Integer, ProductType> ePT : productTypes.entrySet()) {
					if (ePT.getValue().getName().equals(e.getValue().getName())) {
						ptFound = true;
						e.getValue().setId(ePT.getKey());
					}
				}
				// create pt
				if (!ptFound) {
					// The id of the newly created type is copied onto the mapped object, so the
					// cigars given this object below carry the stored id.
					ProductType pt = ProductType.createNew(e.getValue().getName());
					e.getValue().setId(pt.getId());
				}
			}
		}
		// Reloads ProductType from db after the inserts and before the cigars receive their
		// product types.
		ProductType.reload(db);
		// update product types on external cigars
		updateProductTypesOnExternalCigars();

		btnMapCigars.setEnabled(true);
	}

	/**
	 * Step 4 hands the product-type, brand and cigar maps to DialogMapCigars and reads its
	 * mappings right after setVisible returns, so the dialog is expected to block until it closes.
	 * The result replaces the cigar map, fills the Mapped Item column, updates the counts that
	 * control the import button, and is autosaved into importPath.
	 */
	protected void assignCigars() {
		DialogMapCigars d = new DialogMapCigars(user, importPath, id.getProductTypeMappings(), id.getBrandMappings(), id.getCigarMappings());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		id.setCigarMappings(d.getMappings());

		updateTableWithMappedCigars();
		updateCigarCounts();
		importAutoSave();
	}

	/**
	 * Step 2 passes the rows grouped by original brand text together with the current brand map.
	 * The returned map replaces it, each ExternalCigar gets its brand again from that map, and
	 * updateAll refreshes the counts and the state of the step 3 button.
	 */
	protected void assignBrands() {
		DialogMapBrand d = new DialogMapBrand(user, cigarsByBrand, id.getBrandMappings());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		id.setBrandMappings(d.getMappings());
		// update brands on external cigars
		updateBrandsOnExternalCigars();
		updateAll();
	}

	/**
	 * Looks up each cigar's original brand text in the brand map and sets the result. The result
	 * is null when the brand is unmapped or the text is not a key.
	 */
	private void updateBrandsOnExternalCigars() {
		for (Entry<String, ExternalCigar> e : id.getCigarMappings().entrySet()) {
			ExternalCigar exC = e.getValue();
			Brand brand = id.getBrandMappings().get(exC.getOriginalBrand());
			exC.setBrand(brand);
		}
	}

	/**
	 * Works the same way as the brand pass, keyed by the original product-type text.
	 */
	private void updateProductTypesOnExternalCigars() {
		for (Entry<String, ExternalCigar> e : id.getCigarMappings().entrySet()) {
			ExternalCigar exC = e.getValue();
			ProductType pt = id.getProductTypeMappings().get(exC.getOriginalProductType());
			exC.setProductType(pt);
		}
	}

	/**
	 * Counts brand keys whose value is null, refreshes the three brand labels and returns the
	 * unmapped count to updateAll. For example, 10 distinct brands with 3 still null give "Unique
	 * Brands = 10", "Mapped Brands = 7" and "Unmapped Brands = 3". The Map Brands button is
	 * enabled whenever at least one brand key exists.
	 */
	private int updateBrandMappingsCounts() {
		int unmapped = 0;
		for (Entry<String, Brand> e : id.getBrandMappings().entrySet()) {
			if (e.getValue() == null) {
				unmapped++;
			}
		}
		btnMapBrands.setEnabled(id.getBrandMappings().size() > 0);
		lblUniqueBrands.setText(UNIQUE + BRAND + id.getBrandMappings().size());
		lblMappedBrands.setText(MAPPED + BRAND + (id.getBrandMappings().size() - unmapped));
		lblUnmappedBrands.setText(UNMAPPED + BRAND + unmapped);
		return unmapped;
	}

	/**
	 * Restores a saved import. It clears the form, deserializes ImportData from the chosen file,
	 * writes its stored column indexes back into the text fields, then reloads the data file and
	 * refreshes the counts and the Mapped Item column. Any exception in that phase is printed, and
	 * whatever was set up until then stays in place.
	 */
	protected void importLoad(File f) {
		// A null argument lets the user pick the file, starting in ./data/import with the import
		// and text extensions listed.
		if (null == f) {
			FileNameExtensionFilter filter = new FileNameExtensionFilter("Import Data Files", "import", "text");
			f = Utils.fileChooseSelectFile(this, "Load Import", "./data/import", filter);
		}

		// Nothing is cleared when the chooser is cancelled.
		if (f != null) {
			// clear form
			lblFile.setText("");
			txtID.setText("");
			txtBrand.setText("");
			txtCigar.setText("");
			txtProductType.setText("");
			txtSticksPerBox.setText("");
			txtStickCost.setText("");
			txtStickRetail.setText("");
			txtBoxCost.setText("");
			txtBoxRetail.setText("");
			txtInventory.setText("");
			txtTaxable.setText("");
			txtBarcodeStick.setText("");
			txtBarcodeBox.setText("");
			lblPTUnmapped.setText("Unmapped Product Types = 0");
			lblPTUnique.setText("Unique Product Types = 0");
			lblPTMapped.setText("Mapped Product Types = 0");
			lblUniqueBrands.setText("Unique Brands = 0");
			lblUnmappedBrands.setText("Unmapped Brands = 0");
			lblMappedBrands.setText("Mapped Brands = 0");
			lblUniqueCigars.setText("Unique Cigars = 0");
			lblUnmappedCigars.setText("Unmapped Cigars = 0");
			lblMappedCigars.setText("Mapped Cigars = 0");
			// Placeholder table; loadFile builds the real one below.
			table = new JTable();

			try {
				id = (ImportData) Utils.loadSerialisedObject(f);
				LOGGER.info("FILE: " + id.getFile());
				if (id.getFile() != null) {
					LOGGER.info(id.getFile().getAbsolutePath());
					lblFile.setText("FILE ABS PATH: " + id.getFile().getAbsolutePath());
				}

				// Stored indexes are table indexes, one more than the typed 1-based file column,
				// so 1 is subtracted: a stored colId of 4 shows as 3, the column loadFile labels
				// "[3]". The fields must be filled before loadFile, because its call to
				// mappingValuesChanged resets the columns and reads them again from these fields.
				if (null != id.getColId()) {
					txtID.setText(String.valueOf(id.getColId() - 1));
				}
				if (null != id.getColBrand()) {
					txtBrand.setText(String.valueOf(id.getColBrand() - 1));
				}
				if (null != id.getColCigar()) {
					txtCigar.setText(String.valueOf(id.getColCigar() - 1));
				}
				if (null != id.getColProductType()) {
					txtProductType.setText(String.valueOf(id.getColProductType() - 1));
				}
				if (null != id.getColSticksPerBox()) {
					txtSticksPerBox.setText(String.valueOf(id.getColSticksPerBox() - 1));
				}
				if (null != id.getColStickCost()) {
					txtStickCost.setText(String.valueOf(id.getColStickCost() - 1));
				}
				if (null != id.getColStickRetail()) {
					txtStickRetail.setText(String.valueOf(id.getColStickRetail() - 1));
				}
				if (null != id.getColBoxCost()) {
					txtBoxCost.setText(String.valueOf(id.getColBoxCost() - 1));
				}
				if (null != id.getColBoxRetail()) {
					txtBoxRetail.setText(String.valueOf(id.getColBoxRetail() - 1));
				}
				if (null != id.getColInventory()) {
					txtInventory.setText(String.valueOf(id.getColInventory() - 1));
				}
				if (null != id.getColBarcodeStick()) {
					txtBarcodeStick.setText(String.valueOf(id.getColBarcodeStick() - 1));
				}
				if (null != id.getColBarcodeBox()) {
					txtBarcodeBox.setText(String.valueOf(id.getColBarcodeBox() - 1));
				}
				if (null != id.getColTaxable()) {
					txtTaxable.setText(String.valueOf(id.getColTaxable() - 1));
				}

				// Passing false keeps the cigar map restored from the file, with its mappings,
				// instead of rebuilding it from the table. The header setting comes from the check
				// box's current state.
				loadFile(id.getFile(), chbxFirstRowIsHeader.isSelected(), false);
				updateAll();
				// Must follow loadFile, which replaced the table, so the mapped items land in the
				// table now shown.
				updateTableWithMappedCigars();
				JOptionPane.showMessageDialog(this, "Import loaded\n\n" + f.getAbsolutePath());
				// Later autosaves go to the folder that holds this .import file.
				importPath = f.getParentFile().getAbsolutePath();
				// After a restore, the data file can no longer be swapped through the locate
				// button.
				btnLocateInventoryFile.setEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes each cigar's system item into column 1 ("Mapped Item") at the model row stored in the
	 * ExternalCigar, which is the table row it was built from. Unmapped cigars write null there.
	 */
	private void updateTableWithMappedCigars() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		for (Entry<String, ExternalCigar> e : id.getCigarMappings().entrySet()) {
			ExternalCigar exCigar = e.getValue();
			HBItem c = exCigar.getSystemCigar();
			model.setValueAt(c, exCigar.getRow(), 1);
		}
	}

	/**
	 * Refreshes the product-type and brand labels and enables step 3 only when neither map has a
	 * null entry, which also holds when both maps are empty. The cigar counts are then refreshed
	 * too.
	 */
	private void updateAll() {
		final int ptUnmapped = updateProductTypesCounts();
		final int bUnmapped = updateBrandMappingsCounts();
		btnCreateNewBrandsAndProductTypes.setEnabled(ptUnmapped == 0 && bUnmapped == 0);
		updateCigarCounts();
	}

	private void performImportToMainDatabase() {

		// Optionally refreshes quantities on hand from another file before the import proceeds.
		updateQuantity();

		// user for import
		HBUser userForImport = null;

		if (userForImport != null) {
			Inventory inventory = new Inventory(userForImport.getId(), "DialogInventoryExternalSourceImport.performImportToMainDatabase()");
			inventory.updateOrInsert(db);
			int count = 0;
			for (Entry<String, ExternalCigar> e : id.getCigarMappings().entrySet()) {
				LOGGER.info("Importing " + (count++) + "" + "/" + id.getCigarMappings().entrySet().size());
				ExternalCigar exCigar = e.getValue();
				HBItem c = exCigar.getSystemCigar();
				if (null != c && !c.getName().equals(DialogMapCigars.REMOVE_FROM_INVENTORY)) {
				}
			}
			db.executeUpdateOrDelete("update cigar set doinventory = 1 where active = 1");
			JOptionPane.showMessageDialog(this, "Import Complete!");
		} else {
			JOptionPane.showMessageDialog(this, "Must set the user first.");
		}
	}

	/**
	 * Optionally reads quantities on hand again from a second file and writes them onto the
	 * matching ExternalCigar objects, matched by their external unique ID. The first two lines are
	 * shown so the user can choose the ID column and the quantity column by 0-based index into a
	 * split line. Unlike the mapping fields, these numbers are not shifted by
	 * manuallyAddedColumns.
	 */
	private void updateQuantity() {
		int fb = JOptionPane.showConfirmDialog(this, "Do you want to update the quantity on hand with a new import file?", "Update?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION) {
			File f = getCustomerFile();
			if (f != null) {
				// read the first two rows to determine what to ask and what to apply
				ArrayList<String> rows = Utils.loadFileToArray(f);
				// Fewer than two lines leaves nothing to show or update. The first line is treated
				// as a header here, whatever the check box says.
				if (rows.size() >= 2) {
					String firstRow = rows.get(0);
					String secondRow = rows.get(1);
					if (firstRow != null && secondRow != null) {
						String[] firstRowArray = firstRow.split(SPLIT_CHARACTER);
						String[] secondRowArray = secondRow.split(SPLIT_CHARACTER);
						// For a first line "ID;Name;Qty" the split gives 3 fields and columnCount
						// is 2, so the prompt lists columns 0 and 1, while the range checks below
						// accept 0 to 2.
						int columnCount = firstRowArray.length - 1;
						// build out column info
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < columnCount; i++) {
							sb.append("Column ");
							sb.append(i);
							sb.append(" -> ");
							sb.append(firstRowArray[i]);
							sb.append(" = ");
							sb.append(secondRowArray[i]);
							sb.append("<br>");
						}

						try {
							int colID = -1;
							int colQuantity = -1;

							// what column is the ID?
							String colIDString = JOptionPane.showInputDialog("<html>Which column is the Unique ID for this item?<br><br>" + sb.toString() + "</html>");
							// Cancelling the prompt returns null, and Integer.parseInt(null)
							// throws NumberFormatException, so a cancel ends in the "valid
							// integer" message.
							colID = Integer.parseInt(colIDString);
							if (colID >= 0 && colID <= columnCount) {

								try {
									// what column is the quantity?
									String colQuantityString = JOptionPane
											.showInputDialog("<html>Which column is the Quantity On Hand for this item?<br><br>" + sb.toString() + "</html>");
									colQuantity = Integer.parseInt(colQuantityString);
									if (colQuantity >= 0 && colQuantity <= columnCount) {
										// update quantity
										rows.remove(0);
										// The header line has just been dropped, and the map from
										// any earlier run is replaced. IDs are the raw split text,
										// and a later line with the same ID overwrites the earlier
										// quantity.
										mapIDandNewQuantity = new HashMap<String, Integer>();
										for (String row : rows) {
											String[] data = row.split(SPLIT_CHARACTER);
											try {
												// Quantities may be decimal text and are cut toward
												// zero, so "12.7" becomes 12. Lines whose quantity
												// does not parse are logged and skipped.
												int qoh = (int) Double.parseDouble(data[colQuantity]);
												mapIDandNewQuantity.put(data[colID], qoh);
											} catch (NumberFormatException ex) {
												LOGGER.info("Invalid amount for QOH. ID=" + data[colID] + " -> QOH=" + data[colQuantity]);
											}
										}
										// Every cigar in the import is checked. Those whose ID has
										// no new quantity keep their old value and are reported on
										// standard error.
										for (Entry<String, ExternalCigar> e : id.getCigarMappings().entrySet()) {
											ExternalCigar exCigar = e.getValue();
											LOGGER.info(exCigar.getName() + " -> " + exCigar.getQoh());
											Integer qoh = mapIDandNewQuantity.get(exCigar.getExternalUniqueId());
											if (qoh != null) {
												exCigar.setQoh(qoh);
												// Reads the entry back from the cigar map by its ID,
												// so the log shows the quantity now stored.
												ExternalCigar exCheck = id.getCigarMappings().get(exCigar.getExternalUniqueId());
												LOGGER.info(exCheck.getName() + " -> " + exCheck.getQoh());
											} else {
												System.err.println("Could not update QOH for [" + exCigar.getExternalUniqueId() + "] " + exCigar.getName());
											}
										}
									} else {
										JOptionPane.showMessageDialog(this,
												"The column number for the Quantity on Hand must be a number between 0 and " + columnCount + ".");
									}
								} catch (NumberFormatException ex) {
									JOptionPane.showMessageDialog(this, "The column number for the Quantity on Hand must be a valid integer.");
								}
							} else {
								JOptionPane.showMessageDialog(this, "The column number for the ID must be a number between 0 and " + columnCount + ".");
							}
						} catch (NumberFormatException ex) {
							JOptionPane.showMessageDialog(this, "The column number for the ID must be a valid integer.");
						}
					}
				} else {
					JOptionPane.showMessageDialog(this, "Less than 2 rows of data in this file.");
				}
			}
		}

	}

	/**
	 * Latest ID-to-quantity table read by updateQuantity.
	 */
	HashMap<String, Integer> mapIDandNewQuantity = new HashMap<String, Integer>();

	/**
	 * Serializes id into importPath under a "mapping-" name built from the current time. An
	 * IOException is only printed.
	 */
	private void importAutoSave() {
		String filename = importPath + "/mapping-" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME.format(new DateTime().getMillis()) + ".import";
		try {
			Utils.saveSerializedObject(id, filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the user choose where to save, suggesting a "data-" name with the current time down to
	 * seconds in ./data/import, and leaves the writing to ImportData.save.
	 */
	private void importSave() {
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Import Data Files", "import", "text");
		File f = Utils.fileChooseSaveFile(this, "Save Import", "./data/import", filter,
				"data-" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_FOR_FILE_NAME.format(System.currentTimeMillis()) + ".import");
		if (f != null) {
			id.save(f);
			JOptionPane.showMessageDialog(this, "Import saved\n\n" + f.getAbsolutePath());
		}
	}

	/**
	 * Step 1: DialogMapProductTypes edits the current product-type map. The returned map replaces
	 * it, and updateAll refreshes the labels and the step 3 button.
	 */
	protected void assignProductTypes() {
		DialogMapProductTypes d = new DialogMapProductTypes(user, id.getProductTypeMappings());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		id.setProductTypeMappings(d.getMappings());
		updateAll();
	}

	/**
	 * Counts product types the same way as updateBrandMappingsCounts: null values are unmapped and
	 * mapped is size minus unmapped. The Map Product Types button is enabled whenever at least one
	 * key exists.
	 */
	private int updateProductTypesCounts() {
		int unmapped = 0;
		for (Entry<String, ProductType> e : id.getProductTypeMappings().entrySet()) {
			if (e.getValue() == null) {
				unmapped++;
			}
		}
		btnMapProductTypes.setEnabled(id.getProductTypeMappings().size() > 0);
		lblPTUnique.setText(UNIQUE + PRODUCT_TYPE + id.getProductTypeMappings().size());
		lblPTMapped.setText(MAPPED + PRODUCT_TYPE + (id.getProductTypeMappings().size() - unmapped));
		lblPTUnmapped.setText(UNMAPPED + PRODUCT_TYPE + unmapped);
		lblPTUnmapped.updateUI();
		return unmapped;
	}

	protected void initProductTypes() {
		// Starts a fresh map, so every earlier product-type choice is discarded.
		id.setProductTypeMappings(new HashMap<String, ProductType>());
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		Integer col = null;
		try {
			col = id.getColProductType();
			// Each distinct trimmed value in the product-type column becomes a key mapped to null,
			// so values that differ only in surrounding spaces share one key. With no column set,
			// the map stays empty.
			for (int i = 0; col != null && i < model.getRowCount(); i++) {
				String pt = String.valueOf(model.getValueAt(i, col)).trim();
				id.getProductTypeMappings().put(pt, null);
			}
		} catch (NumberFormatException e) {
		}
		updateProductTypesCounts();
	}

	protected void initBrands() {
		// Rebuilds the brand map the same way as initProductTypes, from the trimmed distinct
		// values of the brand column, each mapped to null. It then replaces the map with the
		// result of Utils.sortByKey, cast back to HashMap, before refreshing the brand counts.
		id.setBrandMappings(new HashMap<String, Brand>());
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		Integer col = null;
		try {
			col = id.getColBrand();
			for (int i = 0; col != null && i < model.getRowCount(); i++) {
				String b = String.valueOf(model.getValueAt(i, col)).trim();
				id.getBrandMappings().put(b, null);
			}
		} catch (NumberFormatException e) {
		}
		// sort
		HashMap<String, Brand> brandMappings = id.getBrandMappings();
		brandMappings = (HashMap<String, Brand>) Utils.sortByKey(brandMappings);
		id.setBrandMappings(brandMappings);

		updateBrandMappingsCounts();
	}

	/**
	 * Rows grouped by their original brand text, rebuilt by initCigars and passed to
	 * DialogMapBrand. When no brand column is set, the rows collect under a null key.
	 */
	private HashMap<String, LinkedList<ExternalCigar>> cigarsByBrand = new HashMap<String, LinkedList<ExternalCigar>>();

	/**
	 * Turns every table row into an ExternalCigar using the columns currently stored in id. Unset
	 * text columns stay null. Numbers that are blank or fail to parse keep their defaults (0, -1
	 * for the stick barcode, true for taxable), with a log line naming the 1-based row and the
	 * column. Each row is added both to cigarsByBrand and to the cigar map keyed by its ID.
	 */
	protected void initCigars() {
		id.setCigarMappings(new LinkedHashMap<String, ExternalCigar>());
		cigarsByBrand = new HashMap<String, LinkedList<ExternalCigar>>();
		boolean first = true;
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		for (int x = 0; x < model.getRowCount(); x++) {
			// 1-based row number used only in log messages; x itself, the model row index, is what
			// ExternalCigar stores.
			int row = x + 1;
			String uniqueId = null;
			String name = null;
			String brand = null;
			String productType = null;
			double sticksPerBox = 0d;
			double stickCost = 0d;
			double stickRetail = 0d;
			double boxCost = 0d;
			double boxRetail = 0d;
			int inventory = 0;
			long upc = -1l;
			boolean taxable = true;
			// Text values are trimmed. A cell past the end of a short line reads as the text
			// "null", because DefaultTableModel pads short rows with nulls and String.valueOf
			// turns null into "null".
			if (id.getColId() != null) {
				uniqueId = String.valueOf(model.getValueAt(x, id.getColId())).trim();
			}
			if (id.getColCigar() != null) {
				name = String.valueOf(model.getValueAt(x, id.getColCigar())).trim();
			}
			if (id.getColBrand() != null) {
				brand = String.valueOf(model.getValueAt(x, id.getColBrand())).trim();
			}
			if (id.getColProductType() != null) {
				productType = String.valueOf(model.getValueAt(x, id.getColProductType())).trim();
			}

			try {
				if (id.getColSticksPerBox() != null) {
					String s = String.valueOf(model.getValueAt(x, id.getColSticksPerBox())).trim();
					if (s != null && s.length() > 0) {
						sticksPerBox = Double.parseDouble(s);
					}
				}
			} catch (NumberFormatException ex) {
				LOGGER.info("Invalid input for 'sticks per box' in row " + row + " and column " + id.getColSticksPerBox() + " for item with name '" + name + "'");
			}

			try {
				if (id.getColStickCost() != null) {
					String s = String.valueOf(model.getValueAt(x, id.getColStickCost())).trim();
					if (s != null && s.length() > 0) {
						stickCost = Double.parseDouble(s);
					}
				}
			} catch (NumberFormatException ex) {
				LOGGER.info("Invalid input for 'cost sticks' in row " + row + " and column " + id.getColStickCost() + " for item with name '" + name + "'");
			}

			try {
				if (id.getColStickRetail() != null) {
					String s = String.valueOf(model.getValueAt(x, id.getColStickRetail())).trim();
					if (s != null && s.length() > 0) {
						stickRetail = Double.parseDouble(s);
					}
				}
			} catch (NumberFormatException ex) {
				LOGGER.info("Invalid input for 'stick retail' in row " + row + " and column " + id.getColStickRetail() + " for item with name '" + name + "'");
			}

			try {
				if (id.getColBoxCost() != null) {
					String s = String.valueOf(model.getValueAt(x, id.getColBoxCost())).trim();
					if (s != null && s.length() > 0) {
						boxCost = Double.parseDouble(s);
					}
				}
			} catch (NumberFormatException ex) {
				LOGGER.info("Invalid input for 'box cost' in row " + row + " and column " + id.getColBoxCost() + " for item with name '" + name + "'");
			}

			try {
				if (id.getColBoxRetail() != null) {
					String s = String.valueOf(model.getValueAt(x, id.getColBoxRetail())).trim();
					if (s != null && s.length() > 0) {
						boxRetail = Double.parseDouble(s);
					}
				}
			} catch (NumberFormatException ex) {
				LOGGER.info("Invalid input for 'box retail' in row " + row + " and column " + id.getColBoxRetail() + " for item with name '" + name + "'");
			}

			// Inventory must be whole-number text; "3.0" fails Integer.parseInt and leaves 0.
			try {
				if (id.getColInventory() != null) {
					String invString = String.valueOf(model.getValueAt(x, id.getColInventory())).trim();
					if (invString != null && invString.length() > 0) {
						inventory = Integer.parseInt(invString);
					}
				}
			} catch (NumberFormatException ex) {
				LOGGER.info("Invalid input for 'inventory' in row " + row + " and column " + id.getColInventory() + " for item with name '" + name + "'");
			}

			// Only the stick barcode column is parsed; the box barcode column is not read into the
			// ExternalCigar.
			try {
				if (id.getColBarcodeStick() != null) {
					String upcString = String.valueOf(model.getValueAt(x, id.getColBarcodeStick())).trim();
					if (upcString != null && upcString.length() > 0) {
						upc = Long.parseLong(upcString);
					}
				}
			} catch (NumberFormatException ex) {
				LOGGER.info("Invalid input for 'UPC' in row " + row + " and column " + id.getColBarcodeStick() + " for item with name '" + name + "'");
			}

			// Boolean.parseBoolean throws nothing and returns true only for "true" in any letter
			// case. Any other text, including an empty cell, gives false, and only an unset column
			// keeps the default true.
			try {
				if (id.getColTaxable() != null) {
					taxable = Boolean.parseBoolean(String.valueOf(model.getValueAt(x, id.getColTaxable())));
				}
			} catch (NumberFormatException ex) {
				LOGGER.info("Invalid input for 'taxable' in row " + row + " and column " + id.getColTaxable() + " for item with name '" + name + "'");
			}

			// The last argument, the system item, starts as null, so every rebuilt row counts as
			// unmapped.
			ExternalCigar exCigar = new ExternalCigar(x, uniqueId, name, brand, productType, sticksPerBox, stickCost, stickRetail, boxCost, boxRetail, inventory, upc,
					taxable, null);

			if (first) {
				first = false;
			}

			// Rows are grouped by brand text, reusing the list for a brand already seen.
			LinkedList<ExternalCigar> cigarsForBrand = cigarsByBrand.get(brand);
			if (null == cigarsForBrand) {
				cigarsForBrand = new LinkedList<ExternalCigar>();
			}

			LOGGER.info(brand + " -> " + exCigar.getName());
			cigarsForBrand.add(exCigar);
			// The row is then also keyed by its ID in the insertion-ordered cigar map. A repeated
			// ID replaces the earlier row's entry. With no ID column, all rows share the null key
			// and only the last remains.
			cigarsByBrand.put(brand, cigarsForBrand);
			// Map
			id.getCigarMappings().put(uniqueId, exCigar);
		}
		// Because every rebuilt row is unmapped, this leaves the import button disabled unless
		// there are no rows.
		updateCigarCounts();
	}

	/**
	 * Counts cigars whose system item is null and refreshes the three cigar labels. The import
	 * button is enabled only when that count is 0, which includes an empty map.
	 */
	private void updateCigarCounts() {
		int unmapped = 0;
		for (Entry<String, ExternalCigar> e : id.getCigarMappings().entrySet()) {
			if (e.getValue().getSystemCigar() == null) {
				unmapped++;
			}
		}
		lblUniqueCigars.setText(UNIQUE + CIGAR + id.getCigarMappings().size());
		lblMappedCigars.setText(MAPPED + CIGAR + (id.getCigarMappings().size() - unmapped));
		lblUnmappedCigars.setText(UNMAPPED + CIGAR + unmapped);

		btnImportInventory.setEnabled(unmapped == 0);
	}

	/**
	 * Used by the key listeners; it always rebuilds the cigar rows.
	 */
	protected void mappingValuesChanged() {
		mappingValuesChanged(true);
	}

	/**
	 * Reads every column field into id again after id.resetColumns(). A typed value t is a 1-based
	 * file column and becomes table index t + manuallyAddedColumns - 1. It is accepted when that
	 * index lies between 2 and colCount + 1, which means t from 1 to the file's column count, and
	 * the label beside the field previews the first table row's value. Out-of-range numbers store
	 * null; unparseable text stores nothing after the reset.
	 */
	protected void mappingValuesChanged(boolean initCigars) {
		lblID.setText("");
		lblBrand.setText("");
		lblCigar.setText("");
		lblProductType.setText("");
		lblSticksPerBox.setText("");
		lblStickCost.setText("");
		lblStickRetail.setText("");
		lblBoxCost.setText("");
		lblBoxRetail.setText("");
		lblInventory.setText("");
		lblBarcodeStick.setText("");
		lblBarcodeBox.setText("");
		lblTaxable.setText("");
		id.resetColumns();
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		// Number of file columns, without the two added ones.
		int colCount = model.getColumnCount() - manuallyAddedColumns;
		// id column
		try {
			// Example with 8 file columns: typing 3 gives x = 3 + 2 - 1 = 4, the table column
			// headed "[3]", which is accepted because 1 < 4 ≤ 9. Typing 0 gives 1 and typing 9
			// gives 10, and both are rejected.
			int x = Integer.parseInt(txtID.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColId(x);
				// Shows the first table row's value in the chosen column, so the user can check
				// the choice.
				lblID.setText(String.valueOf(model.getValueAt(0, id.getColId())));
			} else {
				id.setColId(null);
				lblID.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblID.setText("Must select a column between 1 & " + colCount);
		}
		// brand column
		try {
			int x = Integer.parseInt(txtBrand.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColBrand(x);
				lblBrand.setText(String.valueOf(model.getValueAt(0, id.getColBrand())));
			} else {
				id.setColBrand(null);
				lblBrand.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblBrand.setText("Must select a column between 1 & " + colCount);
		}
		// cigar name column
		try {
			int x = Integer.parseInt(txtCigar.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColCigar(x);
				lblCigar.setText(String.valueOf(model.getValueAt(0, id.getColCigar())));
			} else {
				id.setColCigar(null);
				lblCigar.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblCigar.setText("Must select a column between 1 & " + colCount);
		}
		// product type column
		try {
			int x = Integer.parseInt(txtProductType.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColProductType(x);
				lblProductType.setText(String.valueOf(model.getValueAt(0, id.getColProductType())));
			} else {
				id.setColProductType(null);
				lblProductType.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblProductType.setText("Must select a column between 1 & " + colCount);
		}
		// sticks per box column
		try {
			int x = Integer.parseInt(txtSticksPerBox.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColSticksPerBox(x);
				lblSticksPerBox.setText(String.valueOf(model.getValueAt(0, id.getColSticksPerBox())));
			} else {
				id.setColSticksPerBox(null);
				lblSticksPerBox.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblSticksPerBox.setText("Must select a column between 1 & " + colCount);
		}
		// stick cost column
		try {
			int x = Integer.parseInt(txtStickCost.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColStickCost(x);
				lblStickCost.setText(String.valueOf(model.getValueAt(0, id.getColStickCost())));
			} else {
				id.setColStickCost(null);
				lblStickCost.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblStickCost.setText("Must select a column between 1 & " + colCount);
		}
		// stick retail column
		try {
			int x = Integer.parseInt(txtStickRetail.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColStickRetail(x);
				lblStickRetail.setText(String.valueOf(model.getValueAt(0, id.getColStickRetail())));
			} else {
				id.setColStickRetail(null);
				lblStickRetail.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblStickRetail.setText("Must select a column between 1 & " + colCount);
		}

		// box cost column
		try {
			int x = Integer.parseInt(txtBoxCost.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColBoxCost(x);
				lblBoxCost.setText(String.valueOf(model.getValueAt(0, id.getColBoxCost())));
			} else {
				id.setColBoxCost(null);
				lblBoxCost.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblBoxCost.setText("Must select a column between 1 & " + colCount);
		}
		// box retail column
		try {
			int x = Integer.parseInt(txtBoxRetail.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColBoxRetail(x);
				lblBoxRetail.setText(String.valueOf(model.getValueAt(0, id.getColBoxRetail())));
			} else {
				id.setColBoxRetail(null);
				lblBoxRetail.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblBoxRetail.setText("Must select a column between 1 & " + colCount);
		}
		// inventory column
		try {
			int x = Integer.parseInt(txtInventory.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColInventory(x);
				lblInventory.setText(String.valueOf(model.getValueAt(0, id.getColInventory())));
			} else {
				id.setColInventory(null);
				lblInventory.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblInventory.setText("Must select a column between 1 & " + colCount);
		}
		// barcode stick column
		try {
			int x = Integer.parseInt(txtBarcodeStick.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColBarcodeStick(x);
				lblBarcodeStick.setText(String.valueOf(model.getValueAt(0, id.getColBarcodeStick())));
			} else {
				id.setColBarcodeStick(null);
				lblBarcodeStick.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblBarcodeStick.setText("Must select a column between 1 & " + colCount);
		}
		// barcode box column
		try {
			int x = Integer.parseInt(txtBarcodeBox.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColBarcodeBox(x);
				lblBarcodeBox.setText(String.valueOf(model.getValueAt(0, id.getColBarcodeBox())));
			} else {
				id.setColBarcodeBox(null);
				lblBarcodeBox.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblBarcodeBox.setText("Must select a column between 1 & " + colCount);
		}
		// taxable column
		try {
			int x = Integer.parseInt(txtTaxable.getText());
			x = x + manuallyAddedColumns - 1;
			if (x <= colCount + 1 && x > 1) {
				id.setColTaxable(x);
				lblTaxable.setText(String.valueOf(model.getValueAt(0, id.getColTaxable())));
			} else {
				id.setColTaxable(null);
				lblTaxable.setText("Must select a column between 1 & " + colCount);
			}
		} catch (NumberFormatException ex) {
			lblTaxable.setText("Must select a column between 1 & " + colCount);
		}

		// init cigars
		if (initCigars) {
			// Callers pass false when the existing cigar map must survive, as importLoad does
			// through loadFile.
			initCigars();
		}
	}

	/**
	 * Reloads the file with the new header choice, remaps all columns and rebuilds the brand and
	 * product-type lists. The header line moves into or out of the data rows, so all three maps
	 * are rebuilt and earlier mappings are lost.
	 */
	protected void checkBoxFirstRowIsHeaderClicked() {
		loadFile(id.getFile(), chbxFirstRowIsHeader.isSelected(), true);
		mappingValuesChanged();
		initBrands();
		initProductTypes();
	}

	/**
	 * Hides the dialog, first asking for confirmation when entriesAvailable is set.
	 */
	@Override
	protected void close() {
		if (entriesAvailable) {
			final int fb = JOptionPane.showConfirmDialog(this, "<html>You have entries that are complete, but not imported.<br><br>Are you sure you want to close?</html>",
					"Are you sure you want to close?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				setVisible(false);
			}
		} else {
			setVisible(false);
		}
	}

	/**
	 * Shows irsIncomplete in the inventory viewer dialog titled "Incomplete".
	 */
	protected void viewIncompleteEntries() {
		DialogInventoryManagementViewIncompleteEntries d = new DialogInventoryManagementViewIncompleteEntries(user, "Incomplete", irsIncomplete);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Reads the data file into a new non-editable table and then remaps the columns from the text
	 * fields. When the stored file no longer exists, the user is asked to find it, and the chosen
	 * file is kept in id. Every line is split on SPLIT_CHARACTER, and the first line alone decides
	 * how many columns the table has.
	 */
	private void loadFile(File f, boolean firstRowIsHeader, boolean initCigars) {
		// On a missing file the user is told and asked for a replacement; cancelling leaves f
		// null, which the check below treats as nothing to load.
		if (!f.exists()) {
			JOptionPane.showMessageDialog(this, "Could not find the customer data file.\n\n" + f.getAbsolutePath() + "\n\nPlease locate this file.");
			f = getCustomerFile();
		}
		if (f != null && f.exists()) {
			id.setFile(f);

			ArrayList<String> rows = Utils.loadFileToArray(f);
			String[] columns = null;

			// String.split drops trailing empty fields, so a first line "a;b;;" counts as two
			// columns.
			String firstRow = rows.get(0);
			if (firstRow != null) {
				String[] firstRowArray = firstRow.split(SPLIT_CHARACTER);
				int columnCount = firstRowArray.length;

				// build columnNames
				columns = new String[columnCount + manuallyAddedColumns];
				// Example: a first line "Id;Brand;Name" gives the headers "Row #", "Mapped Item",
				// "[1] Id", "[2] Brand" and "[3] Name". When the first line is data, the headers
				// are "[1] Column 1" and so on.
				columns[0] = "Row #";
				columns[1] = "Mapped Item";
				for (int i = 0; i < columnCount; i++) {
					if (firstRowIsHeader) {
						columns[i + manuallyAddedColumns] = "[" + (i + 1) + "] " + firstRowArray[i];
					} else {
						columns[i + manuallyAddedColumns] = "[" + (i + 1) + "] Column " + (i + 1);
					}
				}

				// A new table and model replace the old ones, so earlier references to the table
				// or its model no longer match what is shown.
				table = new JTable();
				// Cells cannot be edited in the table; the code still writes the Mapped Item
				// column through setValueAt.
				DefaultTableModel model = new DefaultTableModel(columns, 0) {
					private static final long serialVersionUID = 5193820333834533656L;

					@Override
					public boolean isCellEditable(int row, int column) {
						// Make table non-editable
						return false;
					}
				};
				table.setModel(model);
				scrollPane.setViewportView(table);
				table.updateUI();
				// The header line is removed from the data only after it has been used for the
				// column names.
				if (firstRowIsHeader) {
					rows.remove(0);
				}
				// Row numbers start at 1 and match the row numbers in the duplicate messages of
				// updateColId.
				int rowNum = 1;
				for (String row : rows) {
					String[] data = row.split(SPLIT_CHARACTER);
					Vector<Object> v = new Vector<Object>();
					v.addElement(rowNum++);
					// Blank Mapped Item cell, filled later by updateTableWithMappedCigars.
					v.addElement("");
					for (int c = 0; c < data.length; c++) {
						v.addElement(data[c]);
					}

					model.addRow(v);
				}
				// The header check box becomes usable once a table exists.
				chbxFirstRowIsHeader.setEnabled(true);
			}

			boolean applyDefaults = false;
			if (applyDefaults) {
				// apply customer import defaults
				setSmokingDogDefaults();
			}
			// Remaps the columns from the text fields against the new table; initCigars decides
			// whether the cigar map is rebuilt.
			mappingValuesChanged(initCigars);
			if (applyDefaults) {
				initProductTypes();
				initBrands();
			}
		}
	}

	private void setSmokingDogDefaults() {
		txtID.setText("2");
		txtBrand.setText("5");
		txtCigar.setText("6");
		txtProductType.setText("7");
		txtSticksPerBox.setText("9");
		txtStickCost.setText("8");
		txtInventory.setText("10");
		txtBarcodeStick.setText("3");
		txtBarcodeBox.setText("4");
		btnMapProductTypes.setEnabled(true);
		btnMapBrands.setEnabled(true);
	}

	/**
	 * Picks a customer data file. With no import yet, it creates ImportData, loads the file and
	 * builds all cigar rows. With an import already present, it asks first and only swaps the
	 * stored file, leaving the table and maps as they are until the next load.
	 */
	protected void findFile() {
		// proceed starts as OK, so a first load needs no question. With id set it becomes a value
		// other than OK, and only a Yes on the confirmation lets it through, because YES_OPTION
		// equals OK_OPTION.
		int proceed = JOptionPane.OK_OPTION;
		if (id != null) {
			proceed = JOptionPane.OK_OPTION + 1;
			int idCol = -1;
			try {
				idCol = Integer.parseInt(txtID.getText());
				// The confirmation is shown only when the ID field holds a whole number of at
				// least 0; otherwise a message explains why nothing happens.
				if (idCol > -1) {
					proceed = JOptionPane.showConfirmDialog(this, "You currently have an inventory file loaded. Do you want to update it with a newer file?");
				} else {
					JOptionPane.showMessageDialog(this, "ID column must be provided.");
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "ID column must be provided and be a valid number.");
			}
		}

		if (proceed == JOptionPane.OK_OPTION) {
			File f = getCustomerFile();
			if (null != f) {
				lblFile.setText("File: " + f.getAbsolutePath());
				if (id == null) {
					id = new ImportData();
					id.setFile(f);
					updateAll();
					// loadFile receives id.getFile(), set just above. A second
					// mappingValuesChanged follows, now against the filled table.
					loadFile(id.getFile(), chbxFirstRowIsHeader.isSelected(), true);
					mappingValuesChanged();
					btnViewIncompleteEntries.setEnabled(irsIncomplete.size() > 0);

					btnCreateNewBrandsAndProductTypes.setEnabled(false);
				} else {
					id.setFile(f);
				}
			}
		}

	}

	/**
	 * Opens a chooser in ./data that lists .csv files; the contents are still split on
	 * SPLIT_CHARACTER, not on commas.
	 */
	private File getCustomerFile() {
		String folderString = "./data";
		LinkedHashMap<String, String> fileExtMap = new LinkedHashMap<String, String>();
		fileExtMap.put("Inventory Files", "csv");
		return Utils.fileChooseSelectFile(this, "Locate Inventory File", folderString, fileExtMap);
	}

	/**
	 * Remaps the columns, rebuilding all cigar rows, then checks the chosen ID column for repeated
	 * values. Each value is trimmed and remembered with its 1-based row, and a repeat adds a line
	 * naming the value, the row it was last seen in and the current row. For example, "A12" in
	 * rows 3, 7 and 9 gives "A12 - Rows 3 & 7" and "A12 - Rows 7 & 9".
	 */
	protected void updateColId() {
		mappingValuesChanged(true);
		if (id.getColId() != null) {
			String error = "";
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			HashMap<String, Integer> hash = new HashMap<String, Integer>();
			for (int i = 0; i < model.getRowCount(); i++) {
				String s = String.valueOf(model.getValueAt(i, id.getColId())).trim();
				if (hash.containsKey(s)) {
					error += s + " - Rows " + hash.get(s) + " & " + (i + 1) + "\n";
				}
				hash.put(s, i + 1);
			}
			LOGGER.info("ROWS IN FILE = " + model.getRowCount());
			LOGGER.info("unique ids = " + hash.size());
			// A distinct count below the row count means some value repeats, and in the cigar map
			// later rows with that ID would replace earlier ones.
			if (hash.size() != model.getRowCount()) {
				JOptionPane.showMessageDialog(this, "This column will not work as a unique id. There are duplicates\n\n" + error);
			}
		}
	}
}
