package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterBox;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterMediumWithMetaData;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterStick;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBand;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.item.CigarBody;
import com.solvitor.smoke.pos.data.item.CigarColor;
import com.solvitor.smoke.pos.data.item.CigarShape;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.item.DesiredDetails;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemAverageCost;
import com.solvitor.smoke.pos.data.item.HBItemInventoryNumbers;
import com.solvitor.smoke.pos.data.item.HBItemSkuForDesired;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcode;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.ItemSkuPackagingType;
import com.solvitor.smoke.pos.data.item.PricingItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SpecialTax;
import com.solvitor.smoke.pos.data.item.WooCommerceItemInformation;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryHistory;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogItemSkuInventory;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogReceiptBandEditor;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.PanelTag;
import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

/**
 * The dialog passes itself as the callback target to its HB tables and text fields, so table
 * selections and double clicks arrive in the doSomethingWhen methods and validated text-field
 * changes arrive in valueUpdated.
 */
public class DialogItemDetails
		extends SMoKEDialogWithEscape
		implements CallbackHBTable,CallbackHBTextField{

	/**
	 * Holds the Basic view barcodes of the master sku; syncMasterItemSku rebuilds the sku's
	 * barcode map from these rows, and barcodeAdd and generateNewBarcode read them as barcodes to
	 * exclude.
	 */
	private HBTable tableBasicMasterSkuBarcodes;
	/**
	 * Holds the Basic view barcodes of the transaction sku; syncTransactionItemSku reads its rows
	 * back into that sku, and the barcode dialogs treat its rows as barcodes already in use.
	 */
	private HBTable tableBasicTransactionSkuBarcodes;
	private static final long serialVersionUID = 621534237585316887L;
	/**
	 * Each callback id is the hashCode of its own name string, so its value is fixed by the
	 * String.hashCode definition. ITEM_NAME is registered on the full-name field, but valueUpdated
	 * has no branch for it, so name edits reach the item only through updateItem.
	 */
	private static final int ITEM_NAME = "ITEM_NAME".hashCode();
	
	/**
	 * The three master-sku ids are registered in setupListeners on the Basic master fields;
	 * valueUpdated sends any of them to syncMasterItemSku.
	 */
	private static final int BASIC_MASTER_SKU_ITEMS_PER_SKU = "BASIC_MASTER_SKU_ITEMS_PER_SKU".hashCode();
	private static final int BASIC_MASTER_SKU_COST = "BASIC_MASTER_SKU_COST".hashCode();
	private static final int BASIC_MASTER_SKU_RETAIL = "BASIC_MASTER_SKU_RETAIL".hashCode();
	
	/**
	 * The transaction-sku ids work the same way for the Basic transaction fields and lead to
	 * syncTransactionItemSku.
	 */
	private static final int BASIC_TRANSACTION_SKU_ITEMS_PER_SKU = "BASIC_TRANSACTION_SKU_ITEMS_PER_SKU".hashCode();
	private static final int BASIC_TRANSACTION_SKU_COST = "BASIC_TRANSACTION_SKU_COST".hashCode();
	private static final int BASIC_TRANSACTION_SKU_RETAIL = "BASIC_TRANSACTION_SKU_RETAIL".hashCode();

	/**
	 * The three view names also appear as string literals in setupGUI, itemSkuLoad, getSaveNote,
	 * the print methods, viewOnlineStoreDetails and the closeThisWindow calls, and they are
	 * compared with the user preference value, so changing a text means changing all of those
	 * places.
	 */
	public static final String ITEMSKU_VIEW_BASIC = "Basic";
	public static final String ITEMSKU_VIEW_ADVANCED = "Advanced";
	public static final String ITEMSKU_VIEW_NONE = "Cost & Retail Provided at Time of Transaction";
	
	/**
	 * Set by setupGUI and not changed while this dialog lives; a different view is shown only by
	 * opening a new dialog. It decides whether itemSkuLoad fills the two Basic panels or the
	 * Advanced table, and where the print methods take their sku from.
	 */
	private String itemSkuCurrentView = ITEMSKU_VIEW_BASIC;
	/**
	 * One text shared by the two yellow labels under the Basic retail fields; the labels stay
	 * visible even when the sku's retail can be edited.
	 */
	private String autoAdjustString = "Auto Adjust Retail. Switch to "+ITEMSKU_VIEW_ADVANCED+" View to turn off.";
	private HBLabel labellblAutoAdjustMS = new HBLabel(autoAdjustString);
	private HBLabel lblAutoAdjustTS = new HBLabel(autoAdjustString);
	
	/**
	 * Unique keys given to the two Basic barcode tables in buildTables.
	 * doSomethingWhenTableIsSelected compares against the literals 1 and 2, so these values must
	 * stay in step with it.
	 */
	private static final int BARCODES_MASTER_SKU = 1;
	private static final int BARCODES_TRANSACTION_SKU = 2;
	
	/**
	 * When true, close treats the item as already written to the database and deletes it if the
	 * user declines to save.
	 */
	private boolean newItemCreated = false;

	/**
	 * Filled by saveItem from SMoKEMetaData.updateBrand after a successful save and read by
	 * callers through newBrandActivated().
	 */
	private boolean newBrandActivated = false;
	
	/**
	 * Assigned in the constructor before buildGUI runs, so buildGUI can use it to hide the
	 * create-like-this button. When false, saveItem validates the form into the item and disposes
	 * the dialog without writing to the database.
	 */
	private boolean saveToDatabase = true;	
	private HBLabel lblErrorMasterSku = new HBLabel("");
	private HBLabel lblErrorTransactionSku = new HBLabel("");
	/**
	 * One database handle taken when the dialog is constructed and used for every load and write
	 * made here.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Null until setupGUI loads it. close and loadItemSkuImmediately set it back to null when
	 * changes are discarded, and createItemLikeThisItem swaps in the copy, so getLastSavedItem
	 * returns whatever is held at that moment.
	 */
	private HBItem item = null;

	/**
	 * When set, the constructor forces the Advanced view and opens this sku's editor once the
	 * dialog is shown.
	 */
	private ItemSku itemSkuToLoad = null;
	private HBPanel contentPane;
	
	private HBPanel panelProductTypeDetails = new HBPanel("Item Meta Data", true, true);
	
	/**
	 * Cigar measurements; updateItem validates them into the item only when the product type is a
	 * cigar type and stores null otherwise.
	 */
	private HBTextField txtLength = new HBTextField("Length", 0.00, 1000.00, false, false, true);
	private HBTextField txtRingGauge = new HBTextField("Ring Gauge", 0, 200, false, false, true);
	private HBButton btnChangeBrand = new HBButton("Change", 2);
	private HBButton btnSetupGUIButton = new HBButton("Setup GUI Button");
	
	/**
	 * Panel for the search-term list and its add and remove buttons; enableAndShowFormData shows
	 * it only to developers on negative-id items.
	 */
	private HBPanel pSearchTags = new HBPanel("Search Tags", true, true);
	
	private HBCheckBox cbActive;
	private JComboBox<CigarColor> cboColor;
	private JComboBox<CigarStrength> cboStrength;
	private JComboBox<CigarBody> cboBody;
	private JComboBox<CigarShape> cboShape;
	private HBTextField txtName;
	/**
	 * Hidden by setupGUI when the item already uses the transaction-time view.
	 */
	private HBButton btnConvertToShowCostAndRetailAtTimeOfTransaction = new HBButton("Convert Item to Provide<br>Cost & Retail<br>At Time of Transaction");
	private PanelTag panelTag2;
	private HBButton btnDeleteItem = new HBButton("Delete<br>Item");
	private HBTable tableCountry;
	private HBTable tableWrapper;
	private HBTable tableFiller;
	private HBTable tableBinder;
	private HBTable tableCompanies;
	
	private HBPanel panelAverageCost = new HBPanel("Average Cost", true, true);	
	
	private HBButton btnCompanyRemove = new HBButton("-");
	private HBLabel lblAverageCostLabel = new HBLabel(true, "<center>Calculated<br>Average Cost");
	/**
	 * Placeholder text; updateAverageCost replaces it with the computed average cost, or UNKNOWN
	 * when there is no item.
	 */
	private HBLabel lblAverageCost = new HBLabel("$0,000.00");	
	private HBButton btnViewAverageCostCalculation = new HBButton("View Average Cost Calculation");
	/**
	 * Added to its panel before the average-cost labels, so Swing paints it on top of them.
	 * viewAverageCost hides it once the permission check passes, which shows the labels
	 * underneath.
	 */
	private HBButton btnViewAverageCost = new HBButton("View<br>Average<br>Cost");
	
	private JTextPane txtNotes = new JTextPane();
	private HBComboBox<ProductType> cboProductTypeO;
	private HBCheckBox cbReprintLabels;
	private HBButton btnCancel;
	
	/**
	 * Working copy of the item's search terms: loadItemDetails fills it, the add and remove
	 * buttons edit it, and updateItem copies it back and checks its total length.
	 */
	private DefaultListModel<String> searchTermsModel = new DefaultListModel<String>();
	private JList<String> listSearchTerms = new JList<String>(searchTermsModel);
	
	private HBButton btnSave = new HBButton("Save");
	private HBButton btnAddSearchTerm = new HBButton("+");
	private HBButton btnViewTransactions = new HBButton("View Transactions<br>& QOH/PO History");
	
	private HBLabel lblQuantityOnHand = new HBLabel(true, "<center>Quantity On Hand");
	/**
	 * Shows item.getQOH(); written by loadItemDetails and updateQOH and hidden while inventory is
	 * not tracked.
	 */
	private HBLabel lblQOH = new HBLabel("00000");
	private HBLabel lblInventoryOnOrder = new HBLabel(true, "Ordered = 0");
	private HBLabel lblInventoryOnBackorder = new HBLabel(true, "Backordered = 0");
	private HBButton btnRemoveSearchTerm = new HBButton("-");
	private HBButton btnCreateItemLikeThisItem = new HBButton("Create New Item<br>Like This Item");

	private HBPanel pItemSkus = new HBPanel("Item Skus", true, true);
	private JTextField txtReceiptName;
	private HBButton btnsetItemreorderAlert = new HBButton("Set Item<br>Reorder Alert");
	private HBButton btnSetDesired = new HBButton("Set Desired<br>Display & Backstock");
	private HBLabel lblReceiptName = new HBLabel("");
	private JTextField txtCompanySku = new JTextField();
	private HBButton btnUpdateReceiptName = new HBButton("Update Short Name", 1);
	private JTextField txtBrand;
	private HBButton btnAdjustQOH;
	private HBPanel panelInventory = new HBPanel("Inventory & Transaction/Purchasing Details", true,true);

	private HBButton btnAddCountry;

	private HBButton btnRemoveCountry;

	private JScrollPane spCompanies = new JScrollPane();

	private JScrollPane spBinder = new JScrollPane();
	private JScrollPane spFiller = new JScrollPane();
	private JScrollPane spWrapper = new JScrollPane();
	private JScrollPane spItemSkus = new JScrollPane();
	private JScrollPane spBasicTransactionSkuBarcodes = new JScrollPane();
	private JScrollPane spBasicMasterSkuBarcodes = new JScrollPane();
	
	private JScrollPane spCountry = new JScrollPane();
	private HBLabel lblreceiptname;
	private HBLabel lblBrandLine = new HBLabel(true, true, "Brand<br>Line");
	private JComboBox<BrandLine> cboBrandLine = new JComboBox<BrandLine>();
	/**
	 * Placeholder that updateBrandLines always puts at index 0 of the brand-line combo to mean no
	 * line; updateItem stores a null brand line whenever index 0 is selected.
	 */
	private BrandLine negativeOneBraneLine = new BrandLine(null, "Not Currently Set.", null, null, null);
	private HBButton btnBrandLine;
	private HBButton btnRemoveBinder;
	private HBButton btnAddBinder;
	private HBButton btnAddFiller;
	private HBButton btnRemoveFiller;
	private HBButton btnAddWrapper;
	private HBButton btnRemoveWrapper;
	
	/**
	 * Set by sku edits, barcode changes and reference-cost updates, and cleared only by a
	 * successful saveItem. close and checkSaveNeeded read it to decide whether to prompt.
	 */
	private boolean saveNeeded = false;
	private HBTable tableItemSkus;
	
	/**
	 * The four label buttons are enabled or disabled by doSomethingWhenTableIsSelected according
	 * to whether exactly one Advanced sku row is selected.
	 */
	private HBButton btnPrintLabelsWithBarcodesSmall = new HBButton(" Print<br>Small Labels<br>with Barcodes");
	private HBButton btnPrintLabelsWithPricingSmall = new HBButton(" Print<br>Small Labels<br>with Pricing");
	private HBButton btnPrintLabelsMediumWithDetails = new HBButton(" Print<br>Medium Labels<br>With Metadata");
	
	private HBButton btnPrintLabelsMediumVersion2 = new HBButton("Print<br>Medium<br>Labels");
	
	private HBButton btnPrintReceiptBand = new HBButton("Print Receipt Band");
	private HBButton btnItemSkuAdd = new HBButton("+");
	private HBButton btnItemSkuEdit = new HBButton("*");
	private HBButton btnItemSkuRemove = new HBButton("-");
	private HBCheckBox chckbxShowActiveOnly;
	private HBButton btnAddItemNotes = new HBButton("Add Item Notes");

	/**
	 * Its listener, doInventorySelected, switches the QOH display and the inventory buttons.
	 */
	private HBCheckBox cbDoInventory = new HBCheckBox("Do Inventory on Item", true);
	
	private HBCheckBox chckbxInventoryIsComplete = new HBCheckBox("Inventory is Complete", true);
	
	private HBCheckBox cbIsSellable = new HBCheckBox("Is Sellable", true);
	
	private HBCheckBox cbIsRecommendable = new HBCheckBox("Is Recommendable", true);
	
	private HBCheckBox cbDoAnalytics = new HBCheckBox("Do Analytics", true);
	
	private HBPanel panelMinimumPurchasingAge = new HBPanel("Minimum Purchasing Age", true, true);

	/**
	 * The [XX] placeholder is replaced with the product type's default by updateProductTypeLabels.
	 */
	private HBRadioButton rdMinAgeUseProductType = new HBRadioButton("Use Product Type default [XX]");
	
	private HBRadioButton rdMinAgeSetItemSpecific = new HBRadioButton("Set minimum age specific to this item");
	private JTextField txtMinAgeItemSpecific;
	private HBPanel panelEligibleForRewards = new HBPanel("Eligible For Rewards", true, true);
	private HBRadioButton rdEligibleForRewardsUseProductTypeDefault = new HBRadioButton("Use Product Type default [XX]");
	private HBRadioButton rdEligibleForRewardsSpecificToThisItem = new HBRadioButton("Set specific to this item");
	/**
	 * Items are added in the order NO then YES, so index 0 means false and index 1 means true,
	 * which matches the BooleanUtils int conversions used in loadItemDetails,
	 * eligibleForRewardsAdjust and updateItem.
	 */
	private JComboBox<String> cboEligibleForRewards = new JComboBox<String>();
	private HBCheckBox cbOnReceivingPOPrintIndividualItemLabels = new HBCheckBox("Print Transaction Item Sku Barcode Labels", true);
	private HBCheckBox cbOnReceivingPOPrintItemSkuLabels = new HBCheckBox("Print Master Item Sku Label", true);
	private HBButton btnItemSkuToggleView = new HBButton("Switch View");
	/**
	 * basicMasterSkuActiveAdjusted enables or disables this panel to match the master sku's active
	 * flag.
	 */
	private HBPanel pItemSkuBasicMasterItemSkuDetails = new HBPanel(0);
	private HBPanel pItemSkuBasicTransactionItemSkuDetails = new HBPanel(0);
	
	/**
	 * Convenience overload with no sku to load and the view left to setupGUI.
	 */
	public DialogItemDetails(HBUser user, boolean saveToDatabase, Integer itemId, boolean newItemCreated) throws ExceptionUser{
		this(user, saveToDatabase, itemId, null, newItemCreated, null);
	}
	
	/**
	 * Convenience overload for an existing item, with no sku to load and newItemCreated false.
	 */
	public DialogItemDetails(HBUser user, boolean saveToDatabase, Integer itemId) throws ExceptionUser{
		this(user, saveToDatabase, itemId, null, false, null);
	}
		
	/**
	 * Convenience overload that opens the given sku's editor once the dialog is shown.
	 */
	public DialogItemDetails(HBUser user, boolean saveToDatabase, Integer itemId, ItemSku itemSkuToLoad) throws ExceptionUser{
		this(user, saveToDatabase, itemId, itemSkuToLoad, false, null);
	}
	/**
	 * Help-menu entry that does the same as the Switch View button; setupGUI sets its text and
	 * hides it in the transaction-time view. Like every field initializer, it runs before the
	 * constructor body even though it is declared between constructors.
	 */
	private JMenuItem miItemSkuSwapView = new JMenuItem();

	/**
	 * The steps run in a fixed order. buildGUI must run before the table-dependent steps,
	 * buildTables must run before setupGUI because enableAndShowFormData and loadItemDetails use
	 * the tables, and setupListeners comes last so that filling the controls during loading does
	 * not trigger product-type or packaging handlers.
	 */
	public DialogItemDetails(HBUser user, boolean saveToDatabase, Integer itemId, ItemSku itemSkuToLoad, boolean newItemCreated, String itemSkuViewToLoad) throws ExceptionUser {		
		super(user);
		// The menu item is registered with the base dialog's help menu, so both it and
		// btnItemSkuToggleView lead to toggleItemSkuView.
		miItemSkuSwapView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				toggleItemSkuView();				
			}
		});
		super.addMenuItemToHelp(miItemSkuSwapView);
		this.saveToDatabase = saveToDatabase;
		this.newItemCreated = newItemCreated;
		this.itemSkuToLoad = itemSkuToLoad;
		// Advanced view is forced because loadItemSkuImmediately finds the sku's row in
		// tableItemSkus, which itemSkuLoad fills only in that view. The editor is opened on
		// componentShown because the dialog has to be visible first.
		if(this.itemSkuToLoad != null) {
			//set item sku view to advanced
			itemSkuViewToLoad = ITEMSKU_VIEW_ADVANCED;
			//load the given item sku once the dialog is shown
			this.addComponentListener(new ComponentAdapter(){
				@Override
				public void componentShown(ComponentEvent e){
					loadItemSkuImmediately();
				}
			});
		}
		// Without a user no preferences or accesses are registered, and only the bare layout is
		// built; tables, item and listeners stay unset.
		if(user != null){
			//add preferences and accesses to the dialog
			addPreferencesAndAccesses();
		}

		buildGUI();
		
		if(user != null){
			buildTables();
			// itemSkuViewToLoad may be null, one of the three view names, or Advanced forced
			// above; setupGUI falls back to the user preference when it is null.
			setupGUI(itemId, itemSkuViewToLoad);
			setupListeners();
		}
		Utils.setDefaultCursor(this);
	}
	
	/**
	 * Each table gets this dialog as its callback target. The four country tables share one
	 * Country metadata index, so selections in them match no branch of
	 * doSomethingWhenTableIsSelected.
	 */
	private void buildTables() {
		tableCountry = new HBTable(Country.getMetaData(user, this, Country.MDI_BASIC));
		spCountry.setViewportView(tableCountry);
		
		tableWrapper = new HBTable(Country.getMetaData(user, this, Country.MDI_BASIC));
		spWrapper.setViewportView(tableWrapper);
		
		tableBinder = new HBTable(Country.getMetaData(user, this, Country.MDI_BASIC));
		spBinder.setViewportView(tableBinder);
		
		tableFiller = new HBTable(Country.getMetaData(user, this, Country.MDI_BASIC));
		spFiller.setViewportView(tableFiller);
		
		// Both barcode tables use the same ItemSkuBarcode metadata, so each gets a unique key from
		// BARCODES_TRANSACTION_SKU or BARCODES_MASTER_SKU for the selection callback to tell them
		// apart.
		tableBasicTransactionSkuBarcodes = new HBTable(ItemSkuBarcode.getMetaData(this.user, this, ItemSkuBarcode.MDI_BASIC));
		tableBasicTransactionSkuBarcodes.setUniqueKeyForTable(BARCODES_TRANSACTION_SKU);
		spBasicTransactionSkuBarcodes.setViewportView(tableBasicTransactionSkuBarcodes);
		
		tableBasicMasterSkuBarcodes = new HBTable(ItemSkuBarcode.getMetaData(this.user, this, ItemSkuBarcode.MDI_BASIC));
		tableBasicMasterSkuBarcodes.setUniqueKeyForTable(BARCODES_MASTER_SKU);
		spBasicMasterSkuBarcodes.setViewportView(tableBasicMasterSkuBarcodes);
		
		// Metadata index ItemSku.MDI_ITEM_SKU is what the selection callback checks to treat this
		// table as the Advanced sku list.
		HBTableMetaData data = ItemSku.getMetaData(this.user, this, ItemSku.MDI_ITEM_SKU);
		tableItemSkus = new HBTable(data);
		spItemSkus.setViewportView(tableItemSkus);
		
		HBTableMetaData companyMetaData = Company.getTableMetaData(user, this, Company.MDI_BASIC);
		companyMetaData.setFontSize(12);
		// Single selection, so companyRemove always acts on exactly one selected company.
		companyMetaData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableCompanies = new HBTable(companyMetaData);
		spCompanies.setViewportView(tableCompanies);
	}
	
	/**
	 * Registers with the base dialog the preference read in setupGUI and activeClicked, together
	 * with the access ids this dialog checks. The numeric ids match those tested in
	 * enableAndShowFormData, so a change to one list has to be made in the other.
	 */
	private void addPreferencesAndAccesses() {
		super.addPreference("item_sku_view_default");			
		//add accesses
		super.addAccesses(BarcodeFactory.getAccesses());
		super.addAccesses(AC.AC_ITEM_ALLOW_TO_CONVERT_ITEM_TO_PROVIDE_RETAIL_AT_TIME_OF_TRANSACTION);
		super.addAccesses(99);
		super.addAccesses(101);
		super.addAccesses(102);
		super.addAccesses(97);
		super.addAccesses(96);
		super.addAccesses(AC.AC_ITEM_VIEW_DETAILS_ADJUST_QOH_DECREASE);
		super.addAccesses(AC.AC_ITEM_VIEW_DETAILS_ADJUST_QOH_INCREASE);
		super.addAccesses(80);
		super.addAccesses(98);
		super.addAccesses(103);
		super.addAccesses(100);
		super.addAccesses(104);
		super.addAccesses(109);
		super.addAccesses(105);
		super.addAccesses(106);
		super.addAccesses(107);
		super.addAccesses(108);
		super.addAccesses(94);
		super.addAccesses(76);
		//add accesses for average cost of the item
		super.addAccesses(AC.AC_ITEM_VIEW_AVERAGE_COST);
		//for the toggle button of item sku basic view and advanced view
		super.addAccesses(AC.AC_ITEM_VIEW_DETAILS_TOGGLE_ITEM_SKU_VIEW);
		super.addAccesses(SystemAccess.getAccessFunctionId(DialogItemAverageCost.class));
	}
	/**
	 * Needs the toggle permission. From Advanced it goes to Basic; from any other view it goes to
	 * Advanced. A failed permission check is handed to HBAccess.processFailure.
	 */
	protected void toggleItemSkuView() {
		HBAccess access = SystemAccess.allowed(AC.AC_ITEM_VIEW_DETAILS_TOGGLE_ITEM_SKU_VIEW, user);
		if(access.isTrue()){
			String viewToLoad = ITEMSKU_VIEW_ADVANCED;
			if(itemSkuCurrentView.equals(ITEMSKU_VIEW_ADVANCED)){
				viewToLoad = ITEMSKU_VIEW_BASIC;
			}
			// The switch is made by saving and reopening: saveItem with closeWhenDone true ends in
			// closeThisWindow, which opens a fresh dialog in viewToLoad. If validation or the save
			// fails, the dialog stays open in the current view.
			saveItem(true, viewToLoad);
		}
		else{
			HBAccess.processFailure(access);
		}
		
	}

	/**
	 * Creates and places every control with absolute bounds. Most event wiring happens here, but
	 * the product-type, age-radio, window, callback and packaging listeners wait for
	 * setupListeners. Fields declared further down are already set because field initializers run
	 * before the constructor body.
	 */
	private void buildGUI()
	{
		// The window and every panel use fixed pixel bounds with null layouts, so moving a control
		// means editing its setBounds call.
		setBounds(1, 1, 1920, 1000);
		
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBPanel pDetails = new HBPanel("Item Details", true, true);
		pDetails.setBounds(15, 14, 662, 427);
		contentPane.add(pDetails);
		pDetails.setLayout(null);
		
		HBLabel lblName = new HBLabel(true, true, "Full<br>Name");
		lblName.setVerticalAlignment(SwingConstants.TOP);
		lblName.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblName.setBounds(10, 50, 36, 25);
		pDetails.add(lblName);
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);								
			
		HBLabel lblBrand = new HBLabel("Brand");
		lblBrand.setVerticalAlignment(SwingConstants.TOP);
		lblBrand.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblBrand.setBounds(10, 20, 36, 25);
		pDetails.add(lblBrand);
		lblBrand.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// Registered with the ITEM_NAME callback id, which valueUpdated leaves without action.
		txtName = new HBTextField(null, "Item Name", JLabel.TOP, true, false, true);
		txtName.setCallback(ITEM_NAME, this);
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtName.setBounds(52, 50, 598, 25);
		pDetails.add(txtName);
		txtName.setColumns(10);
		
		txtReceiptName = new JTextField();
		txtReceiptName.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 14));
		// Updates the length counter after every key release so the user sees the short-name limit
		// while typing; the hard check waits for checkReceiptNameLength at save time.
		txtReceiptName.addKeyListener(new KeyAdapter()
		{	
			@Override
			public void keyReleased(KeyEvent evt)
			{
				updateReceiptNameLength();
			}
		});
		txtReceiptName.setColumns(18);
		txtReceiptName.setBounds(52, 80, 240, 25);
		pDetails.add(txtReceiptName);
		
		lblReceiptName.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblReceiptName.setHorizontalAlignment(JLabel.LEFT);
		lblReceiptName.setBounds(302, 80, 234, 25);
		pDetails.add(lblReceiptName);
		
		// Read-only; it changes only through the Change button and setBrand, and getBrandId
		// validates its text whenever a brand id is needed.
		txtBrand = new JTextField();
		txtBrand.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtBrand.setEditable(false);
		txtBrand.setColumns(10);
		txtBrand.setBounds(52, 20, 240, 25);
		pDetails.add(txtBrand);
		
		btnChangeBrand.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnChangeBrand.setBackground(SystemColor.activeCaption);
		btnChangeBrand.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeBrand();
			}
		});
		btnChangeBrand.setBounds(302, 20, 85, 25);
		pDetails.add(btnChangeBrand);
		
		cboBrandLine.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboBrandLine.setBounds(435, 20, 159, 25);
		pDetails.add(cboBrandLine);
		
		lblBrandLine.setVerticalAlignment(JLabel.TOP);
		lblBrandLine.setHorizontalAlignment(JLabel.RIGHT);
		lblBrandLine.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblBrandLine.setBounds(381, 20, 46, 28);
		pDetails.add(lblBrandLine);
		
		lblreceiptname = new HBLabel(true, true, "Short<br>Name");
		lblreceiptname.setVerticalAlignment(SwingConstants.TOP);
		lblreceiptname.setHorizontalAlignment(JLabel.RIGHT);
		lblreceiptname.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblreceiptname.setBounds(10, 80, 36, 25);
		pDetails.add(lblreceiptname);

		/*** Item SKUS ***/
		
		pItemSkus.setBounds(687, 217, 1018, 413);
		contentPane.add(pItemSkus);
		pItemSkus.setLayout(null);

		// The Advanced, Basic and transaction-time panels share the same bounds inside pItemSkus,
		// and setupGUI makes exactly one of them visible.
		pItemSkuAdvanced.setBounds(10, 20, 998, 320);
		
		/*** Basic Settings ***/
		pItemSkuBasic.setBounds(10, 20, 998, 320);
		pItemSkus.add(pItemSkuBasic);
		pItemSkuBasic.setLayout(null);

		pItemSkuBasicMasterSku.setBounds(10, 11, 972, 150);
		pItemSkuBasic.add(pItemSkuBasicMasterSku);
		pItemSkuBasicMasterSku.setLayout(null);
		
		lblTheMasterItem.setFontSize(12);
		lblTheMasterItem.setVerticalAlignment(SwingConstants.TOP);
		lblTheMasterItem.setBounds(10, 16, 940, 15);
		pItemSkuBasicMasterSku.add(lblTheMasterItem);
		
		// Unticking can cascade to skus that take their cost from the master; see
		// basicMasterSkuActiveAdjusted.
		chckbxBasicMasterSkuActive.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				basicMasterSkuActiveAdjusted();
			}
		});
		chckbxBasicMasterSkuActive.setBounds(10, 34, 80, 17);
		pItemSkuBasicMasterSku.add(chckbxBasicMasterSkuActive);
		
		pItemSkuBasicMasterItemSkuDetails.setBounds(10, 58, 957, 81);
		pItemSkuBasicMasterSku.add(pItemSkuBasicMasterItemSkuDetails);
		pItemSkuBasicMasterItemSkuDetails.setLayout(null);
		
		HBLabel lblNumberOfItems = new HBLabel("items in a");
		lblNumberOfItems.setBounds(101, 2, 64, 25);
		pItemSkuBasicMasterItemSkuDetails.add(lblNumberOfItems);
		
		HBLabel lblPrice = new HBLabel("Cost");
		lblPrice.setBounds(0, 38, 46, 25);
		pItemSkuBasicMasterItemSkuDetails.add(lblPrice);
		
		HBLabel lblRetail = new HBLabel("Retail");
		lblRetail.setBounds(129, 38, 46, 25);
		pItemSkuBasicMasterItemSkuDetails.add(lblRetail);
		
		// The items-per-sku field and lblBasicMasterSkuItemsPerSku share one rectangle;
		// setItemSkuBasicViewMasterSku shows the field when the count can be edited and the label
		// otherwise.
		txtBasicMasterSkuItemsPerSku = new HBTextField("Number of Items in Master Sku", 2, true);
		txtBasicMasterSkuItemsPerSku.setBounds(0, 2, 59, 25);
		pItemSkuBasicMasterItemSkuDetails.add(txtBasicMasterSkuItemsPerSku);
		txtBasicMasterSkuItemsPerSku.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtBasicMasterSkuItemsPerSku.setColumns(10);
		
		lblBasicMasterSkuItemsPerSku.setBounds(0, 2, 59, 25);
		pItemSkuBasicMasterItemSkuDetails.add(lblBasicMasterSkuItemsPerSku);
		lblBasicMasterSkuItemsPerSku.setHorizontalAlignment(SwingConstants.CENTER);
		lblBasicMasterSkuItemsPerSku.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		cboBasicMasterSkuPackaging.setBounds(167, 2, 153, 25);
		pItemSkuBasicMasterItemSkuDetails.add(cboBasicMasterSkuPackaging);
		cboBasicMasterSkuPackaging.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		txtBasicMasterSkuCost = new HBTextField("Cost of Master Sku", 3, true);
		txtBasicMasterSkuCost.setBounds(41, 38, 74, 25);
		pItemSkuBasicMasterItemSkuDetails.add(txtBasicMasterSkuCost);
		txtBasicMasterSkuCost.setHorizontalAlignment(SwingConstants.RIGHT);
		txtBasicMasterSkuCost.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtBasicMasterSkuCost.setColumns(10);
		
		txtBasicMasterSkuRetail = new HBTextField("Retail of Master Sku", 3, true);
		txtBasicMasterSkuRetail.setBounds(173, 38, 74, 25);
		pItemSkuBasicMasterItemSkuDetails.add(txtBasicMasterSkuRetail);
		txtBasicMasterSkuRetail.setHorizontalAlignment(SwingConstants.RIGHT);
		txtBasicMasterSkuRetail.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtBasicMasterSkuRetail.setColumns(10);
		
		spBasicMasterSkuBarcodes.setBounds(345, 0, 169, 70);
		pItemSkuBasicMasterItemSkuDetails.add(spBasicMasterSkuBarcodes);
		
		btnAddBarcodesBasicMasterSku.setBounds(524, 0, 46, 30);
		pItemSkuBasicMasterItemSkuDetails.add(btnAddBarcodesBasicMasterSku);
		// The master sku is taken from the item, changed by barcodeAdd, put back with itemSkuAdd
		// and then synced from the form, which writes the barcode table into the sku and reloads
		// the sku views.
		btnAddBarcodesBasicMasterSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ItemSku itemSku = item.getMasterSku();
					
				itemSku = barcodeAdd(itemSku, tableBasicMasterSkuBarcodes);
				
				item.itemSkuAdd(itemSku);
				syncMasterItemSku();
			}
		});
		btnAddBarcodesBasicMasterSku.setFontSize(20);
		btnAddBarcodesBasicMasterSku.setBorderWidth(2);
		
		btnRemoveBarcodesBasicMasterSku.setBounds(524, 40, 46, 30);
		pItemSkuBasicMasterItemSkuDetails.add(btnRemoveBarcodesBasicMasterSku);
		// Same round trip as adding, but barcodeRemove may also release the barcode in the
		// database straight away.
		btnRemoveBarcodesBasicMasterSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ItemSku itemSku = item.getMasterSku();
				
				itemSku = barcodeRemove(itemSku, tableBasicMasterSkuBarcodes);

				item.itemSkuAdd(itemSku);
				syncMasterItemSku();
			}
		});
		btnRemoveBarcodesBasicMasterSku.setFontSize(30);
		// This starting state is replaced in setupGUI by the user's delete permission, and then by
		// the barcode table's selection state.
		btnRemoveBarcodesBasicMasterSku.setEnabled(false);
		btnRemoveBarcodesBasicMasterSku.setBorderWidth(2);
		
		HBButton btnGenerateBarcodesBasicMasterSku = new HBButton("Generate<br>New<br>Barcode");
		btnGenerateBarcodesBasicMasterSku.setBounds(580, 0, 74, 70);
		pItemSkuBasicMasterItemSkuDetails.add(btnGenerateBarcodesBasicMasterSku);
		btnGenerateBarcodesBasicMasterSku.setBorderWidth(2);
		btnGenerateBarcodesBasicMasterSku.setFontSize(16);
		
		// Visible only when the items-per-sku count is locked; it asks SmokeUtils to explain why.
		btnBasicMasterSkuItemsPerSkuNotEditable.setBounds(64, 2, 31, 25);
		pItemSkuBasicMasterItemSkuDetails.add(btnBasicMasterSkuItemsPerSkuNotEditable);
		
		btnBasicMasterSkuItemsPerSkuNotEditable.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				whyCantItemsPerSkuBeEdited(item.getMasterSku());
			}
		});
		btnBasicMasterSkuItemsPerSkuNotEditable.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnBasicMasterSkuItemsPerSkuNotEditable.setBorderWidth(1);
		
		// Visible only when the master sku auto-adjusts its retail.
		btnBasicMasterSkuRetail.setBounds(257, 38, 31, 25);
		pItemSkuBasicMasterItemSkuDetails.add(btnBasicMasterSkuRetail);
		
		btnBasicMasterSkuRetail.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				whyCantAdjustRetail();
			}
		});
		btnBasicMasterSkuRetail.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnBasicMasterSkuRetail.setBorderWidth(1);
		
		lblErrorMasterSku.setBounds(664, 0, 288, 80);
		pItemSkuBasicMasterItemSkuDetails.add(lblErrorMasterSku);
		
		labellblAutoAdjustMS.setBounds(0, 68, 335, 15);
		pItemSkuBasicMasterItemSkuDetails.add(labellblAutoAdjustMS);
		labellblAutoAdjustMS.setVerticalAlignment(SwingConstants.TOP);
		labellblAutoAdjustMS.setHorizontalAlignment(SwingConstants.RIGHT);
		labellblAutoAdjustMS.setFont(new Font("Tahoma", Font.PLAIN, 11));
		
		labellblAutoAdjustMS.setFontColorToYellow();
		lblErrorMasterSku.setFontColorToRed();
		
		// Generation needs a sku that already has an id; the new barcode is excluded from neither
		// table, and the sku is then synced like after an add.
		btnGenerateBarcodesBasicMasterSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ItemSku itemSku = item.getMasterSku();
				
				itemSku = generateNewBarcode(tableBasicMasterSkuBarcodes, itemSku);
				
				item.itemSkuAdd(itemSku);
				syncMasterItemSku();
			}
		});
		
		// Hidden by setItemSkuBasicViewTransactionSku when the item has no separate transaction
		// sku.
		pItemSkuBasicTransactionItemSku.setLayout(null);
		pItemSkuBasicTransactionItemSku.setBounds(10, 161, 972, 159);
		pItemSkuBasic.add(pItemSkuBasicTransactionItemSku);
		
		lblTheTransactionItem.setVerticalAlignment(SwingConstants.TOP);
		lblTheTransactionItem.setFontSize(12);
		lblTheTransactionItem.setBounds(10, 16, 940, 30);
		pItemSkuBasicTransactionItemSku.add(lblTheTransactionItem);
		
		chckbxBasicTransactionSkuActive.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				basicTransactionSkuActiveAdjusted();
			}
		});
		chckbxBasicTransactionSkuActive.setBounds(10, 53, 80, 17);
		pItemSkuBasicTransactionItemSku.add(chckbxBasicTransactionSkuActive);
		
		pItemSkuBasicTransactionItemSkuDetails.setBounds(10, 73, 952, 81);
		pItemSkuBasicTransactionItemSku.add(pItemSkuBasicTransactionItemSkuDetails);
		pItemSkuBasicTransactionItemSkuDetails.setLayout(null);
		
		txtBasicTransactionSkuItemsPerSku = new HBTextField("Number of Items in Transaction Sku", 2, true);
		txtBasicTransactionSkuItemsPerSku.setBounds(0, 0, 59, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(txtBasicTransactionSkuItemsPerSku);
		txtBasicTransactionSkuItemsPerSku.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtBasicTransactionSkuItemsPerSku.setColumns(10);
		
		lblBasicTransactionSkuItemsPerSku.setBounds(0, 0, 59, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(lblBasicTransactionSkuItemsPerSku);
		lblBasicTransactionSkuItemsPerSku.setHorizontalAlignment(SwingConstants.CENTER);
		lblBasicTransactionSkuItemsPerSku.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		btnBasicTransactionSkuItemsPerSkuNotEditable.setBounds(64, 1, 31, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(btnBasicTransactionSkuItemsPerSkuNotEditable);
		
		// Passes the sku returned by getTransactionSku(true), the same call every Basic
		// transaction-sku handler uses.
		btnBasicTransactionSkuItemsPerSkuNotEditable.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				whyCantItemsPerSkuBeEdited(item.getTransactionSku(true));
			}
		});
		
		btnBasicTransactionSkuItemsPerSkuNotEditable.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnBasicTransactionSkuItemsPerSkuNotEditable.setBorderWidth(1);
		
		HBLabel lblItemsInATransaction = new HBLabel("items in a");
		lblItemsInATransaction.setBounds(101, 1, 64, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(lblItemsInATransaction);
		
		lblCostTransactionSkuCost.setBounds(0, 36, 46, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(lblCostTransactionSkuCost);
		
		txtBasicTransactionSkuCost = new HBTextField("Cost of Transaction Sku", 3, true);
		txtBasicTransactionSkuCost.setBounds(41, 36, 74, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(txtBasicTransactionSkuCost);
		txtBasicTransactionSkuCost.setHorizontalAlignment(SwingConstants.RIGHT);
		txtBasicTransactionSkuCost.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtBasicTransactionSkuCost.setColumns(10);
		
		HBLabel lblTransactionRetail = new HBLabel("Retail");
		lblTransactionRetail.setBounds(129, 36, 46, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(lblTransactionRetail);
		
		txtBasicTransactionSkuRetail = new HBTextField("Retail of Transaction Sku", 3, true);
		txtBasicTransactionSkuRetail.setBounds(173, 36, 74, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(txtBasicTransactionSkuRetail);
		txtBasicTransactionSkuRetail.setHorizontalAlignment(SwingConstants.RIGHT);
		txtBasicTransactionSkuRetail.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtBasicTransactionSkuRetail.setColumns(10);
		
		cboBasicTransactionSkuPackaging.setBounds(167, 1, 153, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(cboBasicTransactionSkuPackaging);
		cboBasicTransactionSkuPackaging.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		spBasicTransactionSkuBarcodes.setBounds(345, 1, 169, 70);
		pItemSkuBasicTransactionItemSkuDetails.add(spBasicTransactionSkuBarcodes);
		
		lblAutoAdjustTS.setBounds(0, 64, 335, 17);
		pItemSkuBasicTransactionItemSkuDetails.add(lblAutoAdjustTS);
		lblAutoAdjustTS.setVerticalAlignment(SwingConstants.TOP);
		lblAutoAdjustTS.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAutoAdjustTS.setFont(new Font("Tahoma", Font.PLAIN, 11));
		
		btnAddBarcodesBasicTransactionSku.setBounds(524, 1, 46, 30);
		pItemSkuBasicTransactionItemSkuDetails.add(btnAddBarcodesBasicTransactionSku);
		
		// Mirrors the master add handler, but targets the transaction sku and its table and
		// finishes with syncTransactionItemSku.
		btnAddBarcodesBasicTransactionSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ItemSku itemSku = item.getTransactionSku(true);
					
				itemSku = barcodeAdd(itemSku, tableBasicTransactionSkuBarcodes);
				
				item.itemSkuAdd(itemSku);
				syncTransactionItemSku();
			}
		});
		btnAddBarcodesBasicTransactionSku.setFontSize(20);
		btnAddBarcodesBasicTransactionSku.setBorderWidth(2);
		
		btnRemoveBarcodesBasicTransactionSku.setBounds(524, 41, 46, 30);
		pItemSkuBasicTransactionItemSkuDetails.add(btnRemoveBarcodesBasicTransactionSku);
		// Mirrors the master remove handler for the transaction sku.
		btnRemoveBarcodesBasicTransactionSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ItemSku itemSku = item.getTransactionSku(true);
				itemSku = barcodeRemove(itemSku, tableBasicTransactionSkuBarcodes);
				item.itemSkuAdd(itemSku);
				syncTransactionItemSku();
			}
		});
		btnRemoveBarcodesBasicTransactionSku.setFontSize(30);
		
		btnRemoveBarcodesBasicTransactionSku.setEnabled(false);
		
		btnRemoveBarcodesBasicTransactionSku.setBorderWidth(2);
		
		HBButton btnGenerateBarcodesBasicTransactionSku = new HBButton("Generate<br>New<br>Barcode");
		btnGenerateBarcodesBasicTransactionSku.setBounds(580, 2, 74, 69);
		pItemSkuBasicTransactionItemSkuDetails.add(btnGenerateBarcodesBasicTransactionSku);
		btnGenerateBarcodesBasicTransactionSku.setBorderWidth(2);
		
		// Mirrors the master generate handler for the transaction sku.
		btnGenerateBarcodesBasicTransactionSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ItemSku itemSku = item.getTransactionSku(true);
				
				itemSku = generateNewBarcode(tableBasicTransactionSkuBarcodes, itemSku);
				
				item.itemSkuAdd(itemSku);
				syncTransactionItemSku();
			}
		});
		
		btnGenerateBarcodesBasicTransactionSku.setFontSize(16);
		
		btnBasicTransactionSkuRetail.setBounds(257, 36, 31, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(btnBasicTransactionSkuRetail);
		
		btnBasicTransactionSkuRetail.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				whyCantAdjustRetail();
			}
		});
		btnBasicTransactionSkuRetail.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnBasicTransactionSkuRetail.setBorderWidth(1);
								
		lblErrorTransactionSku.setBounds(664, 8, 288, 63);
		pItemSkuBasicTransactionItemSkuDetails.add(lblErrorTransactionSku);
		
		lblErrorTransactionSku.setFontColorToRed();
		
		lblAutoAdjustTS.setFontColorToYellow();
		
		// Shown instead of the two sku editors when the item asks for cost and retail on each
		// transaction.
		pItemSkuCostAndRetailProvidedAtTimeOfTransaction.setBounds(10, 20, 998, 320);
		pItemSkus.add(pItemSkuCostAndRetailProvidedAtTimeOfTransaction);
		pItemSkuCostAndRetailProvidedAtTimeOfTransaction.setLayout(null);
		
		HBLabel lblThisItemIs = new HBLabel(true, 
				"This item is set to not have predefined cost and retail information. " +
				"When added to a transaction, the user will be prompted to provide these " +
				"details and a description. You can also provide the defaults below.");
		
		lblThisItemIs.setFontSize(20);
		lblThisItemIs.setVerticalAlignment(SwingConstants.TOP);
		lblThisItemIs.setBounds(10, -291, 978, 422);
		pItemSkuCostAndRetailProvidedAtTimeOfTransaction.add(lblThisItemIs);
		
		// The reverse conversion; convertToRegularItem saves, converts and reopens in the Advanced
		// view.
		btnConvertToRegular.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				convertToRegularItem();
			}
		});
		btnConvertToRegular.setBounds(10, 231, 360, 44);
		pItemSkuCostAndRetailProvidedAtTimeOfTransaction.add(btnConvertToRegular);
		
		pItemSkus.add(pItemSkuAdvanced);
		
		// Adds a new brand line for the current brand; see adjustBrandLines.
		btnBrandLine = new HBButton("Add", 2);
		btnBrandLine.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				adjustBrandLines();			
			}
		});
		btnBrandLine.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnBrandLine.setBounds(604, 20, 46, 25);
		pDetails.add(btnBrandLine);
		
		HBLabel lblNotes = new HBLabel(true, "General Notes");
		lblNotes.setVerticalAlignment(SwingConstants.TOP);
		lblNotes.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNotes.setBounds(52, 146, 167, 14);
		pDetails.add(lblNotes);
		
		JScrollPane scrollPaneNotes = new JScrollPane();
		scrollPaneNotes.setBounds(52, 160, 294, 81);
		pDetails.add(scrollPaneNotes);
		
		txtNotes = new JTextPane();
		scrollPaneNotes.setViewportView(txtNotes);
		
		txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		btnUpdateReceiptName.setBounds(526, 80, 104, 45);
		pDetails.add(btnUpdateReceiptName);
		
		// Throws away the stored short name and builds a new one from the full name.
		btnUpdateReceiptName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				updateReceiptNameButtonClicked();
			}
		});
		
		btnUpdateReceiptName.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		HBLabel lblProductType = new HBLabel(true, true, "Product<br>Type");
		lblProductType.setBounds(10, 110, 36, 28);
		pDetails.add(lblProductType);
		lblProductType.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblProductType.setVerticalAlignment(SwingConstants.TOP);
		lblProductType.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// setupGUI fills it with the non-system active product types; its change listener is
		// attached later, in setupListeners.
		cboProductTypeO = new HBComboBox<ProductType>("Product Type");
		cboProductTypeO.setBounds(52, 110, 167, 25);
		pDetails.add(cboProductTypeO);
		cboProductTypeO.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		cbActive = new HBCheckBox("Active", true);
		cbActive.setBounds(52, 248, 89, 20);
		pDetails.add(cbActive);
		cbActive.setText("Active Item");
		
		// activeClicked may undo the tick, activate skus or save and reopen the dialog.
		cbActive.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				activeClicked();
			}
		});
		
		cbActive.setHorizontalAlignment(SwingConstants.LEFT);
		
		btnSetupGUIButton.setVerticalAlignment(SwingConstants.TOP);
		// Opens the editor for the item's on-screen button text and image; system items are
		// refused.
		btnSetupGUIButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setupGUIButton();
			}
		});
		btnSetupGUIButton.setFontSize(14);
		btnSetupGUIButton.setBounds(491, 249, 159, 31);
		pDetails.add(btnSetupGUIButton);
		
		pSearchTags.setBounds(491, 281, 159, 136);
		pDetails.add(pSearchTags);
		pSearchTags.setLayout(null);
		
		JScrollPane spSearchTerms = new JScrollPane();
		spSearchTerms.setBounds(10, 21, 140, 58);
		pSearchTags.add(spSearchTerms);
		
		listSearchTerms.setFont(new Font("Tahoma", Font.PLAIN, 14));
		spSearchTerms.setViewportView(listSearchTerms);
		
		btnRemoveSearchTerm.setBorderWidth(2);
		btnRemoveSearchTerm.setBounds(10, 90, 65, 35);
		pSearchTags.add(btnRemoveSearchTerm);
		
		btnRemoveSearchTerm.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				removeSearchTerm();
			}
		});
		
		btnRemoveSearchTerm.setFont(new Font("Tahoma", Font.PLAIN, 28));
		
		btnAddSearchTerm.setBorderWidth(2);
		btnAddSearchTerm.setBounds(85, 90, 65, 35);
		pSearchTags.add(btnAddSearchTerm);
		
		btnAddSearchTerm.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addSearchTerm();
			}
		});
		
		btnAddSearchTerm.setFont(new Font("Tahoma", Font.PLAIN, 28));
		
		btnAddItemNotes.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addItemNotes();
			}
		});
		btnAddItemNotes.setFontSize(14);
		btnAddItemNotes.setBounds(52, 367, 160, 49);
		pDetails.add(btnAddItemNotes);
		
		panelMinimumPurchasingAge.setLayout(null);
		panelMinimumPurchasingAge.setBounds(218, 252, 262, 71);
		pDetails.add(panelMinimumPurchasingAge);
		
		rdMinAgeUseProductType.setBounds(6, 20, 243, 23);
		panelMinimumPurchasingAge.add(rdMinAgeUseProductType);
		rdMinAgeSetItemSpecific.setText("Set specific to this item");
		rdMinAgeSetItemSpecific.setBounds(6, 41, 208, 23);
		panelMinimumPurchasingAge.add(rdMinAgeSetItemSpecific);
		
		// The default 21 is only the starting text; loadItemDetails replaces it with the item's
		// own age or clears it.
		txtMinAgeItemSpecific = new JTextField();
		txtMinAgeItemSpecific.setHorizontalAlignment(SwingConstants.CENTER);
		txtMinAgeItemSpecific.setText("21");
		txtMinAgeItemSpecific.setFont(new Font("Consolas", Font.PLAIN, 14));
		txtMinAgeItemSpecific.setColumns(18);
		txtMinAgeItemSpecific.setBounds(209, 42, 40, 19);
		panelMinimumPurchasingAge.add(txtMinAgeItemSpecific);
		
		panelEligibleForRewards.setLayout(null);
		panelEligibleForRewards.setBounds(218, 345, 262, 71);
		pDetails.add(panelEligibleForRewards);
		
		// Both reward radios call the same handler, which reads which radio is now selected.
		rdEligibleForRewardsUseProductTypeDefault.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				eligibleForRewardsAdjust();
			}
		});
		rdEligibleForRewardsUseProductTypeDefault.setBounds(6, 20, 243, 23);
		panelEligibleForRewards.add(rdEligibleForRewardsUseProductTypeDefault);
		
		rdEligibleForRewardsSpecificToThisItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				eligibleForRewardsAdjust();
			}
		});
		rdEligibleForRewardsSpecificToThisItem.setText("Set specific to this item");
		rdEligibleForRewardsSpecificToThisItem.setBounds(6, 41, 200, 23);
		panelEligibleForRewards.add(rdEligibleForRewardsSpecificToThisItem);
		
		cboEligibleForRewards.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cboEligibleForRewards.setEnabled(false);
		// The order of these two entries decides the index-to-boolean mapping described for this
		// combo.
		cboEligibleForRewards.addItem("NO");
		cboEligibleForRewards.addItem("YES");
		cboEligibleForRewards.setBounds(203, 42, 49, 19);
		panelEligibleForRewards.add(cboEligibleForRewards);
		
		cbIsSellable.setBounds(52, 294, 145, 20);
		pDetails.add(cbIsSellable);
		
		cbDoAnalytics.setBounds(52, 340, 145, 20);
		pDetails.add(cbDoAnalytics);
		
		JScrollPane scrollPaneTransactionNotes = new JScrollPane();
		scrollPaneTransactionNotes.setBounds(356, 160, 294, 81);
		pDetails.add(scrollPaneTransactionNotes);
		
		txtTransactionNotes.setFont(new Font("Tahoma", Font.PLAIN, 14));
		scrollPaneTransactionNotes.setViewportView(txtTransactionNotes);
		
		HBLabel lblTransactionNotes = new HBLabel(true, "Transaction Notes");
		lblTransactionNotes.setVerticalAlignment(SwingConstants.TOP);
		lblTransactionNotes.setHorizontalAlignment(SwingConstants.LEFT);
		lblTransactionNotes.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblTransactionNotes.setBounds(356, 146, 158, 14);
		pDetails.add(lblTransactionNotes);
		
		cbIsRecommendable.setBounds(52, 317, 145, 20);
		pDetails.add(cbIsRecommendable);
		
		pItemSkuAdvanced.setLayout(null);
	
		spItemSkus.setBounds(17, 69, 701, 243);
		pItemSkuAdvanced.add(spItemSkus);
		
		btnItemSkuAdd.setBounds(728, 69, 71, 71);
		pItemSkuAdvanced.add(btnItemSkuAdd);
		btnItemSkuAdd.setBorderWidth(2);
		btnItemSkuAdd.setFontSize(40);
		
		btnItemSkuEdit.setBounds(809, 69, 71, 71);
		pItemSkuAdvanced.add(btnItemSkuEdit);
		btnItemSkuEdit.setBorderWidth(2);
		btnItemSkuEdit.setFontSize(50);
		
		btnItemSkuRemove.setBounds(890, 69, 71, 71);
		pItemSkuAdvanced.add(btnItemSkuRemove);
		
		btnItemSkuRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemSkuRemove();
			}
		});
		btnItemSkuRemove.setBorderWidth(2);
		btnItemSkuRemove.setFontSize(50);
		
		// Starts ticked, so the Advanced table lists only active skus unless itemSkuLoad finds
		// none active and unticks it.
		chckbxShowActiveOnly = new HBCheckBox("Show active only");
		chckbxShowActiveOnly.setBounds(17, 42, 419, 20);
		pItemSkuAdvanced.add(chckbxShowActiveOnly);
		
		chckbxShowActiveOnly.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				activeItemSkuClicked();
			}
		});
		
		chckbxShowActiveOnly.setSelected(true);
		
		// Marks the selected Advanced row as the master sku; see itemSkuSetAsMaster.
		HBButton btnSetMasterSku = new HBButton("Set<br>Master<br>Sku");
		btnSetMasterSku.setBounds(728, 241, 233, 71);
		pItemSkuAdvanced.add(btnSetMasterSku);
		btnSetMasterSku.setFontSize(16);
		btnSetMasterSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemSkuSetAsMaster();
			}
		});
		btnSetMasterSku.setBorderWidth(2);
		
		HBLabel lblTheItemIn = new HBLabel(true, 
				"The Item SKU in the table below that has a gray background is your Master Item SKU. This is the Item SKU used when calculating profit.");
		lblTheItemIn.setBounds(17, 11, 944, 24);
		pItemSkuAdvanced.add(lblTheItemIn);
		lblTheItemIn.setFontColorToYellow();
		lblTheItemIn.setVerticalAlignment(SwingConstants.TOP);
		lblTheItemIn.setHorizontalAlignment(SwingConstants.CENTER);
		lblTheItemIn.setFontSize(15);
		
		// Both checkboxes start disabled; enableAndShowFormData enables them when the user holds
		// the label-printing access.
		HBPanel panelReceivingPO = new HBPanel("When an item is received on a PO", true, true);
		panelReceivingPO.setBounds(10, 345, 478, 56);
		pItemSkus.add(panelReceivingPO);
		panelReceivingPO.setLayout(null);
		
		cbOnReceivingPOPrintItemSkuLabels.setBounds(16, 22, 187, 23);
		panelReceivingPO.add(cbOnReceivingPOPrintItemSkuLabels);
		cbOnReceivingPOPrintIndividualItemLabels.setBounds(205, 22, 264, 22);
		panelReceivingPO.add(cbOnReceivingPOPrintIndividualItemLabels);
		
		cbOnReceivingPOPrintIndividualItemLabels.setEnabled(false);
		cbOnReceivingPOPrintItemSkuLabels.setEnabled(false);
		
		btnItemSkuToggleView.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				toggleItemSkuView();
			}
		});
		btnItemSkuToggleView.setFontSize(16);
		btnItemSkuToggleView.setBorderWidth(2);
		btnItemSkuToggleView.setBounds(736, 368, 270, 33);
		pItemSkus.add(btnItemSkuToggleView);
		
		btnItemSkuEdit.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e) 
		    {
		    	itemSkuEdit();
		    }
		});
		
		btnItemSkuAdd.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e) 
		    {
		    	itemSkuAdd();
		    }
		});
						
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 29));
		
		// Saves and closes on success without reopening, because saveItem(true) passes no view to
		// reload.
		btnSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{	
				saveItem(true);
			}
		});
		
		btnCreateItemLikeThisItem.setFont(new Font("Tahoma", Font.PLAIN, 23));

		// Any exception from creating the copy is only printed; the dialog stays on the current
		// item.
		btnCreateItemLikeThisItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				try
				{
					createItemLikeThisItem();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}				
			}
		});
		
		btnCreateItemLikeThisItem.setBounds(1009, 865, 197, 81);
		contentPane.add(btnCreateItemLikeThisItem);
		
		// Shown only when saving to the database; enableAndShowFormData may later hide it again on
		// permission.
		btnCreateItemLikeThisItem.setVisible(saveToDatabase);
		
		btnSave.setBounds(1528, 865, 177, 81);
		contentPane.add(btnSave);
		
		// Makes Save the button triggered by the default key.
		Utils.setDefaultButton(btnSave);
		
		btnCancel = new HBButton("Cancel");
		
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 29));

		// Goes through close, which prompts for new or unsaved items instead of closing at once.
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				close();
			}
		});
		btnCancel.setBounds(1715, 865, 177, 81);
		contentPane.add(btnCancel);
		
		// Shown only for cigar product types, by loadItemDetails and productTypesChanged.
		panelProductTypeDetails.setLayout(null);
		panelProductTypeDetails.setBounds(15, 452, 662, 384);
		contentPane.add(panelProductTypeDetails);
		
		HBLabel lblLength = new HBLabel("Length");
		lblLength.setVerticalAlignment(SwingConstants.TOP);
		lblLength.setBounds(21, 26, 46, 14);
		panelProductTypeDetails.add(lblLength);
		lblLength.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblLength.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtLength.setBounds(77, 26, 93, 25);
		panelProductTypeDetails.add(txtLength);
		txtLength.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtLength.setColumns(10);
		txtLength.addFocusListener(new SelectAllTextFocusAdapter(txtLength));
		
		txtRingGauge.setBounds(233, 26, 93, 25);
		panelProductTypeDetails.add(txtRingGauge);
		txtRingGauge.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtRingGauge.setColumns(10);
		txtRingGauge.addFocusListener(new SelectAllTextFocusAdapter(txtRingGauge));
		
		HBLabel lblRingGauge = new HBLabel(true, true, "Ring<br>Gauge");
		lblRingGauge.setVerticalAlignment(SwingConstants.TOP);
		lblRingGauge.setBounds(173, 26, 46, 32);
		panelProductTypeDetails.add(lblRingGauge);
		lblRingGauge.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblRingGauge.setHorizontalAlignment(SwingConstants.RIGHT);
		
		cboShape = new JComboBox<CigarShape>();
		cboShape.setBounds(395, 100, 249, 25);
		panelProductTypeDetails.add(cboShape);
		cboShape.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		cboBody = new JComboBox<CigarBody>();
		cboBody.setBounds(77, 100, 249, 25);
		panelProductTypeDetails.add(cboBody);
		cboBody.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		HBLabel lblShape = new HBLabel("Shape");
		lblShape.setVerticalAlignment(SwingConstants.TOP);
		lblShape.setBounds(339, 100, 46, 14);
		panelProductTypeDetails.add(lblShape);
		lblShape.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblShape.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblBody = new HBLabel("Body");
		lblBody.setVerticalAlignment(SwingConstants.TOP);
		lblBody.setBounds(21, 100, 46, 14);
		panelProductTypeDetails.add(lblBody);
		lblBody.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblBody.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblCountry = new HBLabel("Country");
		lblCountry.setBounds(17, 138, 60, 14);
		panelProductTypeDetails.add(lblCountry);
		lblCountry.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblCountry.setHorizontalAlignment(SwingConstants.LEFT);
		
		HBLabel lblWrapper = new HBLabel("Wrapper");
		lblWrapper.setBounds(339, 138, 61, 14);
		panelProductTypeDetails.add(lblWrapper);
		lblWrapper.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblWrapper.setHorizontalAlignment(SwingConstants.LEFT);
		
		HBLabel lblBinder = new HBLabel("Binder");
		lblBinder.setBounds(17, 260, 46, 14);
		panelProductTypeDetails.add(lblBinder);
		lblBinder.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblBinder.setHorizontalAlignment(SwingConstants.LEFT);
		
		HBLabel lblFiller = new HBLabel("Filler");
		lblFiller.setBounds(339, 260, 64, 14);
		panelProductTypeDetails.add(lblFiller);
		lblFiller.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblFiller.setHorizontalAlignment(SwingConstants.LEFT);
		
		btnAddCountry = new HBButton("+");
		btnAddCountry.setBounds(270, 154, 56, 46);
		panelProductTypeDetails.add(btnAddCountry);
		
		// The first argument is only the word used in the duplicate-country message; each button
		// is tied to its own table.
		btnAddCountry.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addCountry("Origin", tableCountry);
			}
		});
		
		btnAddCountry.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		btnRemoveCountry = new HBButton("-");
		btnRemoveCountry.setBounds(270, 203, 56, 46);
		panelProductTypeDetails.add(btnRemoveCountry);
		
		btnRemoveCountry.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeCountry(tableCountry);
			}
		});
		
		btnRemoveCountry.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		spCountry.setBounds(17, 154, 243, 95);
		panelProductTypeDetails.add(spCountry);
		
		spWrapper.setBounds(336, 154, 243, 95);
		panelProductTypeDetails.add(spWrapper);
		
		spFiller.setBounds(336, 275, 243, 95);
		panelProductTypeDetails.add(spFiller);
		
		spBinder.setBounds(17, 275, 243, 95);
		panelProductTypeDetails.add(spBinder);
		
		btnRemoveBinder = new HBButton("-");
		btnRemoveBinder.setBounds(270, 324, 56, 46);
		panelProductTypeDetails.add(btnRemoveBinder);
		
		btnRemoveBinder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeCountry(tableBinder);
			}
		});
		
		btnRemoveBinder.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		btnAddBinder = new HBButton("+");
		btnAddBinder.setBounds(270, 275, 56, 46);
		panelProductTypeDetails.add(btnAddBinder);
		
		btnAddBinder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addCountry("Binder", tableBinder);
			}
		});
		
		btnAddBinder.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		btnAddFiller = new HBButton("+");
		btnAddFiller.setBounds(588, 275, 56, 46);
		panelProductTypeDetails.add(btnAddFiller);
		
		btnAddFiller.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addCountry("Filler", tableFiller);
			}
		});
		
		btnAddFiller.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		btnRemoveFiller = new HBButton("-");
		btnRemoveFiller.setBounds(589, 324, 56, 46);
		panelProductTypeDetails.add(btnRemoveFiller);
		
		btnRemoveFiller.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeCountry(tableFiller);
			}
		});
		
		btnRemoveFiller.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		btnAddWrapper = new HBButton("+");
		btnAddWrapper.setBounds(588, 154, 56, 46);
		panelProductTypeDetails.add(btnAddWrapper);
		
		btnAddWrapper.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addCountry("Wrapper", tableWrapper);
			}
		});
		
		btnAddWrapper.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		btnRemoveWrapper = new HBButton("-");
		btnRemoveWrapper.setBounds(588, 203, 56, 46);
		panelProductTypeDetails.add(btnRemoveWrapper);
		
		btnRemoveWrapper.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeCountry(tableWrapper);
			}
		});
		
		btnRemoveWrapper.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		HBLabel lblStrength = new HBLabel("Strength");
		lblStrength.setVerticalAlignment(SwingConstants.TOP);
		lblStrength.setBounds(7, 62, 61, 14);
		panelProductTypeDetails.add(lblStrength);
		lblStrength.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblStrength.setHorizontalAlignment(SwingConstants.RIGHT);
		
		cboStrength = new JComboBox<CigarStrength>();
		cboStrength.setBounds(77, 62, 249, 25);
		panelProductTypeDetails.add(cboStrength);
		cboStrength.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		cboColor = new JComboBox<CigarColor>();
		cboColor.setBounds(396, 62, 249, 25);
		panelProductTypeDetails.add(cboColor);
		cboColor.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		HBLabel lblColor = new HBLabel("Color");
		lblColor.setVerticalAlignment(SwingConstants.TOP);
		lblColor.setBounds(339, 62, 46, 14);
		panelProductTypeDetails.add(lblColor);
		lblColor.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblColor.setHorizontalAlignment(SwingConstants.RIGHT);		
		
		// itemRemove refuses when other records still reference the item.
		btnDeleteItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemRemove();
			}
		});
		
		btnDeleteItem.setBounds(874, 865, 125, 81);
		contentPane.add(btnDeleteItem);
		
		// Hidden at the end of enableAndShowFormData when permissions leave none of its controls
		// visible.
		panelInventory.setBounds(687, 14, 494, 192);
		contentPane.add(panelInventory);
		panelInventory.setLayout(null);
				
		btnAdjustQOH = new HBButton("Adjust<br>QOH");
		btnAdjustQOH.setFontSize(14);
		btnAdjustQOH.setBorderWidth(2);
		btnAdjustQOH.setBounds(173, 23, 148, 44);
		panelInventory.add(btnAdjustQOH);
		// Opens the inventory dialog and refreshes the QOH only when it reports an update.
		btnAdjustQOH.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				adjustQOH();
			}
		});
		btnViewTransactions.setBorderWidth(2);
		btnViewTransactions.setBounds(331, 23, 148, 44);
		panelInventory.add(btnViewTransactions);
		
		btnViewTransactions.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewQOH();
			}
		});
		
		btnViewTransactions.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		lblQOH.setFontSize(45);
		lblQOH.setHorizontalAlignment(SwingConstants.CENTER);
		lblQOH.setBounds(10, 78, 131, 44);
		panelInventory.add(lblQOH);
		lblQuantityOnHand.setFontSize(18);
		
		lblQuantityOnHand.setHorizontalAlignment(SwingConstants.CENTER);
		lblQuantityOnHand.setBounds(10, 23, 131, 44);
		panelInventory.add(lblQuantityOnHand);
		
		btnsetItemreorderAlert.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setItemReorderAlerts();
			}
		});
		
		btnsetItemreorderAlert.setBorderWidth(2);
		btnsetItemreorderAlert.setFontSize(14);
		btnsetItemreorderAlert.setBounds(331, 78, 148, 44);
		panelInventory.add(btnsetItemreorderAlert);
		
		btnSetDesired.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setDesired();
			}
		});
		btnSetDesired.setBorderWidth(2);
		btnSetDesired.setFontSize(14);
		btnSetDesired.setBounds(331, 133, 148, 44);
		panelInventory.add(btnSetDesired);
		
		HBButton btnViewInventoryAdjustments = new HBButton("View Inventory<br>Adjustments");
		
		btnViewInventoryAdjustments.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				viewInventoryAdjustments();
			}
		});
		
		btnViewInventoryAdjustments.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		btnViewInventoryAdjustments.setBorderWidth(2);
		btnViewInventoryAdjustments.setBounds(173, 78, 148, 44);
		panelInventory.add(btnViewInventoryAdjustments);
		
		chckbxInventoryIsComplete.setBounds(173, 157, 145, 20);
		panelInventory.add(chckbxInventoryIsComplete);
		
		// Re-runs the QOH display switch every time the checkbox changes.
		cbDoInventory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doInventorySelected();
			}
		});
		cbDoInventory.setBounds(173, 134, 148, 20);
		panelInventory.add(cbDoInventory);
		cbDoInventory.setVerticalAlignment(SwingConstants.TOP);
		
		lblInventoryOnOrder.setHorizontalAlignment(SwingConstants.CENTER);
		lblInventoryOnOrder.setVerticalAlignment(SwingConstants.TOP);
		lblInventoryOnOrder.setFontSize(12);
		lblInventoryOnOrder.setBounds(10, 140, 131, 15);
		panelInventory.add(lblInventoryOnOrder);
		
		lblInventoryOnBackorder.setHorizontalAlignment(SwingConstants.CENTER);
		lblInventoryOnBackorder.setVerticalAlignment(SwingConstants.TOP);
		lblInventoryOnBackorder.setFontSize(12);
		lblInventoryOnBackorder.setBounds(10, 160, 131, 15);
		panelInventory.add(lblInventoryOnBackorder);
		
		btnPrintLabelsWithBarcodesSmall.setBounds(1715, 223, 177, 56);
		contentPane.add(btnPrintLabelsWithBarcodesSmall);
		btnPrintLabelsWithBarcodesSmall.setBorderWidth(2);
		btnPrintLabelsWithBarcodesSmall.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		btnPrintLabelsWithPricingSmall.setBounds(1715, 290, 177, 56);
		contentPane.add(btnPrintLabelsWithPricingSmall);
		btnPrintLabelsWithPricingSmall.setBorderWidth(2);
		
		btnPrintLabelsWithPricingSmall.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				printLabelsSmallWithPricing();
			}
		});
		
		btnPrintLabelsWithPricingSmall.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		btnPrintLabelsMediumVersion2.setBounds(1715, 357, 177, 56);
		contentPane.add(btnPrintLabelsMediumVersion2);
		btnPrintLabelsMediumVersion2.setBorderWidth(2);
		
		btnPrintLabelsMediumVersion2.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		btnPrintLabelsMediumWithDetails.setBounds(1715, 424, 177, 56);
		contentPane.add(btnPrintLabelsMediumWithDetails);
		btnPrintLabelsMediumWithDetails.setBorderWidth(2);
		
		btnPrintLabelsMediumWithDetails.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				printLabelsMediumWithMetaData();
			}
		});
		
		btnPrintLabelsMediumWithDetails.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		HBButton btnSetupReceiptBand = new HBButton("Setup Receipt Band");
		btnSetupReceiptBand.setBounds(1715, 491, 177, 33);
		contentPane.add(btnSetupReceiptBand);
		
		// The print-band button is enabled only once a receipt band exists for the item.
		btnSetupReceiptBand.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setupReceiptBand();
			}
		});
		
		btnSetupReceiptBand.setFont(new Font("Tahoma", Font.PLAIN, 12));
		btnSetupReceiptBand.setBorderWidth(2);
		
		btnPrintReceiptBand.setBounds(1715, 535, 177, 33);
		contentPane.add(btnPrintReceiptBand);
		
		btnPrintReceiptBand.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				printReceiptBand();
			}
		});
		
		btnPrintReceiptBand.setFont(new Font("Tahoma", Font.PLAIN, 12));
		btnPrintReceiptBand.setBorderWidth(2);
		
		panelAverageCost.setBounds(1191, 14, 235, 192);
		contentPane.add(panelAverageCost);
		panelAverageCost.setLayout(null);
		
		// Covers the labels and the calculation button beneath it until viewAverageCost hides it.
		btnViewAverageCost.setBounds(10, 22, 214, 159);
		panelAverageCost.add(btnViewAverageCost);
		btnViewAverageCost.setFontSize(14);
		btnViewAverageCost.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				viewAverageCost();
			}
		});
		btnViewAverageCost.setBorderWidth(2);
		
		lblAverageCostLabel.setBounds(10, 23, 214, 44);
		panelAverageCost.add(lblAverageCostLabel);
		lblAverageCostLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblAverageCostLabel.setFontSize(18);
		
		lblAverageCost.setBounds(10, 78, 214, 44);
		panelAverageCost.add(lblAverageCost);
		lblAverageCost.setHorizontalAlignment(SwingConstants.CENTER);
		lblAverageCost.setFontSize(45);
		
		btnViewAverageCostCalculation.setBounds(10, 129, 214, 52);
		panelAverageCost.add(btnViewAverageCostCalculation);
		btnViewAverageCostCalculation.setFontSize(14);
		btnViewAverageCostCalculation.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				viewAverageCostCalculation();
			}
		});
		btnViewAverageCostCalculation.setBorderWidth(2);
		
		// The permission check and confirmation take place in
		// convertItemToProvideCostRetailAtTransaction.
		btnConvertToShowCostAndRetailAtTimeOfTransaction.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				convertItemToProvideCostRetailAtTransaction();
			}
		});
		btnConvertToShowCostAndRetailAtTimeOfTransaction.setFontSize(12);
		btnConvertToShowCostAndRetailAtTimeOfTransaction.setBounds(687, 865, 177, 81);
		contentPane.add(btnConvertToShowCostAndRetailAtTimeOfTransaction);
		
		// Built with the user field, which may be null when the dialog is built without a user;
		// setupGUI and loadItemDetails later attach the item.
		panelTag2 = new PanelTag(user, 0);
		panelTag2.setBounds(356, 849, 321, 111);
		contentPane.add(panelTag2);
		
		// viewOnlineStoreDetails runs only when there are no unsaved changes.
		HBButton btnOnlineStoreDetails = new HBButton("Online<br>Store<br>Details");
		
		btnOnlineStoreDetails.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				viewOnlineStoreDetails();
			}
		});
		btnOnlineStoreDetails.setBounds(1436, 22, 456, 184);
		contentPane.add(btnOnlineStoreDetails);
		
		// Links added or removed here are written to the database at once and are not undone by
		// Cancel.
		HBPanel panelCompanies = new HBPanel("Companies Linked to Brand", true, true);
		panelCompanies.setBounds(15, 849, 321, 111);
		contentPane.add(panelCompanies);
		panelCompanies.setLayout(null);
		
		spCompanies.setBounds(10, 21, 224, 79);
		panelCompanies.add(spCompanies);
		btnCompanyRemove.setFont(new Font("Tahoma", Font.PLAIN, 28));
		
		btnCompanyRemove.setBorderWidth(2);
		btnCompanyRemove.setBounds(244, 64, 65, 35);
		panelCompanies.add(btnCompanyRemove);
		
		HBButton btnCompanyAdd = new HBButton("+");
		
		btnCompanyAdd.setFont(new Font("Tahoma", Font.PLAIN, 28));
		
		btnCompanyAdd.setBorderWidth(2);
		btnCompanyAdd.setBounds(244, 21, 65, 35);
		panelCompanies.add(btnCompanyAdd);
		
		cbReprintLabels = new HBCheckBox("Reprint Labels", true);
		cbReprintLabels.setBounds(1711, 575, 112, 23);
		contentPane.add(cbReprintLabels);
		
		// Shows barcode history for the whole item through MiscFunctions.
		HBButton btnViewBarcodeHistory = new HBButton("View Barcode History for Item");
		btnViewBarcodeHistory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewBarcodeHistory();
			}
		});
		btnViewBarcodeHistory.setBounds(687, 641, 321, 46);
		contentPane.add(btnViewBarcodeHistory);
		
		btnCompanyRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				companyRemove();
			}
		});
		
		btnCompanyAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				companyAdd();
			}
		});
		
		btnPrintLabelsMediumVersion2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				printLabelsMedium();
			}
		});
		
		btnPrintLabelsWithBarcodesSmall.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				printLabelsSmallWithBarcode();
			}
		});
	}

  /**
   * Hides the QOH and disables adjusting and viewing transactions while inventory is not tracked.
   * The item's flag itself changes only when updateItem copies the checkbox.
   */
  protected void doInventorySelected() {
    boolean doInv = cbDoInventory.isSelected();

    if (doInv) {
      lblQuantityOnHand.setText(true, "<center>Quantity On Hand");

      lblQOH.setVisible(true);
      btnAdjustQOH.setEnabled(true);
      btnViewTransactions.setEnabled(true);
    } else {
      lblQuantityOnHand.setText(true, "<center>Inventory Not Tracked");

      lblQOH.setVisible(false);
      btnAdjustQOH.setEnabled(false);
      btnViewTransactions.setEnabled(false);
    }
  }

  protected void viewBarcodeHistory() {
    MiscFunctions.viewBarcodeHistory(user, item);
  }

  /**
   * Validates the brand text box and gives its id; Brand.validate throws ExceptionSaveProblem when
   * no valid brand is set, which callers show as an error.
   */
  private Integer getBrandId() throws ExceptionSaveProblem {
    return Brand.validate(txtBrand);
  }

  /**
   * Writes the brand to the text box, refills the brand-line combo keeping the item's current line
   * when it belongs to the brand, and reloads linked companies. On a failure brandId stays null,
   * so the company table ends up empty.
   */
  private void setBrand(Brand b) {
    Integer brandId = null;

    try {
      brandId = Brand.setToTextBox(txtBrand, b);
      updateBrandLines(brandId, item.getBrandLineId());
    } catch (ExceptionSaveProblem e) {
      Utils.showMessageError(e);
    }

    loadCompanyBrandLinks(brandId);
  }

  /**
   * Removes the selected company's link to the current brand in the database right away after a
   * confirmation, then drops the row. No selection means nothing happens.
   */
  protected void companyRemove() {
    try {
      Integer brandId = getBrandId();
      HBObject hbo = tableCompanies.getSelectedObject();
      if (hbo != null) {
        Company c = (Company) hbo;

        int fb = JOptionPane.showConfirmDialog(
            this, "Are you sure you want to remove the ability to order items from '" + c.getName() + "'?", "Remove Company",
            JOptionPane.YES_NO_OPTION);
        if (fb == JOptionPane.YES_OPTION) {
          db.removeCompanyBrandLink(c.getId(), brandId);
          tableCompanies.removeSelectedRow();
        }
      }
    } catch (ExceptionSaveProblem e) {
      Utils.showMessageError(e);
    }
  }

  /**
   * Lets the user choose a company, stores a brand-to-company link in the database at once and
   * adds the row. A null company means the chooser was cancelled.
   */
  private void companyAdd() {
    try {
      Integer brandId = getBrandId();

      DialogCompanyManagement d = new DialogCompanyManagement(user, null, true);
      d.setLocationRelativeTo(this);
      d.setVisible(true);
      Company c = d.getCompany();

      if (null != c) {
        db.insertBrandToCompanyLink(brandId, c.getId());
        tableCompanies.addRow(c);
      }
    } catch (ExceptionSaveProblem e) {
      Utils.showMessageError(e);
    }
  }

  /**
   * Runs only when checkSaveNeeded reports nothing unsaved. The sku shown is the selected Advanced
   * row, or else the master sku. Information returned by the online-store dialog is copied onto
   * the in-memory item and written only by a later save.
   */
  protected void viewOnlineStoreDetails() {
    try {
      //1.  See if they made any item changes and have not saved
      if (!checkSaveNeeded()) {

        //2.  Determine All the Item Sku info to load
        ItemSku is = null;
        // In any view other than Advanced, and when no row is selected, the master sku is used.
        if (itemSkuCurrentView.equals("Advanced")) {
          HBObject o = tableItemSkus.getSelectedObject();
          if (o != null) {
            is = (ItemSku) o;
          }
        }

        if (is == null) {
          is = item.getMasterSku();
        }

        //3.  If there was no issue with the item sku, then show the dialog
        if (is == null) {
          // Reached only when the item has no master sku and nothing was selected.
          JOptionPane.showMessageDialog(this, "Issue with Item Sku to load. Contact Support ERR-352516");
        } else {
          ECommSite eCommSite = ECommSiteFactory.selectSite();
          DialogItemDetailsOnlineStore d =
              new DialogItemDetailsOnlineStore(user, eCommSite.getId(), item.getId(), is.getId());
          d.setLocationRelativeTo(this);
          d.setVisible(true);

          //4.  Update the Item with online store information
          WooCommerceItemInformation wooCommerceItemInformation = d.getWooCommerceItemInformation();
          if (wooCommerceItemInformation != null) {
            item.updateWooCommerceItemInfo(wooCommerceItemInformation);

          }
        }
      }
    } catch (ExceptionUser e) {
      e.printStackTrace();
    }
  }

  /**
   * Only reveals the figure that updateAverageCost already placed under the covering button; the
   * value is not recomputed here.
   */
  protected void viewAverageCost() {
    HBAccess allowed =
        SystemAccess.allowed(AC.AC_ITEM_VIEW_AVERAGE_COST, user);
    if (allowed.isTrue()) {
      btnViewAverageCost.setVisible(false);
    } else {
      Utils.showMessageError(
          "Sorry, you do not have permissions.<br><br>Go to the Help Menu to Gain Access.");
    }
  }

  protected void viewAverageCostCalculation() {
    DialogItemAverageCost d = new DialogItemAverageCost(user, item);
    d.setLocationRelativeTo(this);
    d.setVisible(true);
  }

  /**
   * The retail is locked because the sku auto-adjusts it from the product type markups; only the
   * Advanced view lets the user turn that off.
   */
  protected void whyCantAdjustRetail() {
    Utils.showMessageWarning(
        this,
        "The retail price for this Item Sku is not adjustable because it is set<br>" +
            "to automatically update based on your Product Type markups.<br>" +
            "<br>" +
            "This can be adjusted on the Advanced Tab if you want to<br>" +
            "manually set the retail price."
    );
  }

  /**
   * Copies the Basic transaction-sku fields into the transaction sku. Validation errors end up in
   * the red label beside the panel instead of a dialog, because setupGUI turned off the fields'
   * message boxes. The pricing is then recomputed and the sku is stored on the item.
   */
  protected void syncTransactionItemSku() {
    Utils.setWaitCursor(this);


    ItemSku transactionSKU = item.getTransactionSku(true);

    if (transactionSKU != null) {
      try {
        lblErrorTransactionSku.setText("");

        // Each validate call throws ExceptionSaveProblem on a missing or malformed value, which
        // skips every later step for this sync.
        Integer itemsPerSku = txtBasicTransactionSkuItemsPerSku.validateInteger();
        Double cost = txtBasicTransactionSkuCost.validateDouble();
        Double retail = txtBasicTransactionSkuRetail.validateDouble();

        // Auto-adjusting skus get a locked, dark retail field, because any typed retail is
        // replaced below by the computed one.
        if (transactionSKU.isAutoAdjustRetail()) {
          btnBasicTransactionSkuRetail.setVisible(true);
          txtBasicTransactionSkuRetail.setEditable(false);
          txtBasicTransactionSkuRetail.setBackground(Color.DARK_GRAY);
          txtBasicTransactionSkuRetail.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
        } else {
          btnBasicTransactionSkuRetail.setVisible(false);
          txtBasicTransactionSkuRetail.setEditable(true);
          txtBasicTransactionSkuRetail.setBackground(Color.WHITE);
          txtBasicTransactionSkuRetail.setForeground(Color.BLACK);
        }

        // Keyed by barcode number, so a number listed twice in the table ends up as one entry.
        HashMap<Long, ItemSkuBarcode> barcodes = new HashMap<>();
        for (int row = 0; row < tableBasicTransactionSkuBarcodes.getRowCount(); row++) {
          ItemSkuBarcode barcode = (ItemSkuBarcode) tableBasicTransactionSkuBarcodes.getObject(row);
          barcodes.put(barcode.getBarcode(), barcode);
        }

        //Cost taken from the reference sku's cost per item
        if (transactionSKU.getHowToObtainCost() == 1) {
          lblCostTransactionSkuCost.setBackground(Color.DARK_GRAY);
          lblCostTransactionSkuCost.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
          ItemSku refSku = transactionSKU.getReferenceSku(db);

          if (refSku != null) {
            double costPerItemFromReferenceSku = refSku.getCostPerItem();
            int itemsForThisSku = transactionSKU.getItemsPerSku();
            cost = Utils.round(costPerItemFromReferenceSku * itemsForThisSku);
          } else {
            // A missing reference sku gives a fixed 9999.99 cost instead of failing the sync.
            cost = 9999.99;
          }
        }

        // The pricing object supplies the special-tax total and, for auto-adjust skus, the retail
        // figure that replaces whatever was typed.
        PricingItemSku pis = ItemSku.getItemSkuPricing(db, transactionSKU, cost, retail);
        Double specialTax = pis.getSpecialTaxTotal();
        if (transactionSKU.isAutoAdjustRetail()) {
          retail = pis.getRetailSKU();
        }

        // Only now is the sku itself changed, so a validation failure above leaves it as it was.
        transactionSKU.setItemsPerSku(itemsPerSku);
        transactionSKU.setCost(cost);
        transactionSKU.setRetail(specialTax, retail);
        transactionSKU.setPackagingType(cboBasicTransactionSkuPackaging.getSelectedObjectId());

        transactionSKU.setBarcodesToItemSku(user, barcodes, false);
        item.itemSkuAdd(transactionSKU);

        // Updates skus that take their cost from this one, reloads the sku views from the item and
        // marks the item as needing a save.
        checkToUpdateSkusReferencingThisSku(transactionSKU);
      } catch (ExceptionSaveProblem e) {
        lblErrorTransactionSku.setText(e.getMessage());
      }
    }

    Utils.setDefaultCursor(this);
  }

  protected void whyCantItemsPerSkuBeEdited(ItemSku itemSku) {
    SmokeUtils.showWhyItemSkuItemsPerSkuCantBeAdjusted(db, user, this, itemSku.getItemSkuId());
  }

  /**
   * The master-sku version of the Basic sync. It also keeps what the user is typing, because
   * reloading the sku views overwrites the cost and retail fields with the stored values.
   */
  protected void syncMasterItemSku() {
    Utils.setWaitCursor(this);

    LOGGER.info("syncMasterItemSku - ENTER");

    LOGGER.info("1 - Getting Master Sku");
    ItemSku masterSKU = item.getMasterSku();
    LOGGER.info("2 - Master Sku -> " + masterSKU);

    if (masterSKU != null) {
      LOGGER.info("Master Sku is not null.");
      try {
        lblErrorMasterSku.setText("");

        Integer itemsPerSku = txtBasicMasterSkuItemsPerSku.validateInteger();
        LOGGER.info("itemsPerSku = " + itemsPerSku);
        // Caret positions and the raw text are taken before any changes, because the reload below
        // rewrites the cost and retail fields.
        int caretPositionMasterSkuCost = txtBasicMasterSkuCost.getCaretPosition();
        int caretPositionMasterSkuRetail = txtBasicMasterSkuRetail.getCaretPosition();

        String masterSkuCost = txtBasicMasterSkuCost.getText().trim();
        LOGGER.info("masterSkuCost = " + masterSkuCost);
        String masterSkuRetail = txtBasicMasterSkuRetail.getText().trim();
        LOGGER.info("masterSkuRetail = " + masterSkuRetail);
        Double cost = txtBasicMasterSkuCost.validateDouble();
        LOGGER.info("cost = " + cost);
        Double retail = txtBasicMasterSkuRetail.validateDouble();
        LOGGER.info("retail = " + retail);

        // Rebuilds the master sku's barcode map from the table, one entry per barcode number.
        HashMap<Long, ItemSkuBarcode> barcodes = new HashMap<>();
        for (int row = 0; row < tableBasicMasterSkuBarcodes.getRowCount(); row++) {
          ItemSkuBarcode barcode = (ItemSkuBarcode) tableBasicMasterSkuBarcodes.getObject(row);
          barcodes.put(barcode.getBarcode(), barcode);
        }
        LOGGER.info("barcode count = " + barcodes.size());

        // Pricing is computed from the typed cost and retail; for auto-adjust skus the returned
        // retail wins.
        PricingItemSku pis = ItemSku.getItemSkuPricing(db, masterSKU, cost, retail);

        Double specialTax = pis.getSpecialTaxTotal();
        if (masterSKU.isAutoAdjustRetail()) {
          retail = pis.getRetailSKU();
          LOGGER.info("retail = " + retail);
          // The restored retail text becomes the computed value in its Java double form, so a
          // computed retail of 24.5 shows as 24.5 and not 24.50.
          masterSkuRetail = String.valueOf(retail);
          LOGGER.info("masterSkuRetail = " + masterSkuRetail);
        }

        LOGGER.info("itemsPerSku = " + itemsPerSku);
        LOGGER.info("cost = " + cost);
        LOGGER.info("retail = " + retail);
        LOGGER.info("packaging = " + cboBasicMasterSkuPackaging.getSelectedHBObject().toString());
        LOGGER.info("barcodes = " + barcodes);

        masterSKU.setItemsPerSku(itemsPerSku);
        masterSKU.setCost(cost);
        masterSKU.setRetail(specialTax, retail);
        masterSKU.setPackagingType(cboBasicMasterSkuPackaging.getSelectedObjectId());

        masterSKU.setBarcodesToItemSku(user, barcodes, false);
        item.itemSkuAdd(masterSKU);

        LOGGER.info("checkToUpdateSkusReferencingThisSku - ENTER");
        // This call reloads the Basic panels from the skus, and in doing so
        // basicMasterSkuActiveAdjusted writes the master sku to the database.
        checkToUpdateSkusReferencingThisSku(masterSKU);
        LOGGER.info("checkToUpdateSkusReferencingThisSku - EXIT");
        // Setting the caret can fail if the restored text is shorter than the saved position, so
        // each position is capped at the length of its text.
        txtBasicMasterSkuCost.setText(masterSkuCost);
        txtBasicMasterSkuCost.setCaretPosition(Math.min(caretPositionMasterSkuCost, txtBasicMasterSkuCost.getText().length()));
        // Restores the retail text, which for auto-adjust skus is the computed retail set above.
        txtBasicMasterSkuRetail.setText(masterSkuRetail);
        txtBasicMasterSkuRetail.setCaretPosition(Math.min(caretPositionMasterSkuRetail, txtBasicMasterSkuRetail.getText().length()));
        LOGGER.info("syncMasterItemSku - COMPLETE");
      } catch (ExceptionSaveProblem e) {
        LOGGER.error(e.getMessage());
        lblErrorMasterSku.setText(e.getMessage());
        Utils.setDefaultCursor(this);
      }
    } else {
      LOGGER.info("Master Sku is null.");
    }
    LOGGER.info("syncMasterItemSku - EXIT");

    Utils.setDefaultCursor(this);
  }

  /**
   * Barcodes can only be attached to a sku that already has a database id. The add dialog is told
   * about every barcode already in either Basic table, so none is offered twice. The table passed
   * in gets the new row, and the sku is returned for the caller to put back on the item.
   */
  protected ItemSku barcodeAdd(ItemSku itemSku, HBTable table) {
    //The item sku needs to be saved before a barcode can be tied to it.
    if (itemSku != null && itemSku.getItemSkuId() != null) {
      // Both Basic tables are always scanned, whichever table the barcode is being added to.
      HashSet<Long> barcodesNotToUse = new HashSet<>();

      for (int row = 0; row < tableBasicMasterSkuBarcodes.getRowCount(); row++) {
        ItemSkuBarcode isb = (ItemSkuBarcode) tableBasicMasterSkuBarcodes.getObject(row);
        barcodesNotToUse.add(isb.getBarcode());
      }

      for (int row = 0; row < tableBasicTransactionSkuBarcodes.getRowCount(); row++) {
        ItemSkuBarcode isb = (ItemSkuBarcode) tableBasicTransactionSkuBarcodes.getObject(row);
        barcodesNotToUse.add(isb.getBarcode());
      }

      DialogItemSkuBarcodeAdd d = new DialogItemSkuBarcodeAdd(user, itemSku.getItemSkuId(), barcodesNotToUse);
      d.setLocationRelativeTo(this);
      d.setVisible(true);

      ItemSkuBarcode isb = d.getItemSkuBarcode();

      // A null barcode means the add dialog was cancelled, and nothing changes.
      if (isb != null) {
        table.addRow(isb);
        itemSku.barcodeAdd(isb);
        saveNeeded = true;
      }
    } else {
      JOptionPane.showMessageDialog(this, "Must save the Item Sku before you can add barcodes.");
    }
    return itemSku;
  }

  /**
   * Needs the delete-barcode permission and a selected row. The barcode is released through
   * BarcodeFactory as soon as the user confirms, before any save, and is then removed from the
   * table and the sku.
   */
  protected ItemSku barcodeRemove(ItemSku itemSku, HBTable table) {
    if (BarcodeFactory.userCanDeleteBarcode(user)) {
      ItemSkuBarcode isb = (ItemSkuBarcode) table.getSelectedObject();
      if (isb != null) {
        String message = "Are you sure you want to delete this barcode?<br><br>If an item is scanned, it will not be found.";

        // Printable barcodes get a longer warning: the message says a generated barcode that is
        // deleted can never be used in the system again.
        if (isb.isPrintable()) {
          message += "<br><br>This is a " + SMoKEMetaData.getSystemName() + " generated barcode.<br><br>Deleting it means "
              + "it can never be used in the system again.<br><br>An Item Sku can have multiple barcodes so it is "
              + "recommended to leave it on<br>unless you are absolutely certain all of these items are no longer available.";
        }

        if (Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?", message)) {
          BarcodeFactory.setBarcodeToAvailable(user.getId(), isb.getBarcode());
          table.removeRowsSelected();
          itemSku.barcodeRemove(isb);
          saveNeeded = true;
        }
      } else {

        JOptionPane.showMessageDialog(this, "Must select a barcode to remove.");
      }
    } else {
      JOptionPane.showMessageDialog(this, "You do not have access. Request access on the HELP menu.");
    }
    return itemSku;
  }

  /**
   * Generates a new barcode for a sku that already has an id, avoiding every number in both Basic
   * tables, and adds it to the sku and the given table. Without an id the user is told to save
   * first.
   */
  protected ItemSku generateNewBarcode(HBTable table, ItemSku itemSku) {
    //The item sku needs an id before a barcode can be generated for it.
    if (itemSku != null && itemSku.getId() != null) {
      Utils.setWaitCursor(this);

      HashSet<Long> barcodesNotToUse = new HashSet<>();

      for (int row = 0; row < tableBasicMasterSkuBarcodes.getRowCount(); row++) {
        ItemSkuBarcode isb = (ItemSkuBarcode) tableBasicMasterSkuBarcodes.getObject(row);
        barcodesNotToUse.add(isb.getBarcode());
      }

      for (int row = 0; row < tableBasicTransactionSkuBarcodes.getRowCount(); row++) {
        ItemSkuBarcode isb = (ItemSkuBarcode) tableBasicTransactionSkuBarcodes.getObject(row);
        barcodesNotToUse.add(isb.getBarcode());
      }

      ItemSkuBarcode isb = BarcodeFactory.generateBarcode(user, itemSku.getId(), barcodesNotToUse);
      itemSku.barcodeAdd(isb);
      table.addRow(isb);

      Utils.setDefaultCursor(this);
    } else {
      JOptionPane.showMessageDialog(this, "Must save the Item Sku before you can add barcodes.");
    }

    // Set on both paths, so even the refusal for an unsaved sku marks the item as needing a save.
    saveNeeded = true;
    return itemSku;
  }

  /**
   * Opens the inventory history for the item from a fixed start date with no end, then refreshes
   * QOH and average cost because the dialog may have changed them.
   */
  protected void viewInventoryAdjustments() {
    DialogInventoryHistory d =
        new DialogInventoryHistory(user, new DateTime(2016, 1, 1, 0, 0), null, item, false);
    d.setLocationRelativeTo(this);
    d.setVisible(true);

    updateQOH();
  }

  /**
   * Recomputes the average cost, clears the item's QOH and reads it back for the label, then asks
   * for an online-store sync when ModuleFactory allows that module.
   */
  private void updateQOH() {
    Utils.setWaitCursor(this);

    updateAverageCost();
    item.setQOH(null);
    lblQOH.setText(String.valueOf(item.getQOH()));

    //Need to update the online store if its module is installed
    if (ModuleFactory.allowModuleToBeUsed(8)) {
      SmokeUtils.onlineStoreItemSync(null, item.getId(), 2, "");
    }

    Utils.setDefaultCursor(this);
  }

	/**
	 * Copies the desired display and backstock numbers chosen in the dialog onto the matching skus
	 * of the item. Nothing is written here; the values reach the database with the next save. A
	 * null result means the dialog was cancelled.
	 */
	protected void setDesired() {
		final DialogItemSkuSetDesired d = new DialogItemSkuSetDesired(user, item.getId());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		DesiredDetails dd = d.getDesiredDetails();
		if (dd != null) {
			for (HBItemSkuForDesired is : dd.getItemSkus()) {
				// Looked up by sku id in the item's own sku map, so the dialog's results must use
				// ids of skus that belong to this item.
				ItemSku isOnItem = item.getItemSkus().get(is.getItemSkuId());
				isOnItem.setDesiredBackstock(is.getDesiredBackstock());
				isOnItem.setDesiredDisplay(is.getDesiredDisplay());
				item.itemSkuAdd(isOnItem);
			}
		}
	}
	protected void setItemReorderAlerts() {
		final DialogItemReorderAlerts d = new DialogItemReorderAlerts(user, item);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	/**
	 * Makes the selected Advanced row the master sku and reloads the table. itemSkuLoad puts the
	 * master at row 0, so selecting the first row reselects the new master.
	 */
	protected void itemSkuSetAsMaster() {
		HBObject hbo = tableItemSkus.getSelectedObject();
		if (hbo != null) {
			ItemSku itemSkuSelected = (ItemSku) hbo;
			setMasterItemSku(itemSkuSelected);
			itemSkuLoad(item);
			Utils.selectFirstRow(tableItemSkus);
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select an item to edit.");
		}
	}
	/**
	 * Passing null clears the master, as itemSkuRemove does after deleting the master sku.
	 */
	private void setMasterItemSku(ItemSku itemSku) {
		item.setMasterSku(db, itemSku);
		item.itemSkuAdd(itemSku); // updates it locally too
	}
	/**
	 * Item notes are handled in their own dialog and are not part of the form fields copied by
	 * updateItem.
	 */
	protected void addItemNotes() {
		final DialogItemNotes d = new DialogItemNotes(user, item);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	/**
	 * Reloading with the new filter rebuilds the Advanced table.
	 */
	protected void activeItemSkuClicked() {
		itemSkuLoad(item);
	}
	/**
	 * SmokeUtils.checkIfUsedItemId returns null when the item id cannot be found, a map of
	 * referencing places to counts when something still uses the item, and an empty map when it is
	 * free to delete. After a confirmed delete the dialog is only hidden, so close and its save
	 * prompt are skipped.
	 */
	private void itemRemove() {
		HashMap<String, Integer> map = SmokeUtils.checkIfUsedItemId(db, item.getId());
		if (map == null) {
			JOptionPane.showMessageDialog(this, "Item Id was not able to be found. Contact Support! Error IS-141");
		}
		else if (map.size() > 0) {
			String s = "The following references prevent this item from being deleted:<br>";			
			for (Map.Entry<String, Integer> m: map.entrySet()) {
				s += m.getKey() + " -> " + m.getValue() + "<br>";
			}
			Utils.showMessageWarning(this, s);
			JOptionPane.showMessageDialog(this, s);
		}
		else {
			if (Utils.getUserResponseYesTrueOrNoFalse(this, "Delete Item?", "Are you sure you want to delete this Item?")) {	
				db.deleteItem(item);
				this.setVisible(false);
			}
		}
	}
	
	/**
	 * Deletes the selected Advanced sku only after every check passes: SmokeUtils confirms it can
	 * be removed, the user confirms, no other sku takes its cost from it, it has no barcodes and
	 * it is not the only row. The sku is then deleted from the database and from the item, and the
	 * master is cleared if it was the master.
	 */
	protected void itemSkuRemove() {
		HBObject hbo = tableItemSkus.getSelectedObject();
		if (hbo != null) {
			ItemSku itemSkuToDelete = (ItemSku) hbo;
			// The final false asks for the explanation without the active-only restriction used by
			// the false in the reference check below.
			boolean deletable = SmokeUtils.showWhyItemSkuCantBeRemoved(db, user, this, itemSkuToDelete.getItemSkuId(), false);
			if (deletable) {
				try {
					if (Utils.getUserResponseYesTrueOrNoFalse(this, "Delete Item Sku?", "Are you sure you want to delete this Item Sku?<br><br>If you are removing the last Item Sku and it is the Master Sku, <br>then the Item will be automatically saved when you remove this Item Sku.")) {
						// do other item skus reference it? If so, prevent
						if (doOtherSkusReferenceThisSku(itemSkuToDelete, false)) {
							// Thrown Exceptions serve only to carry the message to the catch
							// below, which shows it in a dialog.
							throw new Exception("<html>This Item Sku is referenced by other Item Skus for this item.<br><br>Please remove those references to this Item Sku or delete those Item Skus first.");
						}
						else if (itemSkuToDelete.getBarcodeCount() > 0) {
							throw new Exception("<html>This Item Sku has " + itemSkuToDelete.getBarcodeCount() + " barcodes assigned to it.<br><br>You must first remove those barcodes to be able to delete the Item Sku.");						
						}
						// The item has to keep at least one sku, so deleting the only listed row
						// is refused.
						if (tableItemSkus.getRowCount() == 1) {
							Utils.showMessageError("You are removing the last Item Sku for this item.<br><br>Items must have at least one Item Sku. Create a new one first, then delete this one.");
						}
						else {
							itemSkuToDelete.delete(db);
							item.itemSkuRemove(itemSkuToDelete.getItemSkuId());	// remove it locally too
							if (itemSkuToDelete.isMasterSku()) {
								setMasterItemSku(null); // make sure update the item too
							}
							tableItemSkus.removeRowsSelected();	
							updateActiveCaption();
						}		
					}
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(this, ex.getMessage());
				}
			}
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select an item to edit.");
		}
	}
	/**
	 * Edits the item's on-screen button text and image image path in a separate dialog and copies
	 * them onto the item only when the dialog reports a change. Nothing is saved here.
	 */
	protected void setupGUIButton() {
		if (!item.isSystemItem()) {
			String guiDisplayText = item.getGuiDisplayText();
			String imagePath = item.getImage();
			final DialogItemDetailsGuiButton d = new DialogItemDetailsGuiButton(user, guiDisplayText, imagePath);
			d.setLocationRelativeTo(this);
			d.setVisible(true);			
			if (d.wasAdjusted()) {
				item.setImage(d.getImagePath());
				item.setGuiDisplayText(d.getGuiDisplayText());
			}
		}
		else {
			JOptionPane.showMessageDialog(this, "Cannot adjust System Items or unsaved items.");
		}
	}
	
	/**
	 * Set by setupGUI when the item cannot be loaded. The dialog cannot close itself during
	 * construction, so the windowActivated listener closes it the first time it is activated.
	 */
	private boolean closeWindowBecauseItemCouldNotBeFound = false;
	/**
	 * All three view panels are shown in setupGUI first, and then exactly one is left visible.
	 */
	private HBPanel pItemSkuBasic = new HBPanel(0);
	private HBPanel pItemSkuAdvanced = new HBPanel(0);
	private HBPanel pItemSkuCostAndRetailProvidedAtTimeOfTransaction = new HBPanel(0);
	private HBPanel pItemSkuBasicMasterSku = new HBPanel("Master Item Sku", true);
	private HBPanel pItemSkuBasicTransactionItemSku = new HBPanel("Transaction Item Sku", true);
	/**
	 * Fixed explanatory texts at the top of the two Basic sku panels.
	 */
	private final HBLabel lblTheMasterItem = new HBLabel(true, "The Master Item Sku is what you would typically order from a vendor company. For example, you would order a box of cigars and not a single cigar."); 
	private final HBLabel lblTheTransactionItem = new HBLabel(true, "The Transaction Item Sku is what you would typically sell to a customer. For example, you would normally sell a single cigar and not a box. You can always sell a box as well, but this is the default that will be put on the transaction if you click to add it via the menu. If you scan a barcode, then the associated Item Sku will be added.");
	private HBLabel lblCostTransactionSkuCost = new HBLabel("Cost");
	/**
	 * The Basic text fields are created in buildGUI; only the combos, buttons and labels around
	 * them are built by field initializers.
	 */
	private HBTextField txtBasicMasterSkuItemsPerSku;
	private HBComboBox<ItemSkuPackagingType> cboBasicMasterSkuPackaging = new HBComboBox<ItemSkuPackagingType>("Master Sku Packaging Type");
	private HBTextField txtBasicMasterSkuCost;
	private HBTextField txtBasicMasterSkuRetail;
	private HBButton btnBasicMasterSkuItemsPerSkuNotEditable = new HBButton("?");
	private HBLabel lblBasicMasterSkuItemsPerSku = new HBLabel();
	private HBButton btnBasicMasterSkuRetail = new HBButton("?");
	private HBButton btnBasicTransactionSkuRetail = new HBButton("?");
	private HBButton btnBasicTransactionSkuItemsPerSkuNotEditable = new HBButton("?");
	private HBLabel lblBasicTransactionSkuItemsPerSku = new HBLabel();
	private HBTextField txtBasicTransactionSkuItemsPerSku;
	private HBComboBox<ItemSkuPackagingType> cboBasicTransactionSkuPackaging = new HBComboBox<ItemSkuPackagingType>("Transaction Sku Packaging Type");
	private HBTextField txtBasicTransactionSkuCost;
	private HBTextField txtBasicTransactionSkuRetail;
	private HBButton btnRemoveBarcodesBasicTransactionSku = new HBButton("-");
	private HBButton btnRemoveBarcodesBasicMasterSku = new HBButton("-");
	private HBButton btnAddBarcodesBasicMasterSku = new HBButton("+");
	private HBButton btnAddBarcodesBasicTransactionSku = new HBButton("+");
	
	/**
	 * Loads the item and fills the combos. If the item has no master sku it creates starter skus
	 * when none exist, or forces the Advanced view when skus exist but none is the master. It then
	 * picks the view to show and fills every field through loadItemDetails.
	 */
	private void setupGUI(Integer itemId, String itemSkuViewToShow) {
		boolean showAdvancedPanel = false;
		
		// Barcode buttons follow the user's barcode permissions from the start; the table
		// selection callback can later change the remove buttons.
		btnAddBarcodesBasicMasterSku.setEnabled(BarcodeFactory.userCanAddManufacturerBarcode(user));
		btnRemoveBarcodesBasicMasterSku.setEnabled(BarcodeFactory.userCanDeleteBarcode(user));
		btnAddBarcodesBasicTransactionSku.setEnabled(BarcodeFactory.userCanAddManufacturerBarcode(user));
		btnRemoveBarcodesBasicTransactionSku.setEnabled(BarcodeFactory.userCanDeleteBarcode(user));
		// All three panels are made visible before one is chosen, so the choice below starts from
		// a known state.
		pItemSkuAdvanced.setVisible(true);
		pItemSkuBasic.setVisible(true);
		pItemSkuCostAndRetailProvidedAtTimeOfTransaction.setVisible(true);
		
		if (itemId != null) {
			item = db.itemGetFromId(itemId);
			// no master item sku: create starter skus if the item has none at all
			if (item != null && item.getMasterSku() == null) {
				// The loop counts active and inactive skus, and only their sum matters: starter
				// skus are created only when the item has no skus at all.
				int activeCount = 0;
				int inactiveCount = 0;
				for (ItemSku sku : item.getItemSkus().values()) {
					if (sku.isActive()) {
						activeCount++;
					}
					else {
						inactiveCount++;
					}
				}
				if (activeCount <= 0 && inactiveCount <= 0) {
					item.createStarterItemSkus(db);
				}
				else {
					// skus exist but none is the master, so show the advanced panel
					showAdvancedPanel = true;
				}
			}
			panelTag2.setObject(item);
		}
		// Also reached when itemId is null, because item is still null then.
		if (item == null) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Could not locate this item. Contact support if you think this is a mistake.");
			closeWindowBecauseItemCouldNotBeFound = true;
		}
		else {
			// load combo boxes
			for (ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
				if (!pt.isSystemProductType()) { // system product types can't be chosen for an item
					cboProductTypeO.addItem(pt);
				}
			}

			// Runs before the cigar combos are filled and before loadItemDetails, so it decides
			// visibility and permissions only and must not read combo selections.
			enableAndShowFormData();
			
			Collection<CigarShape> shapes = SMoKEMetaData.getShapes().values();
			for (CigarShape shape : shapes) {
				cboShape.addItem(shape);
			}
			Collection<CigarColor> colors = SMoKEMetaData.getColors().values();
			for (CigarColor color : colors) {
				cboColor.addItem(color);
			}
			Collection<CigarStrength> strengths = SMoKEMetaData.getStrengths().values();
			for (CigarStrength strength : strengths) {
				cboStrength.addItem(strength);
			}
			Collection<CigarBody> bodies = SMoKEMetaData.getBodies().values();
			for (CigarBody body : bodies) {
				cboBody.addItem(body);
			}			
			// Each ButtonGroup makes its pair of radios exclusive, so exactly one source is chosen
			// for the age requirement and one for reward eligibility.
			ButtonGroup bg = new ButtonGroup();
			bg.add(rdMinAgeSetItemSpecific);
			bg.add(rdMinAgeUseProductType);
			
			ButtonGroup bg2 = new ButtonGroup();
			bg2.add(rdEligibleForRewardsUseProductTypeDefault);		
			bg2.add(rdEligibleForRewardsSpecificToThisItem);
			
			cboBasicMasterSkuPackaging.addAll(ItemSkuPackagingType.getPackagingTypes());
			cboBasicTransactionSkuPackaging.addAll(ItemSkuPackagingType.getPackagingTypes());
			// These are starting selections; setPackaging later selects each sku's own packaging.
			// -5 is also the packaging itemSkuAdd gives a new master sku, and -4 is what
			// itemSkuAdd calls PACKAGING_TYPE_SINGLE.
			cboBasicMasterSkuPackaging.setSelectedHBObjectId(-5);
			cboBasicTransactionSkuPackaging.setSelectedHBObjectId(-4);
			
			// An empty Basic sku field fails validation instead of being read as no value.
			txtBasicTransactionSkuItemsPerSku.setRequireValue(true);
			txtBasicTransactionSkuCost.setRequireValue(true);
			txtBasicTransactionSkuRetail.setRequireValue(true);
			txtBasicMasterSkuItemsPerSku.setRequireValue(true);
			txtBasicMasterSkuCost.setRequireValue(true);
			txtBasicMasterSkuRetail.setRequireValue(true);

			// With message boxes off, validation failures appear only in the red error labels set
			// by the sync methods.
			txtBasicTransactionSkuItemsPerSku.setShowMessageBox(false);
			txtBasicTransactionSkuCost.setShowMessageBox(false);
			txtBasicTransactionSkuRetail.setShowMessageBox(false);
			txtBasicMasterSkuItemsPerSku.setShowMessageBox(false);
			txtBasicMasterSkuCost.setShowMessageBox(false);
			txtBasicMasterSkuRetail.setShowMessageBox(false);
			
			// view to show
			if (itemSkuViewToShow != null && itemSkuViewToShow.equals("Basic")) {
				// An explicit view argument wins even over the Advanced view forced by a missing
				// master sku.
				showAdvancedPanel = false;
			}
			else if (itemSkuViewToShow != null && itemSkuViewToShow.equals("Advanced")) {
				showAdvancedPanel = true;
			}
			else if (!showAdvancedPanel) { // only check this if we haven't already determined we need to show advanced if no master item sku
				// The preference is read only when no view was passed and Advanced was not already
				// forced. A preference value other than Basic or Advanced leaves the Basic view
				// selected.
				UserPreference up = user.getPreference("item_sku_view_default");
				if (up != null) {
					if (up.getValue().equals("Basic")) {
						showAdvancedPanel = false;
					}
					else if (up.getValue().equals("Advanced")) {
						showAdvancedPanel = true;
					}
				}
				else {
					showAdvancedPanel = true; // default to advanced
				}
			}
			// Basic is the opposite of Advanced until the transaction-time check below may turn
			// off both.
			boolean showBasicPanel = !showAdvancedPanel;
			// The && binds before the ||, so the transaction-time view is chosen either because it
			// was asked for by name or because the item is flagged for it.
			if (itemSkuViewToShow != null && itemSkuViewToShow.equals("Cost & Retail Provided at Time of Transaction") 
					|| item.isProvideCostRetailAtTransaction()) {
				showBasicPanel = false;
				showAdvancedPanel = false;
			}
			// Exactly one panel ends up visible: Advanced, Basic, or the transaction-time panel
			// when both of the others are off.
			pItemSkuAdvanced.setVisible(showAdvancedPanel);
			pItemSkuBasic.setVisible(showBasicPanel);
			pItemSkuCostAndRetailProvidedAtTimeOfTransaction.setVisible(!showBasicPanel && !showAdvancedPanel);
			btnConvertToShowCostAndRetailAtTimeOfTransaction.setVisible(true);
			// itemSkuCurrentView is set together with the panels, and the toggle text names the
			// other view.
			if (showAdvancedPanel) {
				itemSkuCurrentView = "Advanced";
				miItemSkuSwapView.setText("Show Basic View");
				btnItemSkuToggleView.setText("Show Basic View");
			}
			else if (showBasicPanel) {
				miItemSkuSwapView.setText("Show Advanced View");
				btnItemSkuToggleView.setText("Show Advanced View");
				itemSkuCurrentView = "Basic";
			}
			else {
				miItemSkuSwapView.setVisible(false);
				btnItemSkuToggleView.setVisible(false);
				itemSkuCurrentView = "Cost & Retail Provided at Time of Transaction";
				btnConvertToShowCostAndRetailAtTimeOfTransaction.setVisible(false);
			}
			// Fills every form field from the loaded item; it runs only when the item was found.
			loadItemDetails();
		}
	}
	/**
	 * Attaches listeners after setupGUI has filled the controls, so the product-type and packaging
	 * selections made during loading do not run their handlers.
	 */
	private void setupListeners() {
		cboProductTypeO.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				productTypesChanged();
			}
		});	
		rdMinAgeUseProductType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ageRadiosClicked();
			}
		});
		rdMinAgeSetItemSpecific.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ageRadiosClicked();
			}
		});
		// Only windowActivated adds behaviour: it closes a dialog whose item could not be loaded.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent arg0) {
				super.windowClosing(arg0);
			}
			public void windowClosed(WindowEvent arg0) {
			}
			public void windowActivated(WindowEvent e) {
				super.windowActivated(e);
				if (closeWindowBecauseItemCouldNotBeFound) {
					closeImmediately();
				}
			}
		});
		// Registers the six Basic sku fields with their callback ids, so validated changes reach
		// valueUpdated and from there the matching sync method.
		txtBasicMasterSkuItemsPerSku.setCallback(BASIC_MASTER_SKU_ITEMS_PER_SKU, this);
		txtBasicMasterSkuCost.setCallback(BASIC_MASTER_SKU_COST, this);
		txtBasicMasterSkuRetail.setCallback(BASIC_MASTER_SKU_RETAIL, this);
		txtBasicTransactionSkuItemsPerSku.setCallback(BASIC_TRANSACTION_SKU_ITEMS_PER_SKU, this);
		txtBasicTransactionSkuCost.setCallback(BASIC_TRANSACTION_SKU_COST, this);
		txtBasicTransactionSkuRetail.setCallback(BASIC_TRANSACTION_SKU_RETAIL, this);
		
		// The updatingPackaging guard skips the sync when the selection is made in code. Without
		// it, a sync would reload the panels, setPackaging would fire the listener and start
		// another sync.
		cboBasicMasterSkuPackaging.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!updatingPackaging) {
					syncMasterItemSku();
				}
			}
		});
		cboBasicTransactionSkuPackaging.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!updatingPackaging) {
					syncTransactionItemSku();
				}
			}
		});		
	}
	/**
	 * True only while setPackaging changes a packaging combo.
	 */
	private boolean updatingPackaging = false;

	private HBButton btnConvertToRegular = new HBButton("Convert to Regular Item");
	private HBCheckBox chckbxBasicTransactionSkuActive = new HBCheckBox("Active");
	private HBCheckBox chckbxBasicMasterSkuActive = new HBCheckBox("Active");
	/**
	 * Hides the dialog directly, skipping close and its save prompts.
	 */
	protected void closeImmediately(){this.setVisible(false);}
	/**
	 * When the item-specific radio is on, the combo shows the item's own eligibility, or the
	 * product type's default when the item has none. For example, a product type eligible by
	 * default and an item with no setting selects index 1, YES.
	 */
	protected void eligibleForRewardsAdjust(){
		if(rdEligibleForRewardsSpecificToThisItem.isSelected()){
			Boolean eligible = item.isEligibleForRewards();
			cboEligibleForRewards.setVisible(true);
			cboEligibleForRewards.setEnabled(true);
			if(eligible != null){
				cboEligibleForRewards.setSelectedIndex(BooleanUtils.toInteger(eligible));
				
			}else{
				ProductType pt = item.getProductType();
				cboEligibleForRewards.setSelectedIndex(BooleanUtils.toInteger(pt.isEligibleForRewards()));
			}
			
		}else{
			cboEligibleForRewards.setEnabled(false);
			cboEligibleForRewards.setVisible(false);
		}
	}

	/**
	 * Fills the age box with the item's stored age when the item-specific radio is on, and
	 * otherwise clears and locks it. The age reaches the item only through updateItem.
	 */
	protected void ageRadiosClicked(){
		if(rdMinAgeSetItemSpecific.isSelected()){
			Integer ageForItem = item.getAgeRequirement();
			if(ageForItem != null){
				txtMinAgeItemSpecific.setText(String.valueOf(ageForItem));
			}else{
				txtMinAgeItemSpecific.setText("");
			}
			txtMinAgeItemSpecific.setEditable(true);
			txtMinAgeItemSpecific.setEnabled(true);
		}else{
			txtMinAgeItemSpecific.setText("");
			txtMinAgeItemSpecific.setEditable(false);
			txtMinAgeItemSpecific.setEnabled(false);
		}
	}

	protected void setSaveNeeded() {
		saveNeeded = true;
	}

	/**
	 * Asks for a new line name and writes a brand line for the current brand to the database right
	 * away, then reloads the combo with the new line selected. A cancelled or blank answer does
	 * nothing, and an invalid brand is reported through the catch.
	 */
	protected void adjustBrandLines(){
		try{
			Integer brandId = getBrandId();
			String lineName = JOptionPane.showInputDialog(this, "What is the Brand Line?");
			if(null != lineName){
				lineName = lineName.trim();
				if(lineName.length() > 0){
					BrandLine brandLine = new BrandLine(null, lineName, brandId, null, null);
					brandLine.updateOrInsert(db);
					updateBrandLines(brandId, brandLine.getId());
				}
			}
		}catch(Exception e){
			Utils.showMessageError(e);
		}
	}

	/**
	 * Compares the old and new product types, warns when markups or applicable special taxes
	 * differ, and then switches the item. The item is written to the database at once through
	 * updateOrInsert, without waiting for Save.
	 */
	protected void productTypesChanged(){
		ProductType pt = cboProductTypeO.getSelectedObject();
		if(pt != null){
			ProductType ptOriginal = item.getProductType();
			LinkedHashMap<Integer, SpecialTax> specialTaxes = SMoKEMetaData.getSpecialTaxMap();
			StringBuffer sbOriginalSpecialTax = new StringBuffer();
			StringBuffer sbNewSpecialTax = new StringBuffer();
			// Each list is built as text with one line per special tax that applies, so comparing
			// the two strings shows whether the set of taxes changed.
			for(SpecialTax st : specialTaxes.values()){
				if(st.applyToProductType(ptOriginal)){
					sbOriginalSpecialTax.append(st.getName() + " -> " + st.getDisplayableDescription() + "<br>");
				}
			}
			for(SpecialTax st : specialTaxes.values()){
				if(st.applyToProductType(pt)){
					sbNewSpecialTax.append(st.getName() + " -> " + st.getDisplayableDescription() + "<br>");
				}
			}
			boolean specialTaxChanged = !sbOriginalSpecialTax.toString().equals(sbNewSpecialTax.toString());
			// Any difference in MSRP markup, retail markup or special taxes triggers one warning;
			// the message lists only the parts that differ.
			if(ptOriginal.getMarkupToMSRP() != pt.getMarkupToMSRP() 
					|| ptOriginal.getMarkupToRetail() != pt.getMarkupToRetail()
					|| specialTaxChanged){
				String m = "You have changed the product type and the new product type has different markups and/or taxes associated."
						+ "<br><br>Be sure to go into each Item Sku to correct your pricing.";
				String mO = "<br><br>Original Product Type - " + ptOriginal.getName();
				String mN = "<br><br>New Product Type - " + pt.getName();
				if(ptOriginal.getMarkupToMSRP() != pt.getMarkupToMSRP()){
					mO = mO + "<br>Markup to MSRP: " + Constants.PERCENTAGE.format(ptOriginal.getMarkupToMSRP());
					mN = mN + "<br>Markup to MSRP: " + Constants.PERCENTAGE.format(pt.getMarkupToMSRP());
				}
				if(ptOriginal.getMarkupToRetail() != pt.getMarkupToRetail()){
					mO = mO + "<br>Markup to Retail: " + Constants.PERCENTAGE.format(ptOriginal.getMarkupToRetail());
					mN = mN + "<br>Markup to Retail: " + Constants.PERCENTAGE.format(pt.getMarkupToRetail());
				}
				if(specialTaxChanged){
					if(sbOriginalSpecialTax != null && sbOriginalSpecialTax.length() > 0){
						mO = mO + "<br>Special Tax:<br>" + sbOriginalSpecialTax.toString();
					}else{
						mO = mO + "<br>Special Tax: None";
					}
					if(sbNewSpecialTax != null && sbNewSpecialTax.length() > 0){
						mN = mN + "<br>Special Tax:<br>" + sbNewSpecialTax.toString();
					}else{
						mN = mN + "<br>Special Tax: None";
					}
				}
				m = m + mO + mN;
				Utils.showMessageWarning(this, m);
			}
			
			// Updates the default texts on the age and reward radios and shows the cigar panel
			// only for cigar types.
			updateProductTypeLabels(pt);
			panelProductTypeDetails.setVisible(ProductType.isCigar(pt));
			item.setProductType(db, pt.getId());
			item.updateOrInsert(db);
		}
	}

	/**
	 * Ticking Active needs an active product type. It also ticks Do Inventory and, when every sku
	 * is inactive, offers to activate them all, then saves and reopens. Unticking needs a zero QOH
	 * and asks before deactivating the active skus listed in the Advanced table.
	 */
	protected void activeClicked(){
		if(cbActive.isSelected()){
			ProductType pt = cboProductTypeO.getSelectedObject();
			if(pt != null){
				// The tick is undone, so the checkbox never shows an active item with an inactive
				// product type.
				if(!pt.isActive()){
					JOptionPane.showMessageDialog(this, "Must activate product type prior to activating items using that product type.");
					cbActive.setSelected(false);
				}else{
					cbDoInventory.setSelected(true);
					// offer to activate the item skus if none of them is active
					LOGGER.info("ITEM ACTIVATED. ITEM SKU COUNT: " + item.getItemSkus().size());
					// Counts every sku of the item, not just the listed ones; the offer appears
					// only when there are no active skus and at least one inactive sku.
					int activeSkus = 0, inactiveSkus = 0;
					for(ItemSku is : item.getItemSkus().values()){
						if(is.isActive()){
							activeSkus++;
						}else{
							inactiveSkus++;
						}
					}
					if(activeSkus == 0 && inactiveSkus > 0){
						if(Utils.getUserResponseYesTrueOrNoFalse(this, "Activate Item Skus?", "This item has " + inactiveSkus + " skus that are set to inactive."
								+ "<br><br>Would you like to set them to active?")){
							// Each reactivated sku is written to the database at once and put back
							// on the item.
							for(ItemSku is : item.getItemSkus().values()){
								if(!is.isActive()){
									is.setActive(true);
									is.updateOrInsert(db);
									item.itemSkuAdd(is);
								}
							}
							// The reopened dialog uses the user's preferred sku view, or Advanced
							// when there is no preference.
							UserPreference up = user.getPreference("item_sku_view_default");
							String itemSkuViewToLoad = (up != null) ? up.getValue() : ITEMSKU_VIEW_ADVANCED;
							// Saving without closing and then closeThisWindow reloads the item, so
							// the dialog shows the newly activated skus.
							if(saveItem(false)){
								closeThisWindow(itemSkuViewToLoad);
							}
						}
					}
				}
			}
		}else{
			// an item with stock on hand can't be deactivated
			StringBuffer sbActive = new StringBuffer();
			// The check is on the item's current QOH; any non-zero value, including a negative
			// one, keeps the item active.
			if(item.getQOH().intValue() != 0){
				Utils.showMessageWarning(this, "You must set the QOH to zero to deactivate an item.");
				cbActive.setSelected(true);
			}else{
				// Only rows in the Advanced table are listed and deactivated here.
				for(HBObject hbo : tableItemSkus.getObjects()){
					ItemSku is = (ItemSku)hbo;
					if(is.isActive()){
						sbActive.append(is.getPackagingTypeWithQuantity() + " [id=" + is.getItemSkuId()+ "]<br>");
					}
				}
				if(sbActive.length() > 0){
					if(Utils.getUserResponseYesTrueOrNoFalse(this, "Deactivate All Item Skus?", "<Deactivating an item will also deactivate the following skus:<br>"
							+ sbActive.toString() + "<br><br>Continue?")){
						for(HBObject hbo : tableItemSkus.getObjects()){
							ItemSku is = (ItemSku)hbo;
							if(is.isActive()){
								is.setActive(false);
								is.updateOrInsert(db);
							}
						}
						// Each deactivated sku has already been written, and the table is rebuilt
						// from the item.
						itemSkuLoad(item);
					}else{
						// Declining restores the tick, so the item stays active.
						cbActive.setSelected(true);
					}
				}
			}
		}
	}

	/**
	 * Removes only the row; the item's country lists change when updateItem reads the tables at
	 * save time.
	 */
	protected void removeCountry(HBTable table){
		int row = table.getSelectedRow();
		if(row < 0){
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}else{
			table.removeSelectedRow();
		}
	}

	/**
	 * Picks a country and adds it to the given table unless a row with the same id is already
	 * there.
	 */
	protected void addCountry(String type, HBTable table){
		DialogCountry d = new DialogCountry(user, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Country c = d.getCountry();
		if(c != null){
			boolean exists = false;
			for(int i = 0; i < table.getRowCount(); i++){
				Country country = (Country)table.getObject(i);
				if(country.getId().equals(c.getId())){
					exists = true;
				}
			}
			if(exists){
				JOptionPane.showMessageDialog(this, "Country already exists as a " + type + " for this item.");
			}else{
				table.addRow(c);
			}
		}
	}

	/**
	 * The transaction sku is used as the default single sku whenever the print methods have no
	 * selected row.
	 */
	private ItemSku itemSkuGetSingle(){
		return item.getTransactionSku(true);
	}

	/**
	 * Opens the editor for the selected Advanced row and then marks the item as needing a save,
	 * whether or not the editor saved.
	 */
	protected void itemSkuEdit(){
		HBObject hbo = tableItemSkus.getSelectedObject();
		if(hbo != null){
			ItemSku itemSkuSelected = (ItemSku)hbo;
			itemSkuEdit(itemSkuSelected);
			saveNeeded = true;
		}else{
			JOptionPane.showMessageDialog(this, "Must select an item to edit.");
		}
	}

	/**
	 * Returns true only when the editor hands back a saved sku. On cancel, any barcode map the
	 * editor returns is still applied to the original sku and its row is refreshed. On save, the
	 * item takes the edited sku's item-level markups, every sku gets them too, and skus that
	 * reference the edited one are recalculated. loadItemSkuImmediately depends on this return
	 * value.
	 */
	protected boolean itemSkuEdit(ItemSku itemSku){
		boolean saved = false;
		DialogItemSku d = new DialogItemSku(user, item, itemSku);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ItemSku itemSkuEdited = d.getItemSku();
		// A null edited sku means the editor was cancelled, but barcode changes made inside it are
		// still carried over.
		if(itemSkuEdited == null){
			HashMap<Long, ItemSkuBarcode> barcodes = d.getBarcodes();
			if(barcodes != null){
				itemSku.setBarcodesToItemSku(user, barcodes, false);
			}
			tableItemSkus.updateSelectedRow(itemSku);
			item.itemSkuAdd(itemSku);
		}
		if(itemSkuEdited != null){
			saved = true;
			// Item-level markups travel through the edited sku, so editing any one sku changes
			// them for the whole item.
			item.setItemMarkupToMSRP(itemSkuEdited.getMarkupToMSRPItem());
			item.setItemMarkupToStorePricing(itemSkuEdited.getMarkupToRetailItem());
			tableItemSkus.updateSelectedRow(itemSkuEdited);
			item.itemSkuAdd(itemSkuEdited);
			checkToUpdateSkusReferencingThisSku(itemSkuEdited);
			// Runs after the table has been rebuilt by checkToUpdateSkusReferencingThisSku, so it
			// walks the fresh rows.
			updateItemSkusWithNewItemMarkups(itemSkuEdited.getMarkupToMSRPItem(), itemSkuEdited.getMarkupToRetailItem());
		}
		updateActiveCaption();
		return saved;
	}
	/**
	 * Sets both item-level markups on every sku and writes each one. The table rows are handled
	 * first so their display is refreshed, then every sku in the item's map, which also covers
	 * skus hidden by the active-only filter.
	 */
	private void updateItemSkusWithNewItemMarkups(Double markupToMSRPItem, Double markupToRetailItem){
		for(int i = 0; i < tableItemSkus.getRowCount(); i++){
			ItemSku is = (ItemSku)tableItemSkus.getObject(i);
			is.setMarkupToMSRPItem(markupToMSRPItem);
			is.setMarkupToRetailItem(markupToRetailItem);
			is.updateOrInsert(db);
			item.itemSkuAdd(is);
			tableItemSkus.updateRow(i, is);
		}
		for(ItemSku is : item.getItemSkus().values()){
			is.setMarkupToMSRPItem(markupToMSRPItem);
			is.setMarkupToRetailItem(markupToRetailItem);
			is.updateOrInsert(db);
		}
	}
	/**
	 * True when any other sku of the item takes its cost from the given sku. With
	 * checkToMakeSureTheyAreActiveToo set, only active referencing skus count.
	 */
	private boolean doOtherSkusReferenceThisSku(ItemSku itemSku, boolean checkToMakeSureTheyAreActiveToo){
		boolean referenced = false;
		for(ItemSku is : item.getItemSkus().values()){
			if(is.getItemSkuId() != itemSku.getItemSkuId()){
				if(is.getReferenceSkuForCost() != null && is.getReferenceSkuForCost().equals(itemSku.getItemSkuId())){
					if(checkToMakeSureTheyAreActiveToo){
						if(is.isActive()){
							referenced = true;
						}
					}else{
						referenced = true;
					}
				}
			}
		}
		return referenced;
	}
	/**
	 * Lets the item recalculate the cost of skus that reference this one, reloads the sku views so
	 * they show the new costs, and marks the item as needing a save.
	 */
	private void checkToUpdateSkusReferencingThisSku(ItemSku itemSku){
		item.updateItemSkusCostIfReferencingThisItemSku(db, itemSku);
		// skus were changed, so reload them
		itemSkuLoad(item);
		setSaveNeeded();
	}

	/**
	 * Adding a sku needs a real product type. The new sku starts with one item; it takes its cost
	 * from the current master when there is one, and otherwise becomes the master with packaging
	 * -5. After the editor saves, a first sku holding more than one item triggers an offer to
	 * create a single-item sku that references it.
	 */
	protected void itemSkuAdd(){
		if(item.getProductType() != null && item.getProductTypeId() != Constants.PRODUCT_TYPE_UNKNOWN){
			saveNeeded = true;
			// The last argument is true only when the table has no rows yet.
			ItemSku itemSku = new ItemSku(item.getId().intValue(), 0.0, null, item.getItemMarkupToMSRP(), item.getItemMarkupToRetail(), null, tableItemSkus.getRowCount()==0);
			ItemSku master = item.getMasterSku();
			itemSku.setItemsPerSku(1);
			if(null != master){
				itemSku.setHowToObtainCost(1);
				itemSku.setReferenceSkuForCost(db, master);
			}else{
				itemSku.setMasterSku(true);
				itemSku.setPackagingType(-5);
			}
			DialogItemSku d = new DialogItemSku(user, item, itemSku);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			itemSku = d.getItemSku();
			if(itemSku != null){
				if(itemSku.isMasterSku()){
					setMasterItemSku(itemSku);
				}
				// Worked out before addRow, because adding the row changes the count it tests; it
				// is true only for the first sku with more than one item, such as a first box of
				// 20.
				boolean newItemSkuWithMoreThanOneItemsPerSkuCreated = itemSku.getItemsPerSku() > 1 && tableItemSkus.getRowCount() == 0;
				tableItemSkus.addRow(itemSku);
				item.itemSkuAdd(itemSku);
				item.setItemMarkupToMSRP(itemSku.getMarkupToMSRPItem());
				item.setItemMarkupToStorePricing(itemSku.getMarkupToRetailItem());
				// For a new multi-item master sku, offer to create a single item sku
				// that references it
				if(newItemSkuWithMoreThanOneItemsPerSkuCreated && Utils.getUserResponseYesTrueOrNoFalse(this, "Save?", 
						"New Master SKU was created."
								+ "<br><br>Would you like a single item SKU created for this item?")){
					// The automatic single sku is built from the new sku's per-item cost, special
					// tax, per-item retail and maximum discount, with the new sku's id among its
					// arguments and this packaging id. It is written to the database at once.
					int PACKAGING_TYPE_SINGLE = -4;
					ItemSku itemSkuSingleAutoCreated = new ItemSku(null, item.getId(), new HashMap<Long, ItemSkuBarcode>(), null, 1, 
							1, itemSku.getCostPerItem(), itemSku.getSpecialTax(), itemSku.getRetailPerItem(), 
							null, false, itemSku.getMaxDiscount(), null, null, null, null, true, itemSku.getItemSkuId(),
							PACKAGING_TYPE_SINGLE, 0.0, 0.0, true, false);
					itemSkuSingleAutoCreated.updateOrInsert(db);
					// add to the table
					tableItemSkus.addRow(itemSkuSingleAutoCreated);
					item.itemSkuAdd(itemSkuSingleAutoCreated);
				}
			}
			updateActiveCaption();
		}else{
			Utils.showMessageError("Must first select a Product Type.");
		}
	}
	/**
	 * Opens the sku inventory dialog on the item's inventory numbers and refreshes the QOH and
	 * average cost only when the dialog reports a change.
	 */
	protected void adjustQOH(){
		HBItemInventoryNumbers inv = HBItem.getInventoryObject(item);
		try{
			DialogItemSkuInventory d = new DialogItemSkuInventory(user, inv, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			if(d.isUpdated()){
				this.updateQOH();
			}
		}catch(ExceptionSmokeBasic e){
			Utils.showMessageError(e);
		}
	}

	/**
	 * Note appended to the save prompt in close; both branches currently build the same text.
	 */
	private String getSaveNote(){
		String message = "";
		if(itemSkuCurrentView.equals("Basic")){
			message = "<br><br>Note: Changes made to Item Skus (pricing, barcodes, QOH, etc.) are automatically saved.<br>"
				+ "If you don't want those changes, then change them back to what you want.";
		}else{
			message = "<br><br>Note: Changes made to Item Skus (pricing, barcodes, QOH, etc.) are automatically saved.<br>"
			+ "If you don't want those changes, then change them back to what you want.";
		}
		return message;
	}
	
	/**
	 * Decides whether the dialog may close. A new item is either saved or deleted. Changed data is
	 * saved or thrown away. Otherwise the dialog just closes. Every path that closes without a
	 * save sets item to null, so getLastSavedItem returns null afterwards.
	 */
	@Override
	protected void close() {
		boolean closeWindow = false;
		if(newItemCreated){
			if(Utils.getUserResponseYesTrueOrNoFalse(this, "Save?", "This is a new item. Closing without saving will delete the item."
					+ "<br><br>Do you want to save this item?")){
				// The dialog closes only if the save succeeds; a validation error leaves it open.
				closeWindow = saveItem(true);
			}else{
				// discard the new item
				db.deleteItem(item);
				// The item row was already deleted from the database, and dropping the reference
				// means callers see no item.
				item = null;
				closeWindow = true;
			}
		}else if(saveNeeded){
			if(Utils.getUserResponseYesTrueOrNoFalse(this, "Save?", "Information was changed for this item."
					+ "<br><br>Would you like to save these changes?" + getSaveNote())){
				closeWindow = saveItem(true);
			}else{
				item = null;
				closeWindow = true;
			}
		}else{
			item = null;
			closeWindow = true;
		}
		// super.close is skipped when the user chose to save and the save failed.
		if(closeWindow){
			super.close();
		}
	}
	
	/**
	 * Offers to save when there are unsaved changes, without closing. It returns true while
	 * changes are still unsaved, so callers go ahead only on false: either nothing was pending or
	 * the save succeeded.
	 */
	private boolean checkSaveNeeded(){
		if(saveNeeded && Utils.getUserResponseYesTrueOrNoFalse(this, "Save?", "Item must be saved prior to this action."
				+ "<br><br>Would you like to save it now?")){
			saveItem(false);
		}
		return saveNeeded;
	}

    /**
     * Prints medium labels with brand, short name, barcode, cigar measurements, retail, strength
     * and first country. The sku is the selected Advanced row or the transaction sku, and it must
     * have a printable barcode. The suggested label count is QOH divided by the sku's item count.
     */
    protected void printLabelsMediumWithMetaData() {
        if (!checkSaveNeeded()) {
            try {
                ItemSku is = null;
                HBObject hbo = tableItemSkus.getSelectedObject();
                if (hbo != null) {
                    is = (ItemSku) hbo;
                } else {
                    is = itemSkuGetSingle();
                }
                if (is != null) {
                    ItemSkuBarcode barcode = is.getPrintableBarcode();
                    if (barcode != null) {
                        try {
                            Integer qoh = item.getQOH();
                            // Integer division gives whole skus, so a QOH of 47 with 20 items per
                            // sku suggests 2 labels.
                            Integer quantity = qoh / is.getItemsPerSku();
                            String question = "How many labels? It is estimated you have " + quantity + ".";
                            DialogIntegerInput d = new DialogIntegerInput(user, question, null, 1, null, quantity);
                            d.setLocationRelativeTo(this);
                            d.setVisible(true);
                            // A null answer means the count dialog was cancelled, and nothing is
                            // printed.
                            quantity = d.getInputtedInteger();
                            if (quantity != null) {
                                Integer brandId = getBrandId();
                                // The brand name comes from the brand metadata keyed by the id in
                                // the brand text box.
                                String brandName = SMoKEMetaData.getBrands().get(brandId).getName();
                                String strength = null;
                                CigarStrength cs = (CigarStrength) cboStrength.getSelectedItem();
                                if (cs.getId() != 1) {
                                    strength = cs.getValue();
                                }
                                String country = null;
                                // Only the first origin country row is printed.
                                if (tableCountry.getRowCount() > 0) {
                                    Country c = (Country) tableCountry.getObject(0);
                                    if (c != null) {
                                        country = c.getName();
                                    }
                                }
                                // Length and ring gauge are validated again here, so an invalid
                                // value aborts printing through the ExceptionSaveProblem catch.
                                Double length = txtLength.validateDouble();
                                Integer ringGauge = txtRingGauge.validateInteger();
                                double pricing = is.getItemSkuPricingForCustomerFacing(item);
                                LabelPrinterMediumWithMetaData.printLabel(brandName, txtReceiptName.getText(), barcode, length, ringGauge, pricing, strength, country, quantity);
                            }
                        } catch (NumberFormatException ex) {
                            JOptionPane.showMessageDialog(this, "Item Retail must be a valid number.");
                        }
                    } else {
                        Utils.showMessageWarning(this,
                            "You can only print 13 digit barcodes." +
                            "<br><br>If the manufacturer barcode is not 13 digits," +
                            "<br>then generate a new one." +
                            "<br><br>If you don't have a barcode," +
                            "<br>then you can generate one."
                        );
                    }
                } else {
                    Utils.showMessageError(this, "Must select an item or setup a single sku item which will be used as the default.");
                }
            } catch (ExceptionSaveProblem e) {
                Utils.showMessageError(e);
            }
        }
    }

    /**
     * Prints box labels for the selected Advanced sku or the transaction sku. updateItem runs
     * first so the form is validated and copied into the item, without saving, before the item is
     * printed.
     */
    protected void printLabelsMedium() {
        if (!checkSaveNeeded()) {
            try {
                if (updateItem()) {
                    ItemSku is = null;
                    HBObject hbo = tableItemSkus.getSelectedObject();
                    if (hbo != null) {
                        is = (ItemSku) hbo;
                    } else {
                        is = itemSkuGetSingle();
                    }
                    if (is != null) {
                        ItemSkuBarcode barcode = is.getPrintableBarcode();
                        if (barcode != null) {
                            try {
                                Integer qoh = item.getQOH();
                                Integer quantity = qoh / is.getItemsPerSku();
                                String question = "How many labels? It is estimated you have " + quantity + ".";
                                DialogIntegerInput d = new DialogIntegerInput(user, question, null, 1, null, quantity);
                                d.setLocationRelativeTo(this);
                                d.setVisible(true);
                                quantity = d.getInputtedInteger();
                                if (quantity != null) {
                                    LabelPrinterBox.printLabel(new ItemForPrintingBarcode(item, is, barcode, quantity));
                                }
                            } catch (NumberFormatException ex) {
                                JOptionPane.showMessageDialog(this, "Item Retail must be a valid number.");
                            }
                        } else {
                            JOptionPane.showMessageDialog(this,
                                    "Can only print 13 digit barcodes. Please go generate one for the item sku.");
                        }
                    } else {
                        JOptionPane.showMessageDialog(this,
                                "Must select an item or setup a single sku item which will be used as the default.");
                    }
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.getMessage());
            }
        }
    }

    /**
     * Opens the receipt band editor for the item's stored band, or for a new band named after the
     * item.
     */
    protected void setupReceiptBand() {
        ReceiptBand rb = db.receiptBandGetForItemId(item.getId());
        if (rb == null) {
            rb = new ReceiptBand(item.getName(), item.getId());
        }
        DialogReceiptBandEditor d = new DialogReceiptBandEditor(user, rb);
        d.setLocationRelativeTo(this);
        d.setVisible(true);

        // Enable printing once the editor returned a receipt band
        ReceiptBand rbNew = d.getReceiptBand();
        if (rbNew != null) {
            btnPrintReceiptBand.setEnabled(true);
        }
    }

    /**
     * Suggests the master sku's item count as the number of bands and prints the band stored for
     * the item. The print button is enabled only when loadItemDetails or setupReceiptBand found a
     * band.
     */
    protected void printReceiptBand() {
        ItemSku preferred = item.getMasterSku();
        Integer quantity = null;
        if (preferred != null) {
            quantity = preferred.getItemsPerSku();
        }
        String question = "How many receipt bands?";
        if (quantity != null) {
            question += " There are " + quantity + " items in the Master Sku.";
        }
        DialogIntegerInput d = new DialogIntegerInput(user, question, null, 1, null, quantity);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        quantity = d.getInputtedInteger();
        if (quantity != null) {
            ReceiptBand rb = db.receiptBandGetForItemId(item.getId());
            rb.print(this, quantity);
        }
    }

    /**
     * Prints small barcode labels once the form validates into the item. In Basic view the barcode
     * comes from the selected master or transaction row; if both are selected the user picks one,
     * and if neither is, the user picks from all printable barcodes or the only one is used. In
     * the other views the selected Advanced row or the transaction sku supplies its printable
     * barcode.
     */
    protected void printLabelsSmallWithBarcode() {
        if (!checkSaveNeeded()) {
            try {
                if (updateItem()) {
                    ItemSku is = null;
                    ItemSkuBarcode barcode = null;
                    if (this.itemSkuCurrentView.equals("Basic")) {
                        ItemSkuBarcode isbMaster = (ItemSkuBarcode) tableBasicMasterSkuBarcodes.getSelectedObject();
                        ItemSkuBarcode isbOther = (ItemSkuBarcode) tableBasicTransactionSkuBarcodes.getSelectedObject();
                        // The custom prompt returns the index of the chosen button, so 0 picks the
                        // master barcode and anything else the transaction barcode.
                        if (isbMaster != null && isbOther != null) {
                            String[] buttons = { isbMaster.getBarcode().toString(), isbOther.getBarcode().toString() };
                            int fb = Utils.getUserResponseCustom(this, "Which Barcode?", "Which do you want to print?", buttons, 0);
                            if (fb == 0) {
                                barcode = isbMaster;
                                is = item.getMasterSku();
                            } else {
                                barcode = isbOther;
                                is = itemSkuGetSingle();
                            }
                        } else if (isbMaster != null) {
                            barcode = isbMaster;
                            is = item.getMasterSku();
                        } else if (isbOther != null) {
                            barcode = isbOther;
                            is = itemSkuGetSingle();
                        } else if (isbMaster == null && isbOther == null) {

                            // User has not selected anything from the screen. Find all possibilities
                            LinkedHashMap<String, HBObject> buttons = new LinkedHashMap<String, HBObject>();

                            // Button labels pair the sku's packaging text with the barcode number.
                            // The LinkedHashMap keeps the master barcodes first in the choice
                            // dialog.
                            for (HBObject hbo : tableBasicMasterSkuBarcodes.getObjects()) {
                                ItemSkuBarcode isb = (ItemSkuBarcode) hbo;
                                if (isb.isPrintable()) {
                                    buttons.put(
                                        item.getMasterSku().getPackagingTypeWithQuantity()
                                        + " -> "
                                        + isb.getBarcode().toString(),
                                        isb
                                    );
                                }
                            }

                            // Transaction barcodes are offered only when the item has a
                            // transaction sku.
                            if (itemSkuGetSingle() != null) {
                                for (HBObject hbo : tableBasicTransactionSkuBarcodes.getObjects()) {
                                    ItemSkuBarcode isb = (ItemSkuBarcode) hbo;
                                    if (isb.isPrintable()) {
                                        buttons.put(
                                            itemSkuGetSingle().getPackagingTypeWithQuantity()
                                            + " -> "
                                            + isb.getBarcode().toString(),
                                            isb
                                        );
                                    }
                                }
                            }

                            // With a single choice it is used without asking; with none, the
                            // thrown error names the generate button as the way out.
                            if (buttons.size() > 1) {
                                HBObject hbo = Utils.getUserResponseCustom(this, "Which Barcode?",
                                        "Which do you want to print?", buttons, 0);
                                if (hbo != null) {
                                    ItemSkuBarcode isb = (ItemSkuBarcode) hbo;
                                    barcode = isb;
                                    is = item.getItemSkus().get(isb.getItemSkuId());
                                }
                            } else if (buttons.size() == 1) {
                                ItemSkuBarcode isb = (ItemSkuBarcode) buttons.values().iterator().next();
                                barcode = isb;
                                is = item.getItemSkus().get(isb.getItemSkuId());
                            } else {
                                throw new ExceptionSaveProblem("No printable barcodes available. 'Generate New Barcode' needs selected.");
                            }
                        }
                    } else {
                        HBObject hbo = tableItemSkus.getSelectedObject();
                        if (hbo != null) {
                            is = (ItemSku) hbo;
                        } else {
                            is = itemSkuGetSingle();
                        }
                        if (is != null) {
                            barcode = is.getPrintableBarcode();
                        } else {
                            JOptionPane.showMessageDialog(this,
                                    "Must select an item or setup a single sku item which will be used as the default.");
                        }
                    }

                    if (barcode != null) {
                        try {
                            // The suggested label count is the master sku's item count, not the
                            // chosen sku's.
                            ItemSku preferred = item.getMasterSku();
                            Integer quantity = null;
                            if (preferred != null) {
                                quantity = preferred.getItemsPerSku();
                            }
                            String question = "How many labels?";
                            if (quantity != null) {
                                question += " There are " + quantity + " items in the Master Sku.";
                            }

                            DialogIntegerInput d = new DialogIntegerInput(user, question, null, 1, null, quantity);
                            d.setLocationRelativeTo(this);
                            d.setVisible(true);
                            quantity = d.getInputtedInteger();
                            LOGGER.info("QUANTITY = " + quantity);
                            if (quantity != null) {
                                LabelPrinterStick.printLabel(new ItemForPrintingBarcode(item, is, barcode, quantity));
                            }
                        } catch (NumberFormatException ex) {
                            JOptionPane.showMessageDialog(this, "Item Retail must be a valid number.");
                        }
                    } else {
                        Utils.showMessageError(
                            "You can only print 13 digit barcodes." +
                            "<br><br>If the manufacturer barcode is not 13 digits," +
                            "<br>then generate a new one." +
                            "<br><br>If you don't have a barcode," +
                            "<br>then you can generate one."
                        );
                    }
                }
            } catch (ExceptionSaveProblem e) {
                Utils.showMessageError(e);
            }
        }
    }

    /**
     * Prints small pricing labels with the customer-facing price and the short name. In Basic view
     * the user picks the master or transaction retail when the transaction panel is visible, and
     * otherwise the master is used. In the other views the selected row or the transaction sku is
     * used.
     */
    protected void printLabelsSmallWithPricing() {
        if (!checkSaveNeeded()) {
            try {
                if (updateItem()) {
                    ItemSku is = null;
                    if (this.itemSkuCurrentView.equals("Basic")) {
                        boolean hasTwoSkus = pItemSkuBasicTransactionItemSku.isVisible();
                        if (hasTwoSkus) {
                            // The button texts are the validated retail values, so an invalid
                            // retail aborts with an ExceptionSaveProblem before the prompt
                            // appears.
                            String[] buttons = {
                                txtBasicMasterSkuRetail.validateDouble().toString(),
                                txtBasicTransactionSkuRetail.validateDouble().toString(),
                                "Cancel"
                            };
                            int fb = Utils.getUserResponseCustom(this, "Which Pricing Label?",
                                    "Which do you want to print?", buttons, 0);
                            // Index 0 is the master, 1 the transaction sku, and any other answer,
                            // such as Cancel, leaves no sku, so nothing is printed.
                            if (fb == 0) {
                                is = item.getMasterSku();
                            } else if (fb == 1) {
                                is = itemSkuGetSingle();
                            } else {
                                is = null;
                            }
                        } else {
                            is = item.getMasterSku();
                        }
                    } else {
                        HBObject hbo = tableItemSkus.getSelectedObject();
                        if (hbo != null) {
                            is = (ItemSku) hbo;
                        } else {
                            is = itemSkuGetSingle();
                        }
                        if (is == null) {
                            throw new ExceptionSaveProblem(
                                    "Must select an item or setup a single sku item which will be used as the default.");
                        }
                    }

                    if (is != null) {
                        try {
                            ItemSku masterItemSkuForGettingItemsPerSku = item.getMasterSku();
                            Integer quantity = null;
                            if (masterItemSkuForGettingItemsPerSku != null) {
                                quantity = masterItemSkuForGettingItemsPerSku.getItemsPerSku();
                            }
                            String question = "How many labels?";
                            if (quantity != null) {
                                question += " There are " + quantity + " per box.";
                            }
                            DialogIntegerInput d = new DialogIntegerInput(user, question, null, 1, null, quantity);
                            d.setLocationRelativeTo(this);
                            d.setVisible(true);
                            quantity = d.getInputtedInteger();
                            if (quantity != null) {
                                double pricing = is.getItemSkuPricingForCustomerFacing(item);
                                LabelPrinterStick.printLabel(pricing, txtReceiptName.getText(), quantity);
                            }
                        } catch (NumberFormatException ex) {
                            JOptionPane.showMessageDialog(this, "Item Retail must be a valid number.");
                        }
                    }
                }
            } catch (ExceptionSaveProblem e) {
                Utils.showMessageError(e);
            }
        }
    }

    /**
     * Copies the trimmed full name onto the item, builds a short name only when none is stored,
     * and updates the window title.
     */
    protected void updateReceiptNameWithCurrentName() {
        String name = txtName.getText().trim();
        item.setName(name);
        if (item.getNameShort() == null) {
            updateReceiptName();
        }
        this.setTitle(item.getTitle());
    }

    private void updateReceiptNameButtonClicked() {
        item.setNameShort(null);
        updateReceiptName();
    }

    /**
     * Does nothing when a short name is already stored, so a short name the user typed is never
     * overwritten here.
     */
    protected void updateReceiptName() {
        if (item.getNameShort() == null) {
            String receiptName = SmokeUtils.createReceiptName(txtName.getText());
            txtReceiptName.setText(receiptName);
            updateReceiptNameLength();
        }
    }

    protected void changeBrand() {
        DialogBrandSelect d = new DialogBrandSelect(user, null, null, false);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        Brand b = d.getSelectedBrand();
        if (b != null) {
            setBrand(b);
        }
    }

    /**
     * Refills the brand-line combo with the placeholder at index 0 and the brand's lines after it,
     * selecting the line with the given id. For example, lines A and B with B's id select index 2;
     * no match, or no brand, selects the placeholder.
     */
    private void updateBrandLines(Integer brandId, Integer brandLineId) {
        cboBrandLine.removeAllItems();
        cboBrandLine.addItem(negativeOneBraneLine);
        int itemToSelect = 0;
        if (brandId != null) {
            LinkedList<BrandLine> brandLines = db.getBrandLines(brandId);
            int i = 0;
            for (BrandLine bl : brandLines) {
                i++;
                cboBrandLine.addItem(bl);
                if (brandLineId != null && bl.getId().equals(brandLineId)) {
                    itemToSelect = i;
                }
            }
        }

        cboBrandLine.setSelectedIndex(itemToSelect);
    }

    /**
     * Shows the current length against the receipt limit and turns the box red when the limit is
     * exceeded. The untrimmed text is counted, so leading and trailing spaces are included.
     */
    private void updateReceiptNameLength() {
        String start = "[length=";
        String end = "] [max=" + ReceiptMainClass.ITEM_NAME_LENGTH + "]";
        int inputLength = txtReceiptName.getText().length();
        lblReceiptName.setText(start + inputLength + end);
        if (inputLength > ReceiptMainClass.ITEM_NAME_LENGTH) {
            txtReceiptName.setBackground(Color.RED);
        } else {
            txtReceiptName.setBackground(Color.WHITE);
        }
    }

    /**
     * Rejects a trimmed short name that is empty or longer than the receipt limit, marking the box
     * red, and otherwise stores the trimmed name on the item.
     */
    protected void checkReceiptNameLength() throws ExceptionSaveProblem {
        txtReceiptName.setBackground(Color.WHITE);
        String receiptName = txtReceiptName.getText().trim();
        if (receiptName.length() > ReceiptMainClass.ITEM_NAME_LENGTH) {
            txtReceiptName.setBackground(Constants.RED);
            throw new ExceptionSaveProblem(
                    "Receipt Name will only display the first " + ReceiptMainClass.ITEM_NAME_LENGTH + " characters.");
        } else if (receiptName.length() == 0) {
            txtReceiptName.setBackground(Constants.RED);
            throw new ExceptionSaveProblem("Must provide a name for the receipt. Up to "
                    + ReceiptMainClass.ITEM_NAME_LENGTH + " characters allowed.");
        } else {
            item.setNameShort(receiptName);
        }
    }

    /**
     * Edits only the list model; the item's terms change when updateItem copies the model.
     */
    protected void removeSearchTerm() {
        if (listSearchTerms.getSelectedIndex() > -1) {
            searchTermsModel.remove(listSearchTerms.getSelectedIndex());
        } else {
            JOptionPane.showMessageDialog(this, "Must select a term");
        }
    }

    /**
     * Blank or cancelled input is ignored, and terms are trimmed before they are added.
     */
    protected void addSearchTerm() {
        String input = JOptionPane.showInputDialog(this, "New search term?");
        if (null != input) {
            input = input.trim();
            if (input.length() > 0) {
                searchTermsModel.addElement(input);
            }
        }
    }

    /**
     * After the QOH report closes, the QOH and average cost are refreshed.
     */
    protected void viewQOH() {
        Utils.setWaitCursor(this);
        DialogReportItemQOH dialog = new DialogReportItemQOH(user, item);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        updateQOH();
        Utils.setDefaultCursor(this);
    }

	/**
	 * Applies permissions to the form. Items with a negative id show their editable controls only
	 * to developers. Other items enable or show each group according to its access id. The
	 * inventory panel is hidden last when nothing in it is still visible.
	 */
	private void enableAndShowFormData() {

		btnViewTransactions.setEnabled(item != null);

		// Uses item without a null check, so it must run only after setupGUI has loaded an item.
		if (item.getId() < 0) {

			boolean isDev = SystemAccess.userIsDev(user.getId());

			txtLength.setVisible(isDev);
			txtRingGauge.setVisible(isDev);

			tableCountry.setVisible(isDev);
			tableWrapper.setVisible(isDev);
			tableFiller.setVisible(isDev);
			tableBinder.setVisible(isDev);

			cboBody.setVisible(isDev);
			cboColor.setVisible(isDev);
			cboShape.setVisible(isDev);
			cboStrength.setVisible(isDev);

			txtNotes.setVisible(isDev);
			listSearchTerms.setVisible(isDev);
			btnAddSearchTerm.setVisible(isDev);
			btnRemoveSearchTerm.setVisible(isDev);

			cbActive.setVisible(isDev);

			panelEligibleForRewards.setVisible(isDev);

			cboProductTypeO.setEnabled(isDev);

			txtName.setEditable(isDev);
			btnChangeBrand.setEnabled(isDev);

			pSearchTags.setVisible(isDev);

			btnUpdateReceiptName.setVisible(isDev);
			txtReceiptName.setEnabled(isDev);
			txtCompanySku.setVisible(isDev);

			btnSetupGUIButton.setVisible(isDev);

			cboBrandLine.setVisible(isDev);
			btnBrandLine.setVisible(isDev);
			// The brand-line label stays hidden in this branch even for developers.
			lblBrandLine.setVisible(false);

			cbOnReceivingPOPrintIndividualItemLabels.setVisible(isDev);
			cbOnReceivingPOPrintItemSkuLabels.setVisible(isDev);

			pItemSkus.setVisible(isDev);
			btnItemSkuAdd.setVisible(isDev);
			btnItemSkuEdit.setVisible(isDev);
			btnItemSkuRemove.setVisible(isDev);

			lblInventoryOnOrder.setVisible(isDev);
			lblInventoryOnBackorder.setVisible(isDev);
			lblQOH.setVisible(isDev);
			lblQuantityOnHand.setVisible(isDev);

			btnSave.setVisible(isDev);
			btnCreateItemLikeThisItem.setVisible(isDev);

			btnAddItemNotes.setVisible(isDev);

			panelMinimumPurchasingAge.setVisible(isDev);
			cbDoInventory.setVisible(isDev);
			chckbxInventoryIsComplete.setVisible(isDev);
			cbIsSellable.setVisible(isDev);
			cbIsRecommendable.setVisible(isDev);
			cbDoInventory.setVisible(isDev);

			btnsetItemreorderAlert.setVisible(isDev);
			btnSetDesired.setVisible(isDev);

			btnDeleteItem.setVisible(isDev);

			// For these two specific ids the transactions button follows the admin-or-developer
			// check instead of staying visible.
			if (item.getId().equals(-105) || item.getId().equals(-104)) {
				btnViewTransactions.setVisible(SystemAccess.userIsAdminOrDev(user));
			}

		} else {

			// A single access decides whether every cigar metadata control can be edited.
			HBAccess aEditMetaData = SystemAccess.allowed(99, user);
			txtLength.setEditable(aEditMetaData.isTrue());
			txtRingGauge.setEditable(aEditMetaData.isTrue());
			tableCountry.setEnabled(aEditMetaData.isTrue());
			tableWrapper.setEnabled(aEditMetaData.isTrue());
			tableFiller.setEnabled(aEditMetaData.isTrue());
			tableBinder.setEnabled(aEditMetaData.isTrue());
			cboBody.setEnabled(aEditMetaData.isTrue());
			cboColor.setEnabled(aEditMetaData.isTrue());
			cboShape.setEnabled(aEditMetaData.isTrue());
			cboStrength.setEnabled(aEditMetaData.isTrue());

			HBAccess aEditNotes = SystemAccess.allowed(101, user);
			txtNotes.setEditable(aEditNotes.isTrue());
			btnAddItemNotes.setVisible(aEditNotes.isTrue());

			HBAccess aEditSearchTerms = SystemAccess.allowed(102, user);
			listSearchTerms.setEnabled(aEditSearchTerms.isTrue());
			btnAddSearchTerm.setVisible(aEditSearchTerms.isTrue());
			btnRemoveSearchTerm.setVisible(aEditSearchTerms.isTrue());

			HBAccess aEditActive = SystemAccess.allowed(97, user);
			cbActive.setEnabled(aEditActive.isTrue());

			// Viewing QOH also covers the ordered and backordered counts.
			HBAccess aQOHView = SystemAccess.allowed(80, user);
			lblQOH.setVisible(aQOHView.isTrue());
			lblInventoryOnOrder.setVisible(aQOHView.isTrue());
			lblInventoryOnBackorder.setVisible(aQOHView.isTrue());
			lblQuantityOnHand.setVisible(aQOHView.isTrue());

			HBAccess aEditEligibleForRewards = SystemAccess.allowed(98, user);
			panelEligibleForRewards.setEnabled(aEditEligibleForRewards.isTrue());
			rdEligibleForRewardsSpecificToThisItem.setEnabled(aEditEligibleForRewards.isTrue());
			rdEligibleForRewardsUseProductTypeDefault.setEnabled(aEditEligibleForRewards.isTrue());
			cboEligibleForRewards.setEnabled(aEditEligibleForRewards.isTrue());

			HBAccess aEditProductType = SystemAccess.allowed(103, user);
			cboProductTypeO.setEnabled(aEditProductType.isTrue());

			HBAccess aEditNameAndBrand = SystemAccess.allowed(100, user);
			txtName.setEditable(aEditNameAndBrand.isTrue());
			btnChangeBrand.setVisible(aEditNameAndBrand.isTrue());
			btnChangeBrand.setEnabled(aEditNameAndBrand.isTrue());

			btnUpdateReceiptName.setVisible(aEditNameAndBrand.isTrue());
			txtReceiptName.setEnabled(aEditNameAndBrand.isTrue());
			txtCompanySku.setVisible(aEditNameAndBrand.isTrue());

			btnSetupGUIButton.setVisible(aEditNameAndBrand.isTrue());

			cboBrandLine.setVisible(aEditNameAndBrand.isTrue());
			btnBrandLine.setVisible(aEditNameAndBrand.isTrue());
			lblBrandLine.setVisible(aEditNameAndBrand.isTrue());

			HBAccess aEditToggleLabelAutoPrinting = SystemAccess.allowed(104,
					user);
			cbReprintLabels.setEnabled(aEditToggleLabelAutoPrinting.isTrue());
			cbOnReceivingPOPrintIndividualItemLabels.setEnabled(aEditToggleLabelAutoPrinting.isTrue());
			cbOnReceivingPOPrintItemSkuLabels.setEnabled(aEditToggleLabelAutoPrinting.isTrue());

			HBAccess aItemAdjustMinimumPurchasingAge = SystemAccess.allowed(74,
					user);
			panelMinimumPurchasingAge.setVisible(aItemAdjustMinimumPurchasingAge.isTrue());

			HBAccess aViewItemSkus = SystemAccess.allowed(109, user);
			pItemSkus.setVisible(aViewItemSkus.isTrue());

			HBAccess aItemSkusAdd = SystemAccess.allowed(105, user);
			btnItemSkuAdd.setEnabled(aItemSkusAdd.isTrue());

			HBAccess aItemSkusEdit = SystemAccess.allowed(106, user);
			btnItemSkuEdit.setEnabled(aItemSkusEdit.isTrue());

			HBAccess aItemSkusRemove = SystemAccess.allowed(107, user);
			btnItemSkuRemove.setEnabled(aItemSkusRemove.isTrue());

			HBAccess aSaveItem = SystemAccess.allowed(108, user);
			btnSave.setVisible(aSaveItem.isTrue());

			HBAccess aCreateNewItem = SystemAccess.allowed(94, user);
			btnCreateItemLikeThisItem.setVisible(aCreateNewItem.isTrue());

			HBAccess aDeleteItem = SystemAccess.allowed(76, user);
			btnDeleteItem.setVisible(aDeleteItem.isTrue());

			// The average cost is shown only to users allowed to open the average-cost calculation
			// dialog.
			HBAccess aAverageCost = SystemAccess.allowed(DialogItemAverageCost.class, user);
			lblAverageCost.setVisible(aAverageCost.isTrue());
			lblAverageCostLabel.setVisible(aAverageCost.isTrue());

		}

		// Checked after every visibility change above, so permissions can hide the whole inventory
		// panel.
		panelInventory.setVisible(panelInventory.containsVisibleComponents());
	}

	/**
	 * Saves the current item without closing, asks for a name for the copy with the current name
	 * plus [NEW ITEM] suggested, creates the copy in the database and switches this dialog to it.
	 * A cancelled name prompt leaves the saved original on screen.
	 */
	protected void createItemLikeThisItem() throws Exception {

		if (saveItem(false)) {

			String feedback = Utils.getUserResponseText(this, "What is the name for this new item?",
					txtName.getText() + " [NEW ITEM]");

			if (feedback != null) {

				Utils.setWaitCursor(this);

				HBItem newItem = item.createItemLikeThisItem(db, feedback.trim());

				// From here on the dialog edits and saves the copy, and the original is no longer
				// referenced.
				item = newItem;

				loadItemDetails();

				Utils.setDefaultCursor(this);
			}
		}
	}

	/**
	 * Saves without asking for a view to reopen, so closing after the save does not open a new
	 * dialog.
	 */
	protected boolean saveItem(boolean closeWhenDone) {
		return saveItem(closeWhenDone, null);
	}

	/**
	 * Returns true only after a successful database write. updateItem validates and copies the
	 * form first; any ExceptionSaveProblem is shown and nothing is written. When saveToDatabase is
	 * false, the dialog is disposed with the updated item still in memory for getLastSavedItem,
	 * and the method returns false.
	 */
	protected boolean saveItem(boolean closeWhenDone, String itemSkuViewToLoad) {

		boolean saved = false;

		try {

			if (updateItem()) {

				boolean success = false;

				if (saveToDatabase) {

					// updateOrInsert returns null when the item write fails.
					success = (null != item.updateOrInsert(db));

					// Every sku is written and put back on the item even if the item write failed,
					// so sku changes are never left only in memory.
					for (ItemSku is : item.getItemSkus().values()) {

						is.updateOrInsert(db);

						item.itemSkuAdd(is);
					}

					if (ModuleFactory.allowModuleToBeUsed(8)) {
						SmokeUtils.onlineStoreItemSync(null, item.getId(), 2, "");
					}

					if (success) {

						saved = true;
						saveNeeded = false;

						// Brand metadata is refreshed after the save and reports whether the brand
						// became active.
						newBrandActivated = SMoKEMetaData.updateBrand(item.getBrandId());

						// With closeWhenDone, closeThisWindow may reopen the dialog in the
						// requested view; otherwise only the title is refreshed.
						if (closeWhenDone) {
							closeThisWindow(itemSkuViewToLoad);
						} else {
							setTitle(item.getTitle());
						}

					} else {
						JOptionPane.showMessageDialog(this, "Item failed to save.", "Item Not Saved!",
								JOptionPane.ERROR_MESSAGE);
					}

				} else {

					dispose();
				}

			} else {
				JOptionPane.showMessageDialog(this, "Item failed to save.", "Item Not Saved!",
						JOptionPane.ERROR_MESSAGE);
			}
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}

		return saved;
	}

	/**
	 * Closes this dialog and, when a view name is given, warns the user and opens a new dialog for
	 * the same item id in that view. A failure to build the new dialog is shown in a message box.
	 */
	private void closeThisWindow(String itemSkuViewToLoad) {

		super.close();

		if (itemSkuViewToLoad != null) {
			
				Utils.showMessageWarning(this,
						"Reloading Item.<br><br>Loading in the " + itemSkuViewToLoad + " view for Item Skus.<br><br>" + 
							"Click OK and please wait a moment while the Item Reloads."
						);
			
				Utils.setWaitCursor(this);
				try {
					// The new dialog loads the item afresh from the database, so only saved data
					// appears there.
					DialogItemDetails d = new DialogItemDetails(user, saveToDatabase, this.item.getId(), null, false,
							itemSkuViewToLoad);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
				} catch (ExceptionUser e) {
					Utils.setDefaultCursor(this);
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
		}
	}

	/**
	 * Saves first so nothing is lost, converts the item back in the database and reopens it in the
	 * Advanced view, where the now inactive skus can be listed.
	 */
	protected void convertToRegularItem() {

		if (Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?",
				"Are you sure you want to convert this back to a regular item?<br><br>" + "All Item Skus will be set to inactive.<br><br>"
						+ "There will be a checkbox that you can unselect see all of the<br>"
						+ "inactive Item Skus. You can always set a previously used Item<br>" + "Sku back to active.")) {
			if (saveItem(false)) {
				item.convertToRegularItem(db);
				closeThisWindow("Advanced");
			}
		}
	}

	/**
	 * Needs its own access, which SystemAccess checks and reports. Then the item is saved,
	 * converted in the database and reopened in the transaction-time view.
	 */
	protected void convertItemToProvideCostRetailAtTransaction() {

		if (SystemAccess.checkAndProcessFailure(AC.AC_ITEM_ALLOW_TO_CONVERT_ITEM_TO_PROVIDE_RETAIL_AT_TIME_OF_TRANSACTION, user))
		{
			

			if (Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?",
							"Are you sure you want to remove cost information?<br><br>"
							+ "This will disable any active skus!<br><br>"
							+ "When you add this item to a transaction,<br>" + "the system will ask you the cost and retail.<br><br>"
							+ "This will also force a save and reloading of this item.")) {
				if (saveItem(false)) {
					item.convertToProvideCostRetailAtTransaction(db);
					closeThisWindow("Cost & Retail Provided at Time of Transaction");
				}
			}
		}
	}

    /**
     * Fills every form field from the current item and reloads the sku views. Order counts,
     * average cost, combos, short name, country tables, companies, product type, age, rewards,
     * search terms and the receipt-band button are all refreshed. createItemLikeThisItem uses it
     * to switch the dialog to a copied item.
     */
    protected void loadItemDetails() {
        LOGGER.info("Loading Item - " + item.getName() + " [" + item.getId() + "]");

        // The table is cleared first, so in the Basic view, where itemSkuLoad does not fill it, no
        // rows from an earlier item remain.
        tableItemSkus.clear();
        itemSkuLoad(item);

        this.setTitle(item.getTitle());
        txtName.setText(item.getName());
        Brand b = SMoKEMetaData.getBrands().get(item.getBrandId());
        setBrand(b);
        txtLength.setObject(item.getLength());
        txtRingGauge.setObject(item.getRingGauge());
        lblQOH.setText(String.valueOf(item.getQOH()));

        // The order and backorder labels are replaced only when the database returns a count;
        // otherwise they keep their previous text.
        Integer onBackOrdersObject = db.backordersGetForItemId(item.getId());
        if (onBackOrdersObject != null) {
            int onBackOrders = (int) onBackOrdersObject;
            lblInventoryOnBackorder.setText("Backordered = " + onBackOrders);
        }
        Integer onUnreceivedOrdersObject = db.onUnreceivedOrdersGetForItemId(item.getId());
        if (onUnreceivedOrdersObject != null) {
            int onUnreceivedOrders = onUnreceivedOrdersObject;
            lblInventoryOnOrder.setText("Ordered = " + onUnreceivedOrders);
        }

        updateAverageCost();
        cbActive.setSelected(item.isActive());
        cbReprintLabels.setSelected(item.getReprintLabel());
        cbDoInventory.setSelected(item.isDoInventory());
        chckbxInventoryIsComplete.setSelected(item.isInventoryComplete());
        cbIsSellable.setSelected(item.isSellable());
        cbIsRecommendable.setSelected(item.isRecommendable());
        cbDoAnalytics.setSelected(item.doAnalytics());
        cbOnReceivingPOPrintItemSkuLabels.setSelected(item.isOnReceivingPOPrintItemSkuLabels());
        cbOnReceivingPOPrintIndividualItemLabels.setSelected(item.isOnReceivingPOPrintIndividualItemLabels());

        // Each cigar combo selects the item's stored value when metadata knows it, and index 0
        // otherwise.
        CigarColor cColor = null;
        if (item.getColor() != null) {
            cColor = SMoKEMetaData.getColors().get(item.getColor());
        }
        if (cColor != null) {
            cboColor.setSelectedItem(cColor);
        } else {
            cboColor.setSelectedIndex(0);
        }

        CigarStrength cStrength = null;
        if (item.getStrength() != null) {
            cStrength = SMoKEMetaData.getStrengths().get(item.getStrength());
        }
        if (cStrength != null) {
            cboStrength.setSelectedItem(cStrength);
        } else {
            cboStrength.setSelectedIndex(0);
        }

        CigarBody cBody = null;
        if (item.getBody() != null) {
            cBody = SMoKEMetaData.getBodies().get(item.getBody());
        }
        if (cBody != null) {
            cboBody.setSelectedItem(cBody);
        } else {
            cboBody.setSelectedIndex(0);
        }

        CigarShape cShape = null;
        if (item.getShape() != null) {
            cShape = SMoKEMetaData.getShapes().get(item.getShape());
        }
        if (cShape != null) {
            cboShape.setSelectedItem(cShape);
        } else {
            cboShape.setSelectedIndex(0);
        }

        // A missing or empty short name is built from the full name before the box is filled.
        if (item.getNameShort() == null || item.getNameShort().length() == 0) {
            updateReceiptNameWithCurrentName();
        }
        txtReceiptName.setText(item.getNameShort());

        // do the countries, grabbing name for display
        HashMap<Integer, Country> countries = SMoKEMetaData.getCountriesInteger();
        tableCountry.clear();
        // Duplicate ids in the item's list are shown once; for example, stored origins 5, 5, 7
        // give two rows. The same rule applies to the wrapper, binder and filler tables below.
        HashSet<Integer> countriesUnique = new HashSet<Integer>();
        for (int countryInt : item.getCountry()) {
            if (!countriesUnique.contains(countryInt)) {
                tableCountry.addRow(countries.get(countryInt));
                countriesUnique.add(countryInt);
            }
        }

        // do the wrappers, grabbing name for display
        tableWrapper.clear();
        HashSet<Integer> wrappersUnique = new HashSet<Integer>();
        for (int countryInt : item.getWrapper()) {
            if (!wrappersUnique.contains(countryInt)) {
                tableWrapper.addRow(countries.get(countryInt));
                wrappersUnique.add(countryInt);
            }
        }

        // do the binders, grabbing name for display
        tableBinder.clear();
        HashSet<Integer> bindersUnique = new HashSet<Integer>();
        for (int countryInt : item.getBinder()) {
            if (!bindersUnique.contains(countryInt)) {
                tableBinder.addRow(countries.get(countryInt));
                bindersUnique.add(countryInt);
            }
        }

        // do the fillers, grabbing name for display
        tableFiller.clear();
        HashSet<Integer> fillerUnique = new HashSet<Integer>();
        for (int countryInt : item.getFiller()) {
            if (!fillerUnique.contains(countryInt)) {
                tableFiller.addRow(countries.get(countryInt));
                fillerUnique.add(countryInt);
            }
        }

        // The brand object taken from metadata must exist here, because its id is read without a
        // null check.
        loadCompanyBrandLinks(b.getId());

        txtNotes.setText(item.getNotes());
        txtTransactionNotes.setText(item.getTransactionNote());

        // System product types are left out of the combo in setupGUI, so an item that uses one
        // gets it added back here.
        ProductType pt = item.getProductType();
        if (pt.isSystemProductType()) {
            cboProductTypeO.addItem(pt);
        }
        boolean productTypeFound = cboProductTypeO.hasHBObjectId(pt.getId());
        cboProductTypeO.setSelectedHBObjectId(pt.getId());
        if (!productTypeFound) {
            Utils.showMessageError("Product Type '" + pt.getName() + "' is set for this item and is not available.<br><br>It is most likely inactive.<br><br>Setting Product Type to 'Unknown'.");
            // An unavailable product type is replaced by the last combo entry, which the message
            // calls Unknown, and this is saved only when the user saves.
            cboProductTypeO.setSelectedIndex(cboProductTypeO.getItemCount() - 1);
        }
        boolean showCigarMetaData = ProductType.isCigar(pt);
        panelProductTypeDetails.setVisible(showCigarMetaData);

        updateProductTypeLabels(pt);

        panelTag2.setObject(item);

        // load age handling
        Integer ageForItem = item.getAgeRequirement();
        // A stored age selects the item-specific radio with an editable box; no stored age selects
        // the product-type default with the box cleared and locked.
        if (ageForItem != null) {
            txtMinAgeItemSpecific.setText(String.valueOf(ageForItem));
            rdMinAgeSetItemSpecific.setSelected(true);
            txtMinAgeItemSpecific.setEditable(true);
            txtMinAgeItemSpecific.setEnabled(true);
        } else {
            rdMinAgeUseProductType.setSelected(true);
            txtMinAgeItemSpecific.setText("");
            txtMinAgeItemSpecific.setEditable(false);
            txtMinAgeItemSpecific.setEnabled(false);
        }

        // load reward handling
        Boolean eligibleForRewards = item.isEligibleForRewards();
        if (eligibleForRewards != null) {
            rdEligibleForRewardsSpecificToThisItem.setSelected(true);
            // The stored boolean becomes the combo index through BooleanUtils, so true selects YES
            // at index 1.
            cboEligibleForRewards.setSelectedIndex((BooleanUtils.toInteger(eligibleForRewards)));
        } else {
            rdEligibleForRewardsUseProductTypeDefault.setSelected(true);
        }
        cboEligibleForRewards.setEnabled(rdEligibleForRewardsSpecificToThisItem.isSelected());
        cboEligibleForRewards.setVisible(rdEligibleForRewardsSpecificToThisItem.isSelected());

        searchTermsModel.removeAllElements();
        for (String s : item.getSearchTerms()) {
            searchTermsModel.addElement(s);
        }

        // Re-applies the QOH display rules for the loaded Do Inventory flag.
        doInventorySelected();

        updateReceiptNameLength();

        // The print-band button is enabled only when a receipt band is already stored for the
        // item.
        ReceiptBand rb = db.receiptBandGetForItemId(item.getId());
        btnPrintReceiptBand.setEnabled(rb != null);
    }

    /**
     * Clears the companies table and, for a known brand, lists every company linked to it.
     */
    private void loadCompanyBrandLinks(Integer brandId) {
        tableCompanies.clear();
        if (brandId != null) {
            ArrayList<Company> companies = db.getCompaniesForBrand(brandId);
            tableCompanies.clear();
            for (Company c : companies) {
                tableCompanies.addRow(c);
            }
        }
    }

    /**
     * Shows the item's average cost from SmokeUtils, or UNKNOWN when no item is loaded.
     */
    private void updateAverageCost() {
        Utils.setWaitCursor(this);
        if (item != null) {
            HBItemAverageCost cost = SmokeUtils.getAverageCostForItem(item.getId(), false);
            lblAverageCost.setText(cost.toString());
        } else {
            lblAverageCost.setText("UNKNOWN");
        }
        Utils.setDefaultCursor(this);
    }

    /**
     * Declared here, but created by its field initializer before the constructor body runs, so
     * buildGUI can use it.
     */
    private JTextPane txtTransactionNotes = new JTextPane();

    /**
     * Validates the form and copies it into the in-memory item without saving. It either returns
     * true or throws ExceptionSaveProblem, marking the bad field red where it can. It may also
     * write sku active flags when the user settles the conflict between an inactive item and
     * active skus.
     */
    private boolean updateItem() throws ExceptionSaveProblem {
        txtName.setBackground(Color.WHITE);
        txtBrand.setBackground(Color.WHITE);

        String name = txtName.validateString();
        if (name != null) {
            // Semicolons and commas are refused in item names.
            if (name.contains(";") || name.contains(",")) {
                txtName.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Names cannot have a semicolon or comma.");
            }
            item.setName(name);
        }

        // Throws for an empty or too long short name before anything else about the item is set.
        checkReceiptNameLength();
        item.setNotes(txtNotes.getText());

        // The age is cleared first, so it stays null unless the item-specific radio is on and its
        // value parses.
        item.setAgeRequirement(null);
        if (rdMinAgeSetItemSpecific.isSelected()) {
            txtMinAgeItemSpecific.setForeground(Color.BLACK);
            txtMinAgeItemSpecific.setBackground(Color.WHITE);
            String value = txtMinAgeItemSpecific.getText();
            try {
                Integer i = Integer.parseInt(value);
                // Zero is accepted as no requirement, and negative numbers are refused.
                if (i == null || i < 0) {
                    txtMinAgeItemSpecific.setForeground(Color.WHITE);
                    txtMinAgeItemSpecific.setBackground(Constants.RED);
                    throw new ExceptionSaveProblem("<html>If you are setting a minimum age requirement for this item, you<br>must provide a valid integer value. Decimals are not allowed.<br><br>You can set it to zero if you don't want an age requirement.</html>");
                }
                item.setAgeRequirement(i);
            } catch (NumberFormatException ex) {
                // Non-numeric text and decimals such as 18.5 end up here with the same message.
                txtMinAgeItemSpecific.setForeground(Color.WHITE);
                txtMinAgeItemSpecific.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("<html>If you are setting a minimum age requirement for this item, you<br>must provide a valid integer value. Decimals are not allowed.<br><br>You can set it to zero if you don't want an age requirement.</html>");
            }
        }

        // Throws when the brand text box has no valid brand, so no item can be saved without a
        // brand.
        Integer brandId = getBrandId();
        item.setBrandId(brandId);

        // Index 0 is the placeholder, so only a real line sets a brand line id.
        if (cboBrandLine.getSelectedIndex() > 0) {
            item.setBrandLineId(((BrandLine) cboBrandLine.getSelectedItem()).getId());
        } else {
            item.setBrandLineId(null);
        }

        item.setDoInventory(cbDoInventory.isSelected());
        item.setInventoryComplete(chckbxInventoryIsComplete.isSelected());
        item.setSellable(cbIsSellable.isSelected());
        item.setRecommendable(cbIsRecommendable.isSelected());
        item.setDoAnalytics(cbDoAnalytics.isSelected());

        item.setNotes(txtNotes.getText());
        // ProductType.validate reads the combo and throws when it has no valid selection.
        ProductType pt = ProductType.validate(cboProductTypeO);
        item.setProductType(db, pt.getId());
        boolean showCigarMetaData = ProductType.isCigar(pt);
        // Cigar types store the measurements, the four attribute combos and the four country
        // tables. Other types clear all of them, so switching away from a cigar type erases that
        // data on save.
        if (showCigarMetaData) {
            Double length = txtLength.validateDouble();
            item.setLength(length);
            item.setRingGauge(txtRingGauge.validateInteger());
            item.setColor(((CigarColor) cboColor.getSelectedItem()).getId());
            item.setStrength(((CigarStrength) cboStrength.getSelectedItem()).getId());
            item.setBody(((CigarBody) cboBody.getSelectedItem()).getId());
            item.setShape(((CigarShape) cboShape.getSelectedItem()).getId());
            item.setCountry(getCountries(tableCountry));
            item.setWrapper(getCountries(tableWrapper));
            item.setBinder(getCountries(tableBinder));
            item.setFiller(getCountries(tableFiller));
        } else {
            item.setLength(null);
            item.setRingGauge(null);
            item.setColor(null);
            item.setStrength(null);
            item.setBody(null);
            item.setShape(null);
            item.setCountry(new LinkedList<Integer>());
            item.setWrapper(new LinkedList<Integer>());
            item.setBinder(new LinkedList<Integer>());
            item.setFiller(new LinkedList<Integer>());
        }

        item.setNameShort(txtReceiptName.getText());
        item.setActive(cbActive.isSelected());
        if (rdEligibleForRewardsSpecificToThisItem.isSelected()) {
            // The combo index becomes the boolean through BooleanUtils, so NO at index 0 stores
            // false and YES at index 1 stores true.
            boolean eligible = BooleanUtils.toBoolean(cboEligibleForRewards.getSelectedIndex());
            item.setEligibleForRewards(eligible);
        } else {
            item.setEligibleForRewards(null);
        }

        item.setReprintLabel(cbReprintLabels.isSelected());
        item.setOnReceivingPOPrintIndividualItemLabels(cbOnReceivingPOPrintIndividualItemLabels.isSelected());
        item.setOnReceivingPOPrintItemSkuLabels(cbOnReceivingPOPrintItemSkuLabels.isSelected());

        LinkedList<String> searchTerms = new LinkedList<String>();
        for (int i = 0; i < searchTermsModel.getSize(); i++) {
            searchTerms.add(searchTermsModel.getElementAt(i));
        }
        item.setSearchTerms(searchTerms);
        // A joined search-term string longer than 499 characters is refused.
        if (item.getSearchTermsString().length() > 499) {
            throw new ExceptionSaveProblem("An item can have a maximum of 500 characters of search terms. This item has " + item.getSearchTermsString().length() + ".");
        }

        item.setTags(panelTag2.getTags());

        item.setGuiDisplayText(item.getGuiDisplayText());
        item.setImage(item.getImage());

        // Blank transaction notes are stored as null, not as an empty string.
        String transactionNote = txtTransactionNotes.getText().trim();
        if (transactionNote.length() == 0) {
            transactionNote = null;
        }
        item.setTransactionNote(transactionNote);

        // check if we have any active Skus while our Item is inactive
        boolean activeItemSkus = false;
        for (ItemSku is : item.getItemSkus().values()) {
            if (is.isActive())
                activeItemSkus = true;
        }
        // An inactive item cannot keep active skus; the user must either activate the item or
        // deactivate the skus.
        if (!item.isActive() && activeItemSkus) {
            String[] buttons = {"Activate the Item", "Deactivate the Item Skus"};
            String message = "<html>The Item is not set to active; however the Item Skus are set to active.<br><br>You cannot have active Item Skus if the Item is inactive.<br><br>How would you like to proceed?";
            int rc = -1;
            // JOptionPane returns -1 when the dialog is closed without a button, so the loop shows
            // it again until one of the two buttons is chosen.
            while (rc == -1) {
                rc = JOptionPane.showOptionDialog(SmokeUtils.getActiveWindow(), message, "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
            }

            // Choosing to deactivate writes each affected sku to the database at once, before the
            // item itself is saved.
            if (rc == 0) {
                item.setActive(true);
                cbActive.setSelected(true);
            } else if (rc == 1) {
                for (ItemSku is : item.getItemSkus().values()) {
                    if (is.isActive()) {
                        is.setActive(false);
                        is.updateOrInsert(db);
                        item.itemSkuAdd(is);
                    }
                }
            }
        }

        // make sure that we have a master sku (if there are any active sku's)
        if (item.isActive()) {
            // An active item must have a master sku, and when any sku is active the master must be
            // one of the active ones.
            if (item.getMasterSku() == null) {
                throw new ExceptionSaveProblem("If item is active, then you must have a Master Sku selected.");
            }

            int activeSkus = 0;
            boolean masterSkuActive = false;
            for (ItemSku is : item.getItemSkus().values()) {
                if (is.isActive()) {
                    activeSkus++;
                    if (is.isMasterSku())
                        masterSkuActive = true;
                }
            }

            if (activeSkus > 0 && !masterSkuActive) {
                throw new ExceptionSaveProblem("If you have active Item Skus, then one must be the Master Item Sku.");
            }
        }

        return true;
    }

    /**
     * Returns the country ids in table order for the item's lists.
     */
    private LinkedList<Integer> getCountries(HBTable table) {
        LinkedList<Integer> countries = new LinkedList<Integer>();
        for (int i = 0; i < table.getRowCount(); i++) {
            Country country = (Country) table.getObject(i);
            countries.add(country.getId());
        }
        return countries;
    }



	/**
	 * Writes the product type's defaults into the radio texts. For example, a type that is
	 * eligible for rewards with an age of 21 shows [YES] and [21], while a type with no age shows
	 * [None].
	 */
	private void updateProductTypeLabels(ProductType productType) {

		this.rdEligibleForRewardsUseProductTypeDefault.setText("Use Product Type default [" + BooleanUtils.toStringYesNo(productType.isEligibleForRewards()).toUpperCase()  + "]");

		// -- Ages --
		Integer ptAgeRequirement = productType.getAgeRequirement();
		String ptAgeRequirementString = "None";
		if (ptAgeRequirement != null)
			ptAgeRequirementString = String.valueOf(ptAgeRequirement);

		this.rdMinAgeUseProductType.setText("Use Product Type default [" + ptAgeRequirementString + "]");

	}

	/**
	 * Runs when the dialog is first shown with a sku to load. It selects that sku's row in the
	 * Advanced table and opens its editor. If the editor saves, the item is saved and the dialog
	 * closes; if it is cancelled, item becomes null and the dialog closes without prompts.
	 */
	private void loadItemSkuImmediately(){

		if (itemSkuToLoad != null) {

			LOGGER.debug("LOADING ITEM SKU ID #" + itemSkuToLoad.getItemSkuId());
			LOGGER.debug(tableItemSkus.getRowCount() + " Item Skus in table");

			// Rows are matched by sku id because the passed sku and the table rows are different
			// objects.
			for (int row = 0; row < tableItemSkus.getRowCount(); row++) {

				ItemSku is = (ItemSku) tableItemSkus.getObject(row);
				if (is.getItemSkuId().equals(itemSkuToLoad.getItemSkuId())){
					Utils.selectRow(tableItemSkus, row);
					LOGGER.debug("FOUND ITEM SKU ID #" + is.getItemSkuId() + " - Selecting row #" + row);
					break;
				}
			}
			LOGGER.debug("Selected row is row #" + tableItemSkus.getSelectedRow());
			boolean saved = itemSkuEdit(itemSkuToLoad);
			if (saved)
				saveItem(true);
			else {
				item = null;
				closeImmediately();
			}
		}
	}

	/**
	 * Shows the item's skus in the current view. Basic fills the master and transaction panels;
	 * every other view rebuilds the Advanced table with the master at row 0 and applies the
	 * active-only filter.
	 */
	private void itemSkuLoad(HBItem item) {

		ItemSku masterSku = item.getMasterSku();
		// The false argument is used here and in the Basic active handlers; the barcode buttons
		// call the same getter with true.
		ItemSku transactionSku = item.getTransactionSku(false);

		if (itemSkuCurrentView.equals("Basic")) {

			setItemSkuBasicViewMasterSku(masterSku);
			setItemSkuBasicViewTransactionSku(transactionSku);

		} else {

			/*
			 * The master Sku is kept at the top of the table,
			 * the rest are appended
			 */
			Collection<ItemSku> skus = item.getItemSkus().values();
			// Rebuilt from scratch on every call, so sync methods that run this always show the
			// item's current skus.
			tableItemSkus.clear();

			int inactiveCount = 0;

			for (ItemSku sku : skus) {
				if (!sku.isActive())
					inactiveCount++;

				boolean add = false;

				// With the filter on, only active skus are listed; inactive ones are still counted
				// for the fallback below.
				if (chckbxShowActiveOnly.isSelected()) {
					if(sku.isActive())
						add = true;
				} else {
					add = true;
				}

				// The master goes to row 0, which itemSkuSetAsMaster and the table's gray master
				// row depend on.
				if (add) {
					if (sku.isMasterSku())
						tableItemSkus.insertRow(0, sku);
					else
						tableItemSkus.addRow(sku);
				}

			}

			// When the filter would leave the table empty but inactive skus exist, the filter is
			// turned off and the load runs once more. With the filter off every sku is added, so
			// this second pass cannot recurse again.
			if (tableItemSkus.getRowCount() == 0 && inactiveCount > 0) {
				chckbxShowActiveOnly.setSelected(false);
				itemSkuLoad(item);
			}

			updateActiveCaption();
		}

	}

	/**
	 * Selects the sku's packaging with the updatingPackaging guard set, so the combo listeners do
	 * not start a sync.
	 */
	private void setPackaging(HBComboBox<ItemSkuPackagingType> comboBox, ItemSku itemSku) {
		updatingPackaging = true;
		comboBox.setSelectedHBObjectId(itemSku.getPackagingType());
		updatingPackaging = false;
	}

	//-----------------------------------------------------------------------------
	protected void basicMasterSkuActiveAdjusted(){

		// Runs when the master's Active box changes and whenever the Basic master panel is loaded.
		// When the box is cleared and active skus take their cost from the master, the user is
		// offered to deactivate them too. In every case the master is then set to the box's state
		// and written to the database.
		ItemSku masterSku = item.getMasterSku();

		if (masterSku != null) {

			if (!chckbxBasicMasterSkuActive.isSelected()) {

				// Only active referencing skus count here, because inactive ones have nothing left
				// to deactivate.
				if (doOtherSkusReferenceThisSku(masterSku, true)) {
					if(Utils.getUserResponseYesTrueOrNoFalse(this, "Continue?", 
							"Other Item Skus reference this Item Sku for cost information.<br><br>Deactivating this Item Sku will also deactivate those.<br><br>Continue?")) {

						// Returns the ids of the skus it deactivated, so the code can tell whether
						// the transaction sku was among them.
						HashSet<Integer> adjustedSkus = adjustReferencingSkus(false, masterSku);

						// -- Check if the adjusting set the Transaction Sku to be inactive as well --
						ItemSku transactionSku = item.getTransactionSku(false);
						if (transactionSku != null && 
								!masterSku.getItemSkuId().equals(transactionSku.getItemSkuId())) {

							// When the transaction sku was turned off by this cascade, its
							// checkbox and handler are updated to match, which also writes it.
							if (adjustedSkus.contains(transactionSku.getId())) {
								chckbxBasicTransactionSkuActive.setSelected(false);
								basicTransactionSkuActiveAdjusted();
							}

						}

					}
				}

			}

			// Declining the cascade only skips the referencing skus; the master still follows its
			// checkbox.
			masterSku.setActive(chckbxBasicMasterSkuActive.isSelected());
			masterSku.updateOrInsert(db);
			pItemSkuBasicMasterItemSkuDetails.setEnabled(masterSku.isActive());

			LOGGER.info(user + " -> Adjusting Master Sku ["+masterSku.getId()+" ] [Active="+masterSku.isActive()+"]");
		}
	}

	//-----------------------------------------------------------------------------
	protected void basicTransactionSkuActiveAdjusted(){

		// Transaction-sku counterpart of the master handler. It deactivates referencing skus on
		// request and always writes the transaction sku with its checkbox state, but unlike the
		// master handler it does not check the returned ids.
		ItemSku transactionSku = item.getTransactionSku(false);

		if (transactionSku != null) {

			if (!chckbxBasicTransactionSkuActive.isSelected()) {

				if (doOtherSkusReferenceThisSku(transactionSku, true)) {
					if(Utils.getUserResponseYesTrueOrNoFalse(this, "Continue?", 
							"Other Item Skus reference this Item Sku for cost information.<br><br>Deactivating this Item Sku will also deactivate those.<br><br>Continue?")) {

						adjustReferencingSkus(false, transactionSku);

					}
				}

			}

			transactionSku.setActive(chckbxBasicTransactionSkuActive.isSelected());
			transactionSku.updateOrInsert(db);
			pItemSkuBasicTransactionItemSkuDetails.setEnabled(transactionSku.isActive());

			LOGGER.info(user + " -> Adjusting Transaction Sku ["+transactionSku.getId()+" ] [Active="+transactionSku.isActive()+"]");
		}
	}

	//-----------------------------------------------------------------------------
	private HashSet<Integer> adjustReferencingSkus(boolean active, ItemSku deactivateThoseReferencingThisSku){

		// Deactivates and writes every other sku whose cost reference is the given sku, puts each
		// back on the item and returns their ids.
		HashSet<Integer> skusAdjusted = new HashSet<>();

		for (ItemSku is : item.getItemSkus().values()) {
			if (!is.getItemSkuId().equals(deactivateThoseReferencingThisSku.getItemSkuId())){

				if (is.getReferenceSkuForCost() != null) {
					if (is.getReferenceSkuForCost().equals(deactivateThoseReferencingThisSku.getItemSkuId())){	
						is.setActive(false);
						is.updateOrInsert(db);
						item.itemSkuAdd(is);
						LOGGER.info(user + " -> Adjusting ItemSku Sku ["+is.getId()+" ] [Active="+is.isActive()+"]");
						skusAdjusted.add(is.getId());
					}
				}

			}
		}

		return skusAdjusted;
	}

	//-----------------------------------------------------------------------------
	private void setItemSkuBasicViewMasterSku(ItemSku master) {
		// Fills the Basic master panel from the sku; a null master leaves the panel as it was.
		// Editability of the item count comes from SmokeUtils, and auto-adjust skus get a locked
		// retail with auto validation off.
		if (master != null) {

			// When the count cannot be edited, the field is hidden and the label plus its ? button
			// show the value instead.
			boolean itemsPerSkuEditable = SmokeUtils.areItemsPerSkuEditable(db, master.getItemSkuId());

			txtBasicMasterSkuItemsPerSku.setVisible(itemsPerSkuEditable);
			btnBasicMasterSkuItemsPerSkuNotEditable.setVisible(!itemsPerSkuEditable);
			lblBasicMasterSkuItemsPerSku.setVisible(!itemsPerSkuEditable);

			chckbxBasicMasterSkuActive.setSelected(master.isActive());

			// Runs the active handler with the loaded state, which writes the master sku to the
			// database each time the Basic view loads.
			basicMasterSkuActiveAdjusted();

			if (!itemsPerSkuEditable)
				txtBasicMasterSkuItemsPerSku.setEnabled(false);
			else
				txtBasicMasterSkuItemsPerSku.setEnabled(true);

			txtBasicMasterSkuItemsPerSku.setObject(master.getItemsPerSku());
			lblBasicMasterSkuItemsPerSku.setText(txtBasicMasterSkuItemsPerSku.getText());
			setPackaging(cboBasicMasterSkuPackaging, master);
			txtBasicMasterSkuCost.setObject(master.getCost());

			// A locked retail has its automatic validation turned off, so the computed value
			// placed in it does not fire the retail callback.
			if (master.isAutoAdjustRetail()) {
				btnBasicMasterSkuRetail.setVisible(true);
				txtBasicMasterSkuRetail.setEditable(false);
				txtBasicMasterSkuRetail.turnOffAutoValidation();
			} else {
				btnBasicMasterSkuRetail.setVisible(false);
				txtBasicMasterSkuRetail.setEditable(true);
				txtBasicMasterSkuRetail.turnOnAutoValidation();
			}

			txtBasicMasterSkuRetail.setObject(master.getRetail());
			tableBasicMasterSkuBarcodes.clear();

			for (ItemSkuBarcode barcode : master.getBarcodes().values())
				tableBasicMasterSkuBarcodes.addRow(barcode);

		}
	}

	//-----------------------------------------------------------------------------
	private void setItemSkuBasicViewTransactionSku(ItemSku transactionSku) {

		// Shows the Basic transaction panel only when a transaction sku exists and is not the
		// master itself; a single sku serving as both hides the panel.
		ItemSku masterSku = item.getMasterSku();

		// Ids are compared with equals, so a master and transaction sku with the same id count as
		// one sku.
		if (transactionSku != null && (masterSku == null || !masterSku.getId().equals(transactionSku.getId()))) {

			pItemSkuBasicTransactionItemSku.setVisible(true);

			if (transactionSku != null) {

				boolean itemsPerSkuEditable = SmokeUtils.areItemsPerSkuEditable(db, transactionSku.getItemSkuId());


				txtBasicTransactionSkuItemsPerSku.setObject(transactionSku.getItemsPerSku());
				lblBasicTransactionSkuItemsPerSku.setText(txtBasicTransactionSkuItemsPerSku.getText());

				chckbxBasicTransactionSkuActive.setSelected(transactionSku.isActive());
				// As with the master, the active handler runs here and writes the transaction sku.
				basicTransactionSkuActiveAdjusted();

				txtBasicTransactionSkuItemsPerSku.setVisible(itemsPerSkuEditable);
				btnBasicTransactionSkuItemsPerSkuNotEditable.setVisible(!itemsPerSkuEditable);
				lblBasicTransactionSkuItemsPerSku.setVisible(!itemsPerSkuEditable);

				if (!itemsPerSkuEditable) {
					txtBasicTransactionSkuItemsPerSku.setEditable(false);
					txtBasicTransactionSkuItemsPerSku.setBackground(Color.DARK_GRAY);
					txtBasicTransactionSkuItemsPerSku.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				} else {
					txtBasicTransactionSkuItemsPerSku.setEditable(true);
					txtBasicTransactionSkuItemsPerSku.setBackground(Color.WHITE);				
					txtBasicTransactionSkuItemsPerSku.setForeground(Color.BLACK);
				}

				setPackaging(cboBasicTransactionSkuPackaging, transactionSku);
				
				if (transactionSku.getHowToObtainCost() == 1){
					lblCostTransactionSkuCost.setBackground(Color.DARK_GRAY);
					lblCostTransactionSkuCost.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				} 

				// The cost field appears only when the sku's cost is entered directly; a cost
				// taken from the reference sku is worked out during sync instead.
				lblCostTransactionSkuCost.setVisible (transactionSku.getHowToObtainCost() == 0);
				txtBasicTransactionSkuCost.setVisible(transactionSku.getHowToObtainCost() == 0);
				txtBasicTransactionSkuCost.setObject(transactionSku.getCost());


				if (transactionSku.isAutoAdjustRetail()) {
					btnBasicTransactionSkuRetail.setVisible(true);
					txtBasicTransactionSkuRetail.setEditable(false);
					txtBasicTransactionSkuRetail.turnOffAutoValidation();
				} else {
					btnBasicTransactionSkuRetail.setVisible(false);
					txtBasicTransactionSkuRetail.setEditable(true);
					txtBasicTransactionSkuRetail.turnOnAutoValidation();
				}

				txtBasicTransactionSkuRetail.setObject(transactionSku.getRetail());

				tableBasicTransactionSkuBarcodes.clear();
				for (ItemSkuBarcode barcode : transactionSku.getBarcodes().values()) {
					tableBasicTransactionSkuBarcodes.addRow(barcode);
				}

			}

			updateActiveCaption();

		} else {

			pItemSkuBasicTransactionItemSku.setVisible(false);

		}

	}

	//-----------------------------------------------------------------------------
	private void updateActiveCaption() {

		// Counts every sku on the item, whatever the table shows, and writes the totals into the
		// filter checkbox text; for example, three active and one inactive give [Active Count=3 |
		// Inactive Count=1].
		int countActive = 0;
		int countInactive = 0;

		if (item != null) {
			for (ItemSku sku : item.getItemSkus().values()) {
				if (sku.isActive())
					countActive++;
				else
					countInactive++;
			}
		}

		chckbxShowActiveOnly.setText("Show active only [Active Count=" + countActive + " | Inactive Count=" + countInactive + "]");

	}

	//-----------------------------------------------------------------------------
	public HBItem getLastSavedItem() {
		// Returns the current item, which is null after a cancelled or discarded close.
		return item;
	}

	public boolean newBrandActivated() {
		return newBrandActivated;
	}

	/**
	 * Handles selection changes from every table wired to this dialog. A single selected Advanced
	 * sku row enables the print, edit and remove buttons. Selections in the two barcode tables
	 * enable their remove buttons. A company selection enables company removal.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

		// The sku table is checked first by metadata index; the barcode tables, which share
		// metadata, are told apart by their unique keys.
		if (table.getMetaDataIndex() == ItemSku.MDI_ITEM_SKU) {
			boolean enabled = table.getSelectedRowCount() == 1;

			btnPrintLabelsWithBarcodesSmall.setEnabled(enabled);
			btnPrintLabelsWithPricingSmall.setEnabled(enabled);
			btnPrintLabelsMediumVersion2.setEnabled(enabled);
			btnPrintLabelsMediumWithDetails.setEnabled(enabled);

			btnItemSkuEdit.setEnabled(enabled);
			btnItemSkuRemove.setEnabled(enabled);

		} else if (table.getUniqueKeyForTable() == 1) {
			btnRemoveBarcodesBasicMasterSku.setEnabled(selectedObject != null);

		} else if (table.getUniqueKeyForTable() == 2) {
			btnRemoveBarcodesBasicTransactionSku.setEnabled(selectedObject != null);

		} else if (table.getMetaDataIndex() == Company.MDI_BASIC) {
			btnCompanyRemove.setEnabled(selectedObject != null);
		}


	}

	/**
	 * A double click on any table wired to this dialog runs itemSkuEdit, which always works on the
	 * Advanced table's selection.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		itemSkuEdit();

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Routes validated changes from the Basic sku fields to the matching sync method. inputValid
	 * is not checked here; the sync methods run their own validation.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {

		// -- Id 1 is not handled here --
		if (id == 1)
			return;

		// Any other id, ITEM_NAME included, matches neither branch and is ignored.
		if (id == BASIC_MASTER_SKU_ITEMS_PER_SKU || id == BASIC_MASTER_SKU_COST || id == BASIC_MASTER_SKU_RETAIL) {
			LOGGER.info(id + " Updated -> New Value = " + newValue);
			LOGGER.info("Syncing Master Item Sku");
			syncMasterItemSku();
			LOGGER.info(id + " Updated -> New Value = " + newValue);
		} else if (id == BASIC_TRANSACTION_SKU_ITEMS_PER_SKU || id == BASIC_TRANSACTION_SKU_COST
				|| id == BASIC_TRANSACTION_SKU_RETAIL) {
			LOGGER.info(id + " Updated -> New Value = " + newValue);
			LOGGER.info("Syncing Transaction Item Sku");
			syncTransactionItemSku();
			LOGGER.info(id + " Updated -> New Value = " + newValue);
		}
	}

}
