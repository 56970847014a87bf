package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.item.CigarBody;
import com.solvitor.smoke.pos.data.item.CigarColor;
import com.solvitor.smoke.pos.data.item.CigarShape;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.PanelTag;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;

public class DialogItemDetails
		extends SMoKEDialogWithEscape
		implements CallbackHBTable,CallbackHBTextField{

	private HBTable tableBasicMasterSkuBarcodes;
	private HBTable tableBasicTransactionSkuBarcodes;
	private static final long serialVersionUID = 621534237585316887L;
	/**
	 * Each key is the hash code of its own name, fixed when the class loads. String.hashCode is
	 * fully specified, so the values are the same on every JVM. Two keys clash only if their names
	 * hash the same, so check any new key against the existing ones.
	 */
	private static final int ITEM_NAME = "ITEM_NAME".hashCode();
	
	private static final int BASIC_MASTER_SKU_ITEMS_PER_SKU = "BASIC_MASTER_SKU_ITEMS_PER_SKU".hashCode();
	private static final int BASIC_MASTER_SKU_COST = "BASIC_MASTER_SKU_COST".hashCode();
	private static final int BASIC_MASTER_SKU_RETAIL = "BASIC_MASTER_SKU_RETAIL".hashCode();
	
	/**
	 * These keys are separate from the master sku set, so the two detail panels can tell their
	 * fields apart.
	 */
	private static final int BASIC_TRANSACTION_SKU_ITEMS_PER_SKU = "BASIC_TRANSACTION_SKU_ITEMS_PER_SKU".hashCode();
	private static final int BASIC_TRANSACTION_SKU_COST = "BASIC_TRANSACTION_SKU_COST".hashCode();
	private static final int BASIC_TRANSACTION_SKU_RETAIL = "BASIC_TRANSACTION_SKU_RETAIL".hashCode();

	public static final String ITEMSKU_VIEW_BASIC = "Basic";
	public static final String ITEMSKU_VIEW_ADVANCED = "Advanced";
	public static final String ITEMSKU_VIEW_NONE = "Cost & Retail Provided at Time of Transaction";
	
	private String itemSkuCurrentView = ITEMSKU_VIEW_BASIC;
	/**
	 * Instance fields initialise in the order they are written. This string must stay above the
	 * two labels that read it, or they would get null text.
	 */
	private String autoAdjustString = "Auto Adjust Retail. Switch to "+ITEMSKU_VIEW_ADVANCED+" View to turn off.";
	private HBLabel labellblAutoAdjustMS = new HBLabel(autoAdjustString);
	private HBLabel lblAutoAdjustTS = new HBLabel(autoAdjustString);
	
	/**
	 * Both barcode tables are built from the same metadata. These keys are set on them in
	 * buildTables so the table callbacks can tell which one fired.
	 */
	private static final int BARCODES_MASTER_SKU = 1;
	private static final int BARCODES_TRANSACTION_SKU = 2;
	
	private boolean newItemCreated = false;

	private boolean newBrandActivated = false;
	
	private boolean saveToDatabase = true;	
	private HBLabel lblErrorMasterSku = new HBLabel("");
	private HBLabel lblErrorTransactionSku = new HBLabel("");
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBItem item = null;

	private ItemSku itemSkuToLoad = null;
	private HBPanel contentPane;
	
	private HBPanel panelProductTypeDetails = new HBPanel("Item Meta Data", true, true);
	
	/**
	 * The length field accepts 0.00 to 1000.00 and the ring gauge field accepts 0 to 200.
	 */
	private HBTextField txtLength = new HBTextField("Length", 0.00, 1000.00, false, false, true);
	private HBTextField txtRingGauge = new HBTextField("Ring Gauge", 0, 200, false, false, true);
	private HBButton btnChangeBrand = new HBButton("Change", 2);
	private HBButton btnSetupGUIButton = new HBButton("Setup GUI Button");
	
	private HBPanel pSearchTags = new HBPanel("Search Tags", true, true);
	
	private HBCheckBox cbActive;
	private JComboBox<CigarColor> cboColor;
	private JComboBox<CigarStrength> cboStrength;
	private JComboBox<CigarBody> cboBody;
	private JComboBox<CigarShape> cboShape;
	private HBTextField txtName;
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
	private HBLabel lblAverageCost = new HBLabel("$0,000.00");	
	private HBButton btnViewAverageCostCalculation = new HBButton("View Average Cost Calculation");
	private HBButton btnViewAverageCost = new HBButton("View<br>Average<br>Cost");
	
	private JTextPane txtNotes = new JTextPane();
	private HBComboBox<ProductType> cboProductTypeO;
	private HBCheckBox cbReprintLabels;
	private HBButton btnCancel;
	
	private DefaultListModel<String> searchTermsModel = new DefaultListModel<String>();
	private JList<String> listSearchTerms = new JList<String>(searchTermsModel);
	
	private HBButton btnSave = new HBButton("Save");
	private HBButton btnAddSearchTerm = new HBButton("+");
	private HBButton btnViewTransactions = new HBButton("View Transactions<br>& QOH/PO History");
	
	private HBLabel lblQuantityOnHand = new HBLabel(true, "<center>Quantity On Hand");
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
	 * This is a placeholder entry with only its display text set. Everything else is null, so code
	 * reading its fields must expect null.
	 */
	private BrandLine negativeOneBraneLine = new BrandLine(null, "Not Currently Set.", null, null, null);
	private HBButton btnBrandLine;
	private HBButton btnRemoveBinder;
	private HBButton btnAddBinder;
	private HBButton btnAddFiller;
	private HBButton btnRemoveFiller;
	private HBButton btnAddWrapper;
	private HBButton btnRemoveWrapper;
	
	private boolean saveNeeded = false;
	private HBTable tableItemSkus;
	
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

	private HBCheckBox cbDoInventory = new HBCheckBox("Do Inventory on Item", true);
	
	private HBCheckBox chckbxInventoryIsComplete = new HBCheckBox("Inventory is Complete", true);
	
	private HBCheckBox cbIsSellable = new HBCheckBox("Is Sellable", true);
	
	private HBCheckBox cbIsRecommendable = new HBCheckBox("Is Recommendable", true);
	
	private HBCheckBox cbDoAnalytics = new HBCheckBox("Do Analytics", true);
	
	private HBPanel panelMinimumPurchasingAge = new HBPanel("Minimum Purchasing Age", true, true);

	private HBRadioButton rdMinAgeUseProductType = new HBRadioButton("Use Product Type default [XX]");
	
	private HBRadioButton rdMinAgeSetItemSpecific = new HBRadioButton("Set minimum age specific to this item");
	private JTextField txtMinAgeItemSpecific;
	private HBPanel panelEligibleForRewards = new HBPanel("Eligible For Rewards", true, true);
	private HBRadioButton rdEligibleForRewardsUseProductTypeDefault = new HBRadioButton("Use Product Type default [XX]");
	private HBRadioButton rdEligibleForRewardsSpecificToThisItem = new HBRadioButton("Set specific to this item");
	private JComboBox<String> cboEligibleForRewards = new JComboBox<String>();
	private HBCheckBox cbOnReceivingPOPrintIndividualItemLabels = new HBCheckBox("Print Transaction Item Sku Barcode Labels", true);
	private HBCheckBox cbOnReceivingPOPrintItemSkuLabels = new HBCheckBox("Print Master Item Sku Label", true);
	private HBButton btnItemSkuToggleView = new HBButton("Switch View");
	private HBPanel pItemSkuBasicMasterItemSkuDetails = new HBPanel(0);
	private HBPanel pItemSkuBasicTransactionItemSkuDetails = new HBPanel(0);
	
	/**
	 * This form and the two below pass their arguments on to the full constructor. There is no sku
	 * to preload and no initial view, unless an argument gives one.
	 */
	public DialogItemDetails(HBUser user, boolean saveToDatabase, Integer itemId, boolean newItemCreated) throws ExceptionUser{
		this(user, saveToDatabase, itemId, null, newItemCreated, null);
	}
	
	public DialogItemDetails(HBUser user, boolean saveToDatabase, Integer itemId) throws ExceptionUser{
		this(user, saveToDatabase, itemId, null, false, null);
	}
		
	public DialogItemDetails(HBUser user, boolean saveToDatabase, Integer itemId, ItemSku itemSkuToLoad) throws ExceptionUser{
		this(user, saveToDatabase, itemId, itemSkuToLoad, false, null);
	}
	/**
	 * Field initialisers run before any constructor body, so this item already exists when the
	 * constructor attaches its listener, even though it is declared down here.
	 */
	private JMenuItem miItemSkuSwapView = new JMenuItem();

	public DialogItemDetails(HBUser user, boolean saveToDatabase, Integer itemId, ItemSku itemSkuToLoad, boolean newItemCreated, String itemSkuViewToLoad) throws ExceptionUser {		
		super(user);
		// The menu action goes through toggleItemSkuView, so the same access check and save happen
		// as for the button.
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
		// A given sku always forces the advanced view and replaces whatever view the caller
		// passed. The sku is loaded on componentShown rather than right away, so the dialog is on
		// screen and built before the load runs.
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
		// Preferences and accesses must be registered before buildGUI and setupGUI, so that setup
		// can consult them.
		if(user != null){
			//add preferences and accesses to the dialog
			addPreferencesAndAccesses();
		}

		// The GUI is always built. With a null user, the tables, setup and listeners are skipped,
		// so those table fields stay null and the dialog holds only the bare layout.
		buildGUI();
		
		if(user != null){
			buildTables();
			setupGUI(itemId, itemSkuViewToLoad);
			setupListeners();
		}
		Utils.setDefaultCursor(this);
	}
	
	/**
	 * Country, wrapper, binder and filler each get their own table, all from the same Country
	 * metadata. A Swing component can sit in only one scroll pane, so they cannot share one.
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
		
		// Each barcode table is tagged with its key right after creation, before it is shown, so
		// no callback can arrive without the key set.
		tableBasicTransactionSkuBarcodes = new HBTable(ItemSkuBarcode.getMetaData(this.user, this, ItemSkuBarcode.MDI_BASIC));
		tableBasicTransactionSkuBarcodes.setUniqueKeyForTable(BARCODES_TRANSACTION_SKU);
		spBasicTransactionSkuBarcodes.setViewportView(tableBasicTransactionSkuBarcodes);
		
		tableBasicMasterSkuBarcodes = new HBTable(ItemSkuBarcode.getMetaData(this.user, this, ItemSkuBarcode.MDI_BASIC));
		tableBasicMasterSkuBarcodes.setUniqueKeyForTable(BARCODES_MASTER_SKU);
		spBasicMasterSkuBarcodes.setViewportView(tableBasicMasterSkuBarcodes);
		
		// Sku rows use the MDI_ITEM_SKU layout, not MDI_BASIC.
		HBTableMetaData data = ItemSku.getMetaData(this.user, this, ItemSku.MDI_ITEM_SKU);
		tableItemSkus = new HBTable(data);
		spItemSkus.setViewportView(tableItemSkus);
		
		HBTableMetaData companyMetaData = Company.getTableMetaData(user, this, Company.MDI_BASIC);
		// The companies table allows only a single selection, so actions on it deal with one
		// company at a time.
		companyMetaData.setFontSize(12);
		companyMetaData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableCompanies = new HBTable(companyMetaData);
		spCompanies.setViewportView(tableCompanies);
	}
	
	private void addPreferencesAndAccesses() {
		// This preference key supplies the default sku view, so the spelling must match the stored
		// preference name.
		super.addPreference("item_sku_view_default");			
		//add accesses
		super.addAccesses(BarcodeFactory.getAccesses());
		super.addAccesses(AC.AC_ITEM_ALLOW_TO_CONVERT_ITEM_TO_PROVIDE_RETAIL_AT_TIME_OF_TRANSACTION);
		// These numeric ids are registered as they stand, together with the named AC constants.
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
		// The access id for the average cost dialog is looked up from its class, so opening that
		// dialog is checked under its own function.
		super.addAccesses(SystemAccess.getAccessFunctionId(DialogItemAverageCost.class));
	}
	/**
	 * The view switch is gated by its own access. Switching saves the item first, through
	 * saveItem(true, viewToLoad). The new view is passed to saveItem, so the save runs before the
	 * view changes.
	 */
	protected void toggleItemSkuView() {
		HBAccess access = SystemAccess.allowed(AC.AC_ITEM_VIEW_DETAILS_TOGGLE_ITEM_SKU_VIEW, user);
		if(access.isTrue()){
			// Any current view other than Advanced switches to Advanced, including the
			// cost-and-retail-at-transaction view. Only Advanced switches back to Basic.
			String viewToLoad = ITEMSKU_VIEW_ADVANCED;
			if(itemSkuCurrentView.equals(ITEMSKU_VIEW_ADVANCED)){
				viewToLoad = ITEMSKU_VIEW_BASIC;
			}
			saveItem(true, viewToLoad);
		}
		else{
			// When access is refused, the failure is handed to HBAccess and nothing is saved or
			// changed.
			HBAccess.processFailure(access);
		}
		
	}

}
