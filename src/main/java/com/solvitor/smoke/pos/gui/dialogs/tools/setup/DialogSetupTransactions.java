/*
 * Builds and runs a settings dialog for transactions, tabs, clock-out slips, new-item creation and
 * tips, laid out with fixed pixel positions. The constructor always builds the controls with
 * built-in defaults. When a user is given, it then loads stored values from the properties store,
 * SMoKEMetaData and AutomaticTipCalculator, and attaches listeners. The barcode, sales-person,
 * item and tab-location controls write their setting on every click. Tip settings and takeout
 * tracking are written only by save(), which validates the tip fields and closes the dialog on
 * success. Two tables hold the product types and items chosen for automatic tips, and the dialog
 * is their selection callback.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.floorplan.DialogFloorplan;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddCreditCardDescriptions;
import com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.DialogTransactionRoundingSetup;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Serves as the CallbackHBTable for both automatic-tip tables, so one selection handler covers
 * both and tells them apart by the table's metadata index.
 */
public class DialogSetupTransactions extends SMoKEDialogWithEscape implements CallbackHBTable {

    private static final long serialVersionUID = 2664222805117688619L;

    /**
     * Holds the two tip-assignment radio buttons; the ids that setupGUI gives them let save()
     * store the selection as a plain integer through getSelectedButtonId.
     */
    private HBButtonGroupForRadioButton bgHowToAssignTips = new HBButtonGroupForRadioButton();

    /**
     * Brand id of the item picked last in autoTipItemAdd, handed to the next item search; null
     * until an item has been picked in this dialog.
     */
    private Integer lastBrand = null;

    /**
     * Persisted the moment it is clicked, through saveAttemptEnforcingBarcodeUsage, not by the
     * Save button.
     */
    private HBCheckBox chckbxIfItemHas = new HBCheckBox("If item has barcode, force Employee to scan it.");
    /**
     * Grouped with the next button in buildGUI so exactly one is selected; only the state of the
     * "employee doing transaction" button is stored, and this one is loaded as its inverse.
     */
    private HBRadioButton rdbtnUseDefaultSalesPerson = new HBRadioButton("Use Default Sales Person");
    private HBRadioButton rdbtnUseEmployeeDoingTransaction = new HBRadioButton("Use Employee Doing Transaction");

    /**
     * Kept as a field because buildGUI adds the sales-person panel, the barcode checkbox, the
     * rounding button and the takeout checkbox to it at different points.
     */
    private HBPanel pTransactionSetup = new HBPanel("Transaction Setup");

    /**
     * Persisted on click through updateItemSettings, together with the auto-adjust-retail checkbox
     * below.
     */
    private HBCheckBox chckbxCreateATransactionSkuForNewItem = new HBCheckBox("When creating a new item, create a secondary sku that will be the transaction sku. Note: This is typically turned on when you buy items in bulk and sell them individually. The Master Sku will be the case, and this will create a single Item Sku to be sold to the customer.");
    private HBCheckBox chckbxSetMasterSkuToAutoAdjustRetail = new HBCheckBox("When creating a new item, when creating the Master Sku, set it use Acme Pricing Model and auto adjust the retail price based on the margins and cost setup for the item.");

    /**
     * Its label is replaced in setupGUI with text that names the system from SMoKEMetaData.
     */
    private HBCheckBox cbTabGatherLocation = new HBCheckBox("When starting a new tab, ask for Location? Note: This is for you to identify where the person is sitting in the store. We are now doing custom floorplans for your store. Contact Acme Support if you are interested. See Northwind Tavern by clicking the button.");

    /**
     * Given id 2 in setupGUI; the split-evenly button below gets id 1.
     */
    private HBRadioButton rdTipsAssignTipToWhoeverInputs = new HBRadioButton(true, "Assign tip to person who inputs the tip");
    private HBRadioButton rdTipsSplitEvenlyBetweenThoseClockedIn = new HBRadioButton(true, "Split evenly between those clocked in at time of transaction");
    private HBCheckBox chckbxAcceptTips = new HBCheckBox("Accept Tips");
    /**
     * Limited to 1..100 and allowed empty in buildGUI; shown as an integer when loaded and read
     * back as a double on save.
     */
    private HBTextField txtAutomaticTip = new HBTextField("Automatic Tip Amount", 2, true);

    /**
     * The three suggested tip fields start at 18, 20 and 22 in buildGUI, accept 1..100 or empty,
     * and are overwritten in setupGUI from the stored receipt properties.
     */
    private HBTextField txtSuggestedTipAmount3 = new HBTextField("Suggested Tip Amount 3", 2, true);

    private HBTextField txtSuggestedTipAmount2 = new HBTextField("Suggested Tip Amount 2", 2,
	true);
    private HBTextField txtSuggestedTipAmount1 = new HBTextField("Suggested Tip Amount 1", 2,
	true);

    /**
     * The two tip note lines have a max of 44 and no min, are optional, and are written to the
     * receipt properties only on save.
     */
    private HBTextField txtTipLine1 = new HBTextField("Tip Note Line 1", 1, true);
    private HBTextField txtTipLine2 = new HBTextField("Tip Note Line 2", 1, true);

    /**
     * pTipSetup is created in buildGUI; the other three are the inner tip panels that are enabled
     * or disabled together to follow the Accept Tips checkbox.
     */
    private HBPanel pTipSetup, pTipSettings = new HBPanel("Tip Receipt Settings", true, true), pTipHowToAssign = new HBPanel("How to assign tips", true, true), pAutomaticTip = new HBPanel("Automatic Tip Settings", true, true);

    /**
     * Both tables are created in setupGUI, so they exist only when the dialog was given a user.
     */
    private HBTable tableAutoTipProductTypes;
    private HBTable tableAutoTipItems;

    /**
     * Each add/remove pair edits only the table rows; the lists reach AutomaticTipCalculator only
     * when save() runs.
     */
    private HBButton btnAutoTipProductTypeAdd = new HBButton("+");
    private HBButton btnAutoTipProductTypeRemove = new HBButton("-");
    private HBButton btnAutoTipItemAdd = new HBButton("+");
    private HBButton btnAutoTipItemRemove = new HBButton("-");

    /**
     * Loaded from and saved to the "track_takeout" property; a missing property loads as
     * unchecked.
     */
    private HBCheckBox cbTrackTakeout = new HBCheckBox("On a transaction, ask if staying in store or taking out");

    private JScrollPane scrollPaneProductTypes = new JScrollPane();
    private JScrollPane scrollPaneItems = new JScrollPane();

    /**
     * Both print checkboxes get their property keys in setupGUI; no other code in this class reads
     * or writes their state.
     */
    private HBCheckBox cbPrintNewTabReceipt = new HBCheckBox("When starting a new tab, print receipt with Tab details.");
    private HBCheckBox cbPrintShiftInformation = new HBCheckBox("When employee clocks out, print a slip of hours and shift information.");

    /**
     * Create the dialog.
     */
    public DialogSetupTransactions(HBUser user) {
	// Build the controls with defaults first, so that setupGUI can overwrite those defaults with
	// stored values.
	super(user);

	buildGUI();

	// Without a user, the dialog shows only the build-time defaults, with no tables and no
	// click-time persistence.
	if (user != null) {
	    setupGUI();
	    addListeners();
	}
    }

    /**
     * Copies every stored setting into the controls built by buildGUI and creates the two tip
     * tables. Most values fall back to the build-time default when their property is missing.
     */
    private void setupGUI() {
	// Binds the two print checkboxes to their property keys, passing false as the second argument.
	cbPrintNewTabReceipt.setProperty("PROPERTY_PRINT_RECEIPT_FOR_NEW_TAB", false);
	cbPrintShiftInformation.setProperty("PROPERTY_PRINT_RECEIPT_FOR_CLOCK_OUT", false);

	// Rebuilds both long labels with the system name, replacing the text given in the field
	// initialisers.
	chckbxSetMasterSkuToAutoAdjustRetail.setText("When creating a new item, when creating the Master Sku, set it use " + SMoKEMetaData.getSystemName() + " Pricing Model and auto adjust the retail price based on the margins and cost setup for the item.");
	cbTabGatherLocation.setText("When starting tab, ask for Location? Note: This is for you to identify where the person is sitting in the store. We are now doing custom floorplans for your store. Contact " + SMoKEMetaData.getSystemName() + " Support if you are interested. See Northwind Tavern by clicking the button.");

	// Passing this as the callback sends selection events from both tables to
	// doSomethingWhenTableIsSelected.
	tableAutoTipProductTypes = new HBTable(ProductType.getMetaData(user, this, ProductType.MDI_NAME_ONLY));
	scrollPaneProductTypes.setViewportView(tableAutoTipProductTypes);

	tableAutoTipItems = new HBTable(HBItem.getMetaData(user, this, HBItem.MDI_ITEM_NAME_ONLY));
	scrollPaneItems.setViewportView(tableAutoTipItems);

	// The two sales-person radio buttons are set as exact inverses of the same stored flag, so one
	// is always selected.
	chckbxIfItemHas.setSelected(SMoKEMetaData.attemptEnforcingBarcodeUsage());
	rdbtnUseDefaultSalesPerson.setSelected(!SMoKEMetaData.salesEmployeeUseEmployeeDoingTransaction());
	rdbtnUseEmployeeDoingTransaction.setSelected(SMoKEMetaData.salesEmployeeUseEmployeeDoingTransaction());

	// ---------------------------- TIP SETUP SETTINGS --------------------------
	// 2 = assign to whoever inputs the tip, 1 = split evenly between those clocked in
	rdTipsAssignTipToWhoeverInputs.setId(2);
	// These ids must be in place before setSelectedButtonId below can match the stored value to a
	// button.
	rdTipsSplitEvenlyBetweenThoseClockedIn.setId(1);
	bgHowToAssignTips.add(rdTipsAssignTipToWhoeverInputs);
	bgHowToAssignTips.add(rdTipsSplitEvenlyBetweenThoseClockedIn);

	cbTrackTakeout.setSelected(SMoKEProperties.getBooleanValueFalseIfMissing("track_takeout"));

	// Starts at true. A missing property only prints its message to stderr, and a property holding
	// a null boolean is skipped, so either case leaves the box checked.
	boolean createTransactionSku = true;
	try {
	    Boolean createTransactionSkuBooleanObject = SMoKEProperties.getProperty("new_item_auto_create_transaction_sku").getBooleanValue();
	    if (createTransactionSkuBooleanObject != null) {
		createTransactionSku = createTransactionSkuBooleanObject;
	    }
	} catch (ExceptionPropertyMissing e) {
	    System.err.println(e.getMessage());
	}
	// Same default-to-true handling as above. For example, a stored false unboxes to false and
	// unchecks the box, while no stored row keeps it checked.
	boolean autoAdjustRetail = true;
	try {
	    Boolean autoAdjustRetailBooleanObject = SMoKEProperties.getProperty("auto_adjust_retail_on_new_master_sku_when_item_is_created_by_system").getBooleanValue();
	    if (autoAdjustRetailBooleanObject != null) {
		autoAdjustRetail = autoAdjustRetailBooleanObject;
	    }
	} catch (ExceptionPropertyMissing e) {
	    System.err.println(e.getMessage());
	}

	chckbxCreateATransactionSkuForNewItem.setSelected(createTransactionSku);
	chckbxSetMasterSkuToAutoAdjustRetail.setSelected(autoAdjustRetail);

	// A missing or null tab_gather_location also leaves the box checked.
	boolean tabGatherLocation = true;
	try {
	    Boolean tabGatherLocationObject = SMoKEProperties.getProperty("tab_gather_location").getBooleanValue();
	    if (tabGatherLocationObject != null) {
		tabGatherLocation = tabGatherLocationObject;
	    }
	} catch (ExceptionPropertyMissing e) {
	    System.err.println(e.getMessage());
	}
	cbTabGatherLocation.setSelected(tabGatherLocation);

	// The stored assignment mode selects the button whose id matches it: 1 selects split evenly,
	// and 2 selects assign to whoever inputs the tip.
	Integer howToAssign = AutomaticTipCalculator.getHowToAssign();
	bgHowToAssignTips.setSelectedButtonId(howToAssign);

	// Each receipt property is read in its own try, so one missing key leaves only that field at
	// its build-time default. A stored null becomes an empty string and clears the default text.
	try {
	    SMoKEProperty sp = SMoKEProperties.getProperty("receipt_tip_line_note_1");
	    txtTipLine1.setText(sp.getStringValueEmptyStringIfNull());
	} catch (Exception ex) {
	    LOGGER.info(ex.getMessage());
	}

	try {
	    SMoKEProperty sp = SMoKEProperties.getProperty("receipt_tip_line_note_2");
	    txtTipLine2.setText(sp.getStringValueEmptyStringIfNull());
	} catch (Exception ex) {
	    LOGGER.info(ex.getMessage());
	}

	try {
	    SMoKEProperty sp = SMoKEProperties.getProperty("receipt_suggested_tip_1");
	    txtSuggestedTipAmount1.setText(sp.getStringValueEmptyStringIfNull());
	} catch (Exception ex) {
	    LOGGER.info(ex.getMessage());
	}

	try {
	    SMoKEProperty sp = SMoKEProperties.getProperty("receipt_suggested_tip_2");
	    txtSuggestedTipAmount2.setText(sp.getStringValueEmptyStringIfNull());
	} catch (Exception ex) {
	    LOGGER.info(ex.getMessage());
	}

	try {
	    SMoKEProperty sp = SMoKEProperties.getProperty("receipt_suggested_tip_3");
	    txtSuggestedTipAmount3.setText(sp.getStringValueEmptyStringIfNull());
	} catch (Exception ex) {
	    LOGGER.info(ex.getMessage());
	}

	// This listener is added here rather than in addListeners, so it exists only when a user was
	// given.
	chckbxAcceptTips.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent event) {
		updateAcceptTips();
	    }
	});

	// Both remove buttons start disabled and are enabled by the selection callback once a row in
	// their table is selected; no shown code disables them again.
	btnAutoTipProductTypeRemove.setEnabled(false);
	btnAutoTipItemRemove.setEnabled(false);

	// Selecting the box here does not fire its action listener, which is why the three panels are
	// enabled explicitly at the end of this method.
	chckbxAcceptTips.setSelected(AutomaticTipCalculator.doesAcceptTips());

	txtAutomaticTip.setObject(AutomaticTipCalculator.getAutomaticTipAmountAsInteger());

	// Stored ids are resolved into ProductType objects; the LinkedHashSet keeps the stored order,
	// so the rows appear in the order they were saved.
	LinkedHashSet<Integer> pts = AutomaticTipCalculator.getProductTypes();
	for (Integer i : pts) {
	    tableAutoTipProductTypes.addRow(ProductType.getProductTypeFromId(i));
	}

	// Items are looked up one by one in the database by their stored id.
	LinkedHashSet<Integer> items = AutomaticTipCalculator.getItems();
	for (Integer i : items) {
	    tableAutoTipItems.addRow(SmokeUtils.getDB().itemGetFromId(i));
	}

	pTipHowToAssign.setEnabled(AutomaticTipCalculator.doesAcceptTips());
	pTipSettings.setEnabled(AutomaticTipCalculator.doesAcceptTips());
	pAutomaticTip.setEnabled(AutomaticTipCalculator.doesAcceptTips());
    }

    /**
     * Opens the rounding setup dialog, which stores its own settings apart from save() here.
     */
    protected void roundUpChangeSettings() {
	DialogTransactionRoundingSetup d = new DialogTransactionRoundingSetup(user);
	d.setLocationRelativeTo(this);
	d.setVisible(true);
    }

    /**
     * Enables or disables the three inner tip panels to match the Accept Tips checkbox; clicking
     * the box again reverses it.
     */
    protected void updateAcceptTips() {
	// if they are accepting tips, then allow setting up the automatic tip amount
	pTipSettings.setEnabled(chckbxAcceptTips.isSelected());
	pTipHowToAssign.setEnabled(chckbxAcceptTips.isSelected());
	pAutomaticTip.setEnabled(chckbxAcceptTips.isSelected());
    }

    /**
     * Writes both the barcode-enforcement flag and the sales-person choice at once, so a click on
     * any of the three controls stores both.
     */
    protected void saveAttemptEnforcingBarcodeUsage() {
	SMoKEMetaData.setAttemptEnforcingBarcodeUsage(chckbxIfItemHas.isSelected());
	SMoKEMetaData.setSalesEmployeeUseEmployeeDoingTransaction(rdbtnUseEmployeeDoingTransaction.isSelected());
    }

    /**
     * Writes both item checkboxes whenever either is clicked. Each key must already exist:
     * getProperty throws ExceptionPropertyMissing for a missing key, and that key is then only
     * logged and not created.
     */
    private void updateItemSettings() {
	try {
	    SMoKEProperty prop_PROPERTY_ITEM_AUTO_CREATE_TRANSACTION_SKU = SMoKEProperties.getProperty("new_item_auto_create_transaction_sku");
	    prop_PROPERTY_ITEM_AUTO_CREATE_TRANSACTION_SKU.setValue(chckbxCreateATransactionSkuForNewItem.isSelected());
	    SMoKEProperties.updateOrInsertProperty(prop_PROPERTY_ITEM_AUTO_CREATE_TRANSACTION_SKU, true);
	} catch (ExceptionPropertyMissing e) {
	    LOGGER.info(e.getMessage());
	}
	try {
	    SMoKEProperty prop_PROPERTY_ITEM_AUTO_ADJUST_RETAIL_ON_NEW_CREATED_BY_SYSTEM_MASTER_SKU = SMoKEProperties.getProperty("auto_adjust_retail_on_new_master_sku_when_item_is_created_by_system");
	    prop_PROPERTY_ITEM_AUTO_ADJUST_RETAIL_ON_NEW_CREATED_BY_SYSTEM_MASTER_SKU.setValue(chckbxSetMasterSkuToAutoAdjustRetail.isSelected());
	    SMoKEProperties.updateOrInsertProperty(prop_PROPERTY_ITEM_AUTO_ADJUST_RETAIL_ON_NEW_CREATED_BY_SYSTEM_MASTER_SKU, true);
	} catch (ExceptionPropertyMissing e) {
	    LOGGER.info(e.getMessage());
	}
    }

    /**
     * Writes tab_gather_location on each click; a missing key is logged and nothing is written.
     */
    private void updateTabSettings() {
	try {
	    SMoKEProperty prop_PROPERTY_TAB_GATHER_LOCATION = SMoKEProperties.getProperty("tab_gather_location");
	    prop_PROPERTY_TAB_GATHER_LOCATION.setValue(cbTabGatherLocation.isSelected());
	    SMoKEProperties.updateOrInsertProperty(prop_PROPERTY_TAB_GATHER_LOCATION, true);
	} catch (ExceptionPropertyMissing e) {
	    LOGGER.info(e.getMessage());
	}
    }

    /**
     * Lays out every control with absolute bounds in a 1380 x 1000 window, since each panel has a
     * null layout. It applies only built-in defaults and reads no stored setting.
     */
    private void buildGUI() {
	setTitle("Setup Transactions, Tabs, Tips & Items");
	HBPanel contentPane = new HBPanel(new Object());
	setBounds(1, 1, 1380, 1000);
	contentPane.setLayout(null);
	setContentPane(contentPane);

	// The only path to save(); closing the dialog any other way skips the tip and takeout
	// settings.
	HBButton btnSave = new HBButton("Save");
	btnSave.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		save();
	    }
	});
	btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
	btnSave.setBounds(24, 893, 1191, 52);
	contentPane.add(btnSave);

	HBPanel panel = new HBPanel("Default Sales Person for Cigars", true, true);
	panel.setBounds(23, 68, 566, 53);
	pTransactionSetup.add(panel);
	panel.setLayout(null);
	panel.add(rdbtnUseDefaultSalesPerson);
	panel.add(rdbtnUseEmployeeDoingTransaction);
	rdbtnUseDefaultSalesPerson.setBounds(17, 21, 203, 23);
	rdbtnUseEmployeeDoingTransaction.setBounds(301, 21, 247, 23);

	// Plain Swing group for the sales-person buttons; this default selection is replaced in
	// setupGUI when a user is given.
	ButtonGroup group = new ButtonGroup();
	group.add(rdbtnUseDefaultSalesPerson);
	group.add(rdbtnUseEmployeeDoingTransaction);
	rdbtnUseDefaultSalesPerson.setSelected(true);

	pTransactionSetup.setBounds(24, 24, 612, 253);
	contentPane.add(pTransactionSetup);
	pTransactionSetup.setLayout(null);

	HBPanel pItemSetup = new HBPanel("Item Setup");
	pItemSetup.setLayout(null);
	pItemSetup.setBounds(24, 697, 612, 185);
	contentPane.add(pItemSetup);

	// Unchecked here, but setupGUI sets both item checkboxes from their properties, defaulting to
	// checked.
	chckbxSetMasterSkuToAutoAdjustRetail.setVerticalAlignment(SwingConstants.TOP);
	chckbxSetMasterSkuToAutoAdjustRetail.setSelected(false);
	chckbxSetMasterSkuToAutoAdjustRetail.setBounds(23, 38, 571, 53);
	pItemSetup.add(chckbxSetMasterSkuToAutoAdjustRetail);

	chckbxCreateATransactionSkuForNewItem.setVerticalAlignment(SwingConstants.TOP);
	chckbxCreateATransactionSkuForNewItem.setSelected(false);
	chckbxCreateATransactionSkuForNewItem.setBounds(23, 107, 571, 69);
	pItemSetup.add(chckbxCreateATransactionSkuForNewItem);

	HBPanel pTabSetup = new HBPanel("Tab Setup");
	pTabSetup.setLayout(null);
	pTabSetup.setBounds(24, 364, 612, 322);
	contentPane.add(pTabSetup);

	cbPrintNewTabReceipt.setVerticalAlignment(SwingConstants.TOP);
	cbPrintNewTabReceipt.setBounds(22, 27, 417, 23);
	pTabSetup.add(cbPrintNewTabReceipt);

	cbTabGatherLocation.setBounds(22, 54, 571, 69);
	pTabSetup.add(cbTabGatherLocation);
	cbTabGatherLocation.setVerticalAlignment(SwingConstants.TOP);
	cbTabGatherLocation.setSelected(false);

	HBButton btnViewFloorplan = new HBButton("View Floorplan @ Northwind Tavern");
	btnViewFloorplan.setBounds(23, 126, 566, 69);
	pTabSetup.add(btnViewFloorplan);
	btnViewFloorplan.setFontSize(14);
	btnViewFloorplan.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent event) {
		viewSMoKECigarLoungeFloorPlan();
	    }
	});
	btnViewFloorplan.setFont(new Font("Tahoma", Font.PLAIN, 28));

	HBButton btnSetupCreditCardSelector = new HBButton("Setup Credit Card Selector");
	btnSetupCreditCardSelector.setBounds(23, 226, 566, 69);
	pTabSetup.add(btnSetupCreditCardSelector);
	btnSetupCreditCardSelector.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		setupCreditCardSelector();
	    }
	});
	btnSetupCreditCardSelector.setFontSize(14);
	btnSetupCreditCardSelector.setFont(new Font("Tahoma", Font.PLAIN, 28));

	// These texts and amounts remain only when there is no user or the matching receipt property
	// is missing.
	txtTipLine1.setText("Our employees work for tips! :)");
	txtTipLine1.setRequireValue(false);
	// The cast picks the Integer overload of setMin, so the note lines have no minimum.
	txtTipLine1.setMin((Integer) null);
	txtTipLine1.setMax(44);
	txtTipLine1.setFont(new Font("Consolas", Font.PLAIN, 15));
	txtTipLine1.setColumns(10);
	txtTipLine1.setBounds(129, 29, 361, 25);
	txtTipLine2.setText("Please tip if your service was great!");
	txtTipLine2.setRequireValue(false);
	txtTipLine2.setMin((Integer) null);
	txtTipLine2.setMax(44);
	txtTipLine2.setFont(new Font("Consolas", Font.PLAIN, 15));
	txtTipLine2.setColumns(10);
	txtTipLine2.setBounds(129, 65, 361, 25);
	txtSuggestedTipAmount1.setText("18");
	txtSuggestedTipAmount1.setRequireValue(false);
	txtSuggestedTipAmount1.setMin(1);
	txtSuggestedTipAmount1.setMax(100);
	txtSuggestedTipAmount1.setFont(new Font("Consolas", Font.PLAIN, 20));
	txtSuggestedTipAmount1.setColumns(10);
	txtSuggestedTipAmount1.setBounds(129, 101, 48, 34);
	txtSuggestedTipAmount2.setText("20");
	txtSuggestedTipAmount2.setRequireValue(false);
	txtSuggestedTipAmount2.setMin(1);
	txtSuggestedTipAmount2.setMax(100);
	txtSuggestedTipAmount2.setFont(new Font("Consolas", Font.PLAIN, 20));
	txtSuggestedTipAmount2.setColumns(10);
	txtSuggestedTipAmount2.setBounds(129, 146, 48, 34);
	txtSuggestedTipAmount3.setText("22");
	txtSuggestedTipAmount3.setRequireValue(false);
	txtSuggestedTipAmount3.setMin(1);
	txtSuggestedTipAmount3.setMax(100);
	txtSuggestedTipAmount3.setFont(new Font("Consolas", Font.PLAIN, 20));
	txtSuggestedTipAmount3.setColumns(10);
	txtSuggestedTipAmount3.setBounds(129, 191, 48, 34);

	// The right-hand column: Accept Tips at the top, then receipt settings, assignment mode and
	// automatic tip, stacked top to bottom.
	pTipSetup = new HBPanel("Tip Setup");
	pTipSetup.setLayout(null);
	pTipSetup.setBounds(646, 24, 569, 862);
	contentPane.add(pTipSetup);
	chckbxAcceptTips.setBounds(23, 33, 144, 25);

	pTipSetup.add(chckbxAcceptTips);

	pTipSettings.setBounds(44, 70, 508, 236);
	pTipSetup.add(pTipSettings);
	pTipSettings.setLayout(null);
	HBLabel lblTipLine1 = new HBLabel(true, true, "Tip Note Line 1");
	lblTipLine1.setHorizontalAlignment(SwingConstants.RIGHT);
	lblTipLine1.setBounds(10, 29, 107, 25);
	pTipSettings.add(lblTipLine1);

	pTipSettings.add(txtTipLine1);
	pTipSettings.add(txtTipLine2);

	HBLabel lblTipLine2 = new HBLabel(true, true, "Tip Note Line 2");
	lblTipLine2.setHorizontalAlignment(SwingConstants.RIGHT);
	lblTipLine2.setBounds(10, 65, 107, 25);
	pTipSettings.add(lblTipLine2);
	HBLabel lblSuggestedTipAmount1 = new HBLabel(true, true, "Suggested Tip Amount 1");
	lblSuggestedTipAmount1.setHorizontalAlignment(SwingConstants.RIGHT);
	lblSuggestedTipAmount1.setBounds(10, 101, 107, 34);
	pTipSettings.add(lblSuggestedTipAmount1);
	pTipSettings.add(txtSuggestedTipAmount1);

	pTipSettings.add(txtSuggestedTipAmount2);
	HBLabel lblSuggestedTipAmount2 = new HBLabel(true, true, "Suggested Tip Amount 2");
	lblSuggestedTipAmount2.setHorizontalAlignment(SwingConstants.RIGHT);
	lblSuggestedTipAmount2.setBounds(10, 146, 107, 34);
	pTipSettings.add(lblSuggestedTipAmount2);

	HBLabel lblSuggestedTipAmount3 = new HBLabel(true, true, "Suggested Tip Amount 3");
	lblSuggestedTipAmount3.setHorizontalAlignment(SwingConstants.RIGHT);
	lblSuggestedTipAmount3.setBounds(10, 191, 107, 34);
	pTipSettings.add(lblSuggestedTipAmount3);

	pTipSettings.add(txtSuggestedTipAmount3);
	rdTipsSplitEvenlyBetweenThoseClockedIn.setVerticalAlignment(SwingConstants.TOP);
	rdTipsSplitEvenlyBetweenThoseClockedIn.setBounds(20, 27, 462, 23);
	rdTipsAssignTipToWhoeverInputs.setVerticalAlignment(SwingConstants.TOP);
	rdTipsAssignTipToWhoeverInputs.setBounds(20, 53, 304, 23);

	pTipHowToAssign.setBounds(44, 317, 508, 85);
	pTipSetup.add(pTipHowToAssign);
	pTipHowToAssign.setLayout(null);
	pTipHowToAssign.add(rdTipsSplitEvenlyBetweenThoseClockedIn);
	pTipHowToAssign.add(rdTipsAssignTipToWhoeverInputs);

	pAutomaticTip.setLayout(null);
	pAutomaticTip.setBounds(44, 413, 508, 427);
	pTipSetup.add(pAutomaticTip);

	HBLabel lblAutomaticTipAmount = new HBLabel(true, true, "Automatic Tip Amount");
	lblAutomaticTipAmount.setHorizontalAlignment(SwingConstants.RIGHT);
	lblAutomaticTipAmount.setBounds(10, 25, 107, 34);
	pAutomaticTip.add(lblAutomaticTipAmount);
	txtAutomaticTip.setRequireValue(false);
	txtAutomaticTip.setMin(1);
	txtAutomaticTip.setMax(100);
	txtAutomaticTip.setFont(new Font("Consolas", Font.PLAIN, 20));
	txtAutomaticTip.setColumns(10);
	txtAutomaticTip.setBounds(129, 25, 48, 34);
	pAutomaticTip.add(txtAutomaticTip);
	// Product types on the left and items on the right, each with its own +/- buttons below it.
	scrollPaneProductTypes.setBounds(23, 70, 224, 300);

	pAutomaticTip.add(scrollPaneProductTypes);
	scrollPaneItems.setBounds(257, 70, 224, 300);

	pAutomaticTip.add(scrollPaneItems);

	btnAutoTipProductTypeAdd.setBorderWidth(2);
	btnAutoTipProductTypeAdd.setBounds(77, 381, 48, 35);
	pAutomaticTip.add(btnAutoTipProductTypeAdd);

	btnAutoTipProductTypeRemove.setBorderWidth(2);
	btnAutoTipProductTypeRemove.setBounds(135, 381, 48, 35);

	pAutomaticTip.add(btnAutoTipProductTypeRemove);
	btnAutoTipItemAdd.setBorderWidth(2);
	btnAutoTipItemAdd.setBounds(311, 381, 48, 35);

	pAutomaticTip.add(btnAutoTipItemAdd);
	btnAutoTipItemRemove.setBorderWidth(2);

	btnAutoTipItemRemove.setBounds(369, 381, 48, 35);
	pAutomaticTip.add(btnAutoTipItemRemove);

	// Recalculation runs straight away from its own dialog and does not depend on Save.
	HBButton btnRecalculateADay = new HBButton("Recalculate A Day");
	btnRecalculateADay.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		recalculateTipsForADay();
	    }
	});
	btnRecalculateADay.setFontSize(14);
	btnRecalculateADay.setBorderWidth(2);
	btnRecalculateADay.setBounds(257, 25, 224, 34);
	pAutomaticTip.add(btnRecalculateADay);

	btnAutoTipProductTypeAdd.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		autoTipProductTypeAdd();
	    }
	});

	btnAutoTipProductTypeRemove.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		autoTipProductTypeRemove();
	    }
	});

	btnAutoTipItemAdd.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		autoTipItemAdd();
	    }
	});

	btnAutoTipItemRemove.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		autoTipItemRemove();
	    }
	});

	chckbxIfItemHas.setBounds(23, 38, 363, 23);
	pTransactionSetup.add(chckbxIfItemHas);

	HBButton btnRoundUpChangeSettings = new HBButton("Round Up Change Settings");

	btnRoundUpChangeSettings.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		roundUpChangeSettings();
	    }
	});
	btnRoundUpChangeSettings.setBounds(23, 132, 566, 55);
	pTransactionSetup.add(btnRoundUpChangeSettings);

	// The takeout checkbox is the last control in the transaction panel and is stored only by
	// save().
	cbTrackTakeout.setBounds(23, 207, 431, 23);
	pTransactionSetup.add(cbTrackTakeout);

	// Holds only the clock-out print checkbox.
	HBPanel pClockoutSettings = new HBPanel("Clockout Settings");
	pClockoutSettings.setBounds(24, 288, 612, 65);
	contentPane.add(pClockoutSettings);
	pClockoutSettings.setLayout(null);

	cbPrintShiftInformation.setVerticalAlignment(SwingConstants.TOP);
	cbPrintShiftInformation.setBounds(22, 27, 566, 23);
	pClockoutSettings.add(cbPrintShiftInformation);
    }

    /**
     * Asks for a day, starting from the current date and time. A null result, such as a cancelled
     * picker, does nothing. Otherwise the user confirms, the tips for that date are recalculated,
     * and "Complete!" is shown once the call returns.
     */
    protected void recalculateTipsForADay() {
	DialogSelectDateTime d = new DialogSelectDateTime(user, "Select the day...", new DateTime(), false, true, true, false);
	d.setLocationRelativeTo(this);
	d.setVisible(true);
	DateTime dt = d.getDateTime();
	if (dt != null) {
	    int answer = JOptionPane.showConfirmDialog(this, "Are you sure you want to recalculate the tips for " + Constants.TIME_FORMAT_FULL_DATE.format(dt.getMillis()) + "?", "Are you sure?", JOptionPane.YES_NO_OPTION);
	    if (answer == JOptionPane.YES_OPTION) {
		SmokeUtils.calculateTipsForDate(this, dt, null);
		JOptionPane.showMessageDialog(this, "Complete!");
	    }
	}
    }

    /**
     * Removes the selected rows only after a Yes; the change is stored when save() runs.
     */
    protected void autoTipItemRemove() {
	int answer = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove the selected item(s)?", "Are you sure?", JOptionPane.YES_NO_OPTION);
	if (answer == JOptionPane.YES_OPTION) {
	    tableAutoTipItems.removeSelectedRows();
	}
    }

    /**
     * Adds one item per call; a null result adds nothing. Duplicates are not checked here, but
     * save() collapses them. For example, adding item 42 twice shows two rows and stores one id.
     */
    protected void autoTipItemAdd() {
	DialogFindItem d = new DialogFindItem(user, 1, lastBrand, 1);
	d.setLocationRelativeTo(this);
	d.setVisible(true);

	HBItem item = d.getItem();
	if (item != null) {
	    // Remembers the brand so the next search starts from it.
	    lastBrand = item.getBrandId();
	    tableAutoTipItems.addRow(item);
	}
    }

    /**
     * Removes the selected product-type rows only after a Yes; the change is stored on save().
     */
    protected void autoTipProductTypeRemove() {
	int answer = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove the selected product type(s)?", "Are you sure?", JOptionPane.YES_NO_OPTION);
	if (answer == JOptionPane.YES_OPTION) {
	    tableAutoTipProductTypes.removeSelectedRows();
	}
    }

    /**
     * Builds a map of product types to hand to the selector: every active type with an id at or
     * below Constants.PRODUCT_TYPE_UNKNOWN, plus every type already in the table. The map is keyed
     * by id, so a type in both groups appears once.
     */
    protected void autoTipProductTypeAdd() {
	LinkedHashMap<Integer, ProductType> productTypesToLeaveOffList = new LinkedHashMap<Integer, ProductType>();
	for (ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
	    if (pt.getId() <= Constants.PRODUCT_TYPE_UNKNOWN) {
		productTypesToLeaveOffList.put(pt.getId(), pt);
	    }
	}
	for (HBObject hbo : tableAutoTipProductTypes.getObjects()) {
	    productTypesToLeaveOffList.put(hbo.getId(), (ProductType) hbo);
	}
	DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user, true, productTypesToLeaveOffList);
	d.setLocationRelativeTo(this);
	d.setVisible(true);

	// A null list adds nothing; each returned type becomes one row, in the order returned.
	List<ProductType> pts = d.getProductTypes();
	if (pts != null) {
	    for (ProductType pt : pts) {
		tableAutoTipProductTypes.addRow(pt);
	    }
	}

    }

    /**
     * Validates the tip fields, then writes the tip settings and takeout flag, then closes. An
     * ExceptionSaveProblem at any step shows its message and keeps the dialog open; steps already
     * done before it are not undone here.
     */
    protected void save() {
	try {
	    txtTipLine1.validateField();
	    txtTipLine2.validateField();
	    txtSuggestedTipAmount1.validateField();
	    txtSuggestedTipAmount2.validateField();
	    txtSuggestedTipAmount3.validateField();

	    ArrayList<SMoKEProperty> props = new ArrayList<SMoKEProperty>();
	    props.add(new SMoKEProperty("Receipt Settings", "receipt_tip_line_note_1", String.valueOf(txtTipLine1.getText().trim()), "The tip note on the receipt line 1", 17, true));
	    props.add(new SMoKEProperty("Receipt Settings", "receipt_tip_line_note_2", String.valueOf(txtTipLine2.getText().trim()), "The tip note on the receipt line 2", 17, true));
	    props.add(new SMoKEProperty("Receipt Settings", "receipt_suggested_tip_1", String.valueOf(txtSuggestedTipAmount1.getText().trim()), "The suggested tip amount #1", 17, true));
	    props.add(new SMoKEProperty("Receipt Settings", "receipt_suggested_tip_2", String.valueOf(txtSuggestedTipAmount2.getText().trim()), "The suggested tip amount #2", 17, true));
	    props.add(new SMoKEProperty("Receipt Settings", "receipt_suggested_tip_3", String.valueOf(txtSuggestedTipAmount3.getText().trim()), "The suggested tip amount #3", 17, true));

	    // The calculator settings are written before the receipt properties, so a failure in the
	    // property loop leaves the calculator updated.
	    AutomaticTipCalculator.setAcceptTips(chckbxAcceptTips.isSelected());
	    AutomaticTipCalculator.setAutomaticTipAmount(txtAutomaticTip.validateDouble());

	    // LinkedHashSet keeps table order and keeps one copy of a duplicate id.
	    LinkedHashSet<Integer> productTypes = new LinkedHashSet<Integer>();
	    for (HBObject hbo : tableAutoTipProductTypes.getObjects()) {
		productTypes.add(hbo.getId());
	    }
	    LinkedHashSet<Integer> items = new LinkedHashSet<Integer>();
	    for (HBObject hbo : tableAutoTipItems.getObjects()) {
		items.add(hbo.getId());
	    }
	    AutomaticTipCalculator.setProductTypes(productTypes);
	    AutomaticTipCalculator.setItems(items);
	    AutomaticTipCalculator.setHowToAssign(bgHowToAssignTips.getSelectedButtonId());

	    for (SMoKEProperty sp : props) {
		SMoKEProperties.updateOrInsertProperty(sp, true);
	    }
	    // Stored by key only, unlike the receipt properties above, which are written as full
	    // property objects.
	    SMoKEProperties.setValue("track_takeout", cbTrackTakeout.isSelected());

	    // Debug logging of the stored tip assignment setting
	    Integer checkHowToAssign = AutomaticTipCalculator.getHowToAssign();
	    // Reads the stored mode back after saving; 1 and 2 match the button ids from setupGUI.
	    if (checkHowToAssign == 2) {
		LOGGER.info("TIPS -> WHOEVER INPUTS TIP, GETS TIP");
	    } else if (checkHowToAssign == 1) {
		LOGGER.info("TIPS -> SPLIT EVENLY");
	    } else {
		LOGGER.info("TIPS -> NOTHING ASSIGNED");
	    }
	    Integer i = SMoKEProperties.getIntegerValueNullIfMissing("tip_how_to_assign");
	    LOGGER.info("  HOW TO ASSIGN FROM PROPERTIES = " + i);
	    LOGGER.info("  TIPS_SPLIT_EVENLY_BETWEEN_THOSE_CLOCKED_IN = 1");
	    LOGGER.info("  TIPS_ASSIGN_TO_WHOEVER_INPUTS = 2");

	    // Reached only when every step above succeeded.
	    super.close();
	} catch (ExceptionSaveProblem e) {
	    JOptionPane.showMessageDialog(this, e.getMessage());
	}
    }

    /**
     * Opens the credit-card description editor, which is separate from save() here.
     */
    protected void setupCreditCardSelector() {
	DialogAddCreditCardDescriptions d = new DialogAddCreditCardDescriptions(user);
	d.setLocationRelativeTo(this);
	d.setVisible(true);
    }

    /**
     * Opens the sample floorplan, which is view-only as far as this dialog is concerned.
     */
    protected void viewSMoKECigarLoungeFloorPlan() {
	DialogFloorplan d = new DialogFloorplan(user, 1);
	d.setLocationRelativeTo(this);
	d.setVisible(true);
    }

    /**
     * Attaches the click-time persistence listeners. They are added only when a user is given, and
     * after setupGUI, so loading the stored values does not write them back.
     */
    private void addListeners() {
	chckbxIfItemHas.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		saveAttemptEnforcingBarcodeUsage();
	    }
	});
	rdbtnUseDefaultSalesPerson.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		saveAttemptEnforcingBarcodeUsage();
	    }
	});
	rdbtnUseEmployeeDoingTransaction.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		saveAttemptEnforcingBarcodeUsage();
	    }
	});
	chckbxCreateATransactionSkuForNewItem.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent event) {
		updateItemSettings();
	    }
	});
	chckbxSetMasterSkuToAutoAdjustRetail.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent event) {
		updateItemSettings();
	    }
	});
	cbTabGatherLocation.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent event) {
		updateTabSettings();
	    }
	});
    }

    // --------------------------------------------------

    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
	// A null selection, such as a cleared selection, changes nothing. The metadata index picks
	// which table's remove button to enable.
	if (null != selectedObject) {
	    if (table.getMetaDataIndex() == ProductType.MDI_NAME_ONLY) {
		btnAutoTipProductTypeRemove.setEnabled(true);
	    } else if (table.getMetaDataIndex() == HBItem.MDI_ITEM_NAME_ONLY) {
		btnAutoTipItemRemove.setEnabled(true);
	    }
	}
    }

    /**
     * Single clicks, double clicks and drag-and-drop on either table have no effect in this
     * dialog.
     */
    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
    }

}
