/*
 * Swing dialog for editing one ItemSku of an HBItem: packaging, manufacturer SKU flags, max
 * discount, notes, barcodes, inventory locations, and the SKU's cost and retail. The constructor
 * lays out the absolutely positioned widgets. When a user is given, it also creates the three
 * tables, applies permissions and copies the sku into the fields through load(). Key releases in
 * the items-per-SKU, cost and retail fields drive updateSku, updatePrices and updateRetailPerItem,
 * which recompute the per-item values and the pricing-model result kept in currentPricing. The
 * reference SKU for linked cost is the object stored in btnChangeReferencingSku and is mirrored
 * into itemSku. Save checks the numeric fields before writing itemSku to the database, while
 * Cancel runs the overridden close(), which clears itemSku and copies the barcode table into the
 * field that getBarcodes returns.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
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
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.ItemSkuPackagingType;
import com.solvitor.smoke.pos.data.item.PricingItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SpecialTaxResult;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Implements CallbackHBTable so the three tables built in buildTables report row selection back
 * here, which is how the remove buttons for barcodes and inventory locations get enabled.
 */
public class DialogItemSku extends SMoKEDialogWithEscape implements CallbackHBTable {

    private static final long serialVersionUID = 62753003361499090L;

    /**
     * Root panel with a null layout, so every child added in buildGUI must be given explicit
     * bounds or it will not appear.
     */
    private HBPanel contentPane = new HBPanel(new Object());

    /**
     * Database handle captured when the dialog is constructed; save, pricing and reference-sku
     * lookups use it, while loadInventoryLocations and locationAdd fetch SmokeUtils.getDB() again.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();
    /**
     * Parent item; activeClicked reads its master sku and sibling skus, viewAdjustMarkup reads its
     * name, and setReferencingSku passes it to the sku selector.
     */
    private HBItem item = null;
    /**
     * The sku being edited, changed in place by updateSku, updateReferenceSkuLabel and save;
     * calculateMarkups and viewAdjustMarkup may replace it with the object their dialog returns,
     * and close() sets it to null.
     */
    private ItemSku itemSku = null;
    /**
     * Last pricing result produced by updatePrices; it stays null until a pricing call succeeds,
     * and viewCalculations then does nothing.
     */
    private PricingItemSku currentPricing = null;
    /**
     * Filled only by the overridden close() from the barcode table rows; save builds its own local
     * map, so after a Save this field is still null when getBarcodes is called.
     */
    private HashMap<Long, ItemSkuBarcode> barcodes = null;

    private HBPanel panel;
    private HBPanel panel3;
    private HBLabel lblId = new HBLabel();
    /**
     * Filled with the packaging types in setupGUI and refilled after the packaging type manager
     * closes.
     */
    private HBComboBox<ItemSkuPackagingType> cboPackagingType = new HBComboBox<ItemSkuPackagingType>("Item Sku Packaging Type");
    private JTextField txtManfSku;
    private JTextField txtItemsPerSku;
    private JTextField txtSKUCost;

    /**
     * Together with txtCostItem, shown only when items per SKU is greater than one, because with a
     * single item the per-item cost equals the SKU cost.
     */
    private HBLabel lblCostItem = new HBLabel(true, true, "Cost Per<br>Item In Sku");
    private JTextField txtCostItem;

    private JTextField txtSKURetail;
    private JTextField txtMSRP;
    private JTextArea txtNotes;
    private HBCheckBox chckbxActive = new HBCheckBox("Active");
    /**
     * Index 0 is No and index 1 is Yes; save turns the index into a boolean and load turns the
     * boolean back into 0 or 1, so the order of the two entries must not change.
     */
    private JComboBox<String> cboIsManfSku = new JComboBox<String>();
    private HBButton btnBarcodeAdd = new HBButton("+");
    private HBButton btnBarcodeRemove = new HBButton("-");
    private HBButton btnGenerateBarcode = new HBButton("Generate<br>New<br>Barcode");
    private HBButton btnAddCheckDigit = new HBButton("Add<br>Check<br>Digit");

    /**
     * Groups the cost and retail controls; its children are placed relative to this panel, not the
     * dialog.
     */
    private HBPanel pCostData = new HBPanel("Item SKU Pricing", true, true);

    /**
     * Shown only while the automated retail mode is selected (adjustHowToCalculateRetail); its
     * placeholder title is replaced with the system name in the constructor.
     */
    private HBPanel panelAdjustPriceAndMarkupCalculations = new HBPanel("<SYS_NAME> Automated Pricing Model", true);

    /**
     * The two cost radio buttons share bgObtainCost; save stores the manual choice as
     * howToObtainCost 0 and the linked choice as 1.
     */
    private HBRadioButton rdbtnCostManuallySetIt = new HBRadioButton("Manually set it for the Item SKU", true);
    private HBRadioButton rdbtnCostLinkToAnotherSkuAndUseItsCostPerItem = new HBRadioButton("Link to another SKU and use its cost per item", true);

    /**
     * The two retail radio buttons share bgObtainRetail; choosing the automated one makes the
     * retail field read-only and lets updatePrices overwrite it.
     */
    private HBRadioButton rdbtnRetailManuallySetIt = new HBRadioButton("Manually set it for the Item SKU", true);
    private HBRadioButton rdbtnRetailUseSolvitorBaeAutomatedPricingModel = new HBRadioButton("Use <SYS_NAME> Automated Pricing Model", true);

    private static final String SYSTEM_NAME = "<SYS_NAME>";

    private HBPanel panelMarkupCalculations;
    private HBButton btnviewadjustmarkup;

    private HBButton btnUpdatePricing;

    /**
     * This label and the four after it stay hidden from setupGUI until updatePrices gets a
     * non-null pricing result and fills them.
     */
    private HBLabel lblOriginalStorePricing = new HBLabel("Original Store Pricing = $0.00");
    private HBLabel lblMarkupMSRP;
    private HBLabel lblMarkupToRetail = new HBLabel("Markup to Store Pricing = [100.0%] $0.00");
    private HBLabel lblOtpTax;
    private HBLabel lblItemRounding;
    /**
     * Shows the model's SKU retail after every successful pricing call, whichever retail mode is
     * selected.
     */
    private HBLabel lblHBAPMSuggestedRetail = new HBLabel("$0,000.00", true);

    /**
     * Per-item retail is shown only when items per SKU is greater than one (updateSku, load).
     */
    private HBLabel lblItemRetail = new HBLabel(true, true, "Retail Per<br>Item In Sku");
    private JTextField txtItemRetail;

    /**
     * Replaced by YES or NO in load from itemSku.isMasterSku().
     */
    private HBLabel lblMasterSku = new HBLabel("Yes or No");

    /**
     * Besides opening the selector, this button holds the chosen reference ItemSku through
     * setObjectInButton; getReferenceSku reads it back, and its background turns red whenever no
     * reference is held.
     */
    private HBButton btnChangeReferencingSku = new HBButton("Change");

    private HBLabel lblReferencingSkuLabel = new HBLabel("Referencing SKU", true);

    /**
     * Filled by updateReferenceSkuLabel with the reference sku's id, items per sku and cost per
     * item, or with a "None currently set." text.
     */
    private HBLabel lblReferencingSku = new HBLabel("ID 000000 | Quantity 100 | Item Cost $0,000.00", true);

    private HBTable tableBarcodes;
    /**
     * This button and lblItemsPerSku occupy the same spot as txtItemsPerSku; load shows either the
     * editable field or this read-only pair depending on SmokeUtils.areItemsPerSkuEditable.
     */
    private HBButton btnItemsPerSkuNotEditable = new HBButton("?");
    private HBLabel lblItemsPerSku = new HBLabel("");

    /**
     * Read by save only while rdMaxDiscountUseSpecificToItemSku is selected; otherwise the stored
     * max discount becomes null.
     */
    private JTextField txtMaxDiscountSpecificToItemSku;
    /**
     * The bracketed placeholder is replaced in load with the product type's max discount.
     */
    private HBRadioButton rdMaxDiscountUseProductTypeDefault = new HBRadioButton("Use Product Type default [XX]");
    private HBRadioButton rdMaxDiscountUseSpecificToItemSku = new HBRadioButton("Set specific to this Item Sku");

    /**
     * These two tables list the sku's backstock and display locations and are rebuilt by
     * loadInventoryLocations after every add or remove.
     */
    private HBTable tableInventoryLocationBackstock ;
    private HBTable tableInventoryLocationDisplay ;
    private HBButton btnInventoryLocationBackstockAdd = new HBButton("+");
    private HBButton btnInventoryLocationBackstockRemove = new HBButton("-");
    private HBButton btnInventoryLocationDisplayAdd = new HBButton("+");
    private HBButton btnInventoryLocationDisplayRemove = new HBButton("-");

    private HBLabel lblhellasBaeautomatedPricing = new HBLabel("<SYS_NAME> APM<br>Suggested Retail", true);
    private JTextField txtSpecialTax;

    /**
     * Visible only to users for whom SystemAccess.userIsDev is true (set in the constructor).
     */
    private HBButton btnRetailMarkupMarginCalculator = new HBButton("Retail/Markup/Margin<br>Calculator", 2);

    /**
     * The three scroll panes are created with the fields so buildGUI can position them before
     * buildTables creates the tables placed inside them.
     */
    private JScrollPane spInventoryLocationDisplay = new JScrollPane();

    private JScrollPane spInventoryLocationBackstock = new JScrollPane();

    private JScrollPane spBarcodes = new JScrollPane();

    /**
     * Builds the layout first; the remaining setup needs a user because table metadata, access
     * checks and the data load all take it.
     */
    public DialogItemSku(HBUser user, HBItem item, ItemSku itemSku) {
        super(user);
        this.item = item;
        this.itemSku = itemSku;

        buildGUI();

        // With a null user only the empty layout exists: no tables are created and no data is
        // loaded, so the table-related handlers must not run in that state.
        if (user != null) {
            // buildTables must come before load, which adds barcode rows, and setupGUI must fill
            // the packaging combo before load selects the sku's packaging type in it.
            buildTables();
            setupGUI();
            load();

            // These three texts replace the placeholder titles set in the field initializers with
            // the configured system name.
            rdbtnRetailUseSolvitorBaeAutomatedPricingModel.setText("Use " + SMoKEMetaData.getSystemName() + " Automated Pricing Model");
            lblhellasBaeautomatedPricing.setText(true, true, SMoKEMetaData.getSystemName() + " APM<br>Suggested Retail");
            panelAdjustPriceAndMarkupCalculations.setTitle(SMoKEMetaData.getSystemName() + " Automated Pricing Model");

            btnRetailMarkupMarginCalculator.setVisible(SystemAccess.userIsDev(user));
        }
    }

    /**
     * Creates the barcode table and the two location tables, each with this dialog as its
     * callback; the metadata id given to each table is later used to tell them apart in
     * locationAdd and doSomethingWhenTableIsSelected.
     */
    private void buildTables() {
        HBTableMetaData data = ItemSkuBarcode.getMetaData(user, this, ItemSkuBarcode.MDI_BASIC);
        tableBarcodes = new HBTable(data);
        spBarcodes.setViewportView(tableBarcodes);

        tableInventoryLocationBackstock = new HBTable(InventoryLocationForItemSku.getMetaData(user, this, InventoryLocationForItemSku.MDI_BASIC_BACKSTOCK));
        spInventoryLocationBackstock.setViewportView(tableInventoryLocationBackstock);

        tableInventoryLocationDisplay = new HBTable(InventoryLocationForItemSku.getMetaData(user, this, InventoryLocationForItemSku.MDI_BASIC_DISPLAY));
        spInventoryLocationDisplay.setViewportView(tableInventoryLocationDisplay);

        // Adds a context-menu entry to the barcode table that copies the selected barcode.
        JMenuItem menuItem = new JMenuItem("Copy to Clipboard");
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copyBarcode();
            }
        });

        tableBarcodes.appendMenuItem(menuItem);
    }

    /**
     * Applies lists and permission-based enabling once the tables exist; load later overrides the
     * defaults set here.
     */
    private void setupGUI() {
        cboPackagingType.addAll(ItemSkuPackagingType.getPackagingTypes());
        // Selects the first packaging type as a default so the combo never starts empty; load then
        // selects the sku's own type.
        cboPackagingType.setSelectedIndex(0);

        btnAddCheckDigit.setBorderWidth(2);
        btnAddCheckDigit.setVisible(SystemAccess.userIsDev(user));

        // Retail starts read-only here; adjustHowToCalculateRetail, run from load, sets the final
        // editability from the retail radio buttons.
        txtMSRP.setEditable(false);
        txtSKURetail.setEditable(false);

        addAccesses(BarcodeFactory.getAccesses());

        // Each barcode button is enabled only if the user holds the matching BarcodeFactory
        // permission; selecting a barcode row later enables the remove button again without
        // checking this, so barcodeRemove repeats the access check itself.
        btnGenerateBarcode.setEnabled(BarcodeFactory.userCanGenerateSystemBarcode(user));
        btnBarcodeRemove.setEnabled(BarcodeFactory.userCanDeleteBarcode(user));
        btnBarcodeAdd.setEnabled(BarcodeFactory.userCanAddManufacturerBarcode(user));

        // The markup breakdown labels stay hidden until updatePrices has a pricing result to show.
        lblOriginalStorePricing.setVisible(false);
        lblOtpTax.setVisible(false);
        lblMarkupMSRP.setVisible(false);
        lblMarkupToRetail.setVisible(false);
        lblItemRounding.setVisible(false);

        // Selects the whole contents when these two fields gain focus, so typing replaces the old
        // value.
        Utils.highlightContentsWhenGainingFocusListener(txtSKUCost);
        Utils.highlightContentsWhenGainingFocusListener(txtItemsPerSku);
    }

    /**
     * Lays out every widget with fixed pixel bounds and wires each control to its handler method;
     * it touches no sku data and can run before a user or sku is known.
     */
    private void buildGUI () {
        setBounds(1, 1, 1325, 689);
        setTitle("Item Sku Editor");
        getContentPane().setLayout(new BorderLayout());
        // The content pane uses no layout manager, so bounds given below are final positions.
        setContentPane(contentPane);
        contentPane.setLayout(null);

        lblId.setFontSize(18);
        lblId.setText("ID Here");
        lblId.setHorizontalAlignment(SwingConstants.LEFT);
        lblId.setBounds(50, 19, 145, 25);
        contentPane.add(lblId);

        HBLabel lblId_1 = new HBLabel();
        lblId_1.setFontSize(18);
        lblId_1.setText("ID:");
        lblId_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblId_1.setBounds(13, 19, 31, 25);
        contentPane.add(lblId_1);

        btnAddCheckDigit.setFontSize(12);
        btnAddCheckDigit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addCheckDigit();
            }
        });
        // Its visibility is decided later in setupGUI for developer users only.
        btnAddCheckDigit.setBounds(866, 404, 75, 65);
        contentPane.add(btnAddCheckDigit);

        cboIsManfSku.setModel(new DefaultComboBoxModel<String>(new String[] {"No", "Yes"}));
        cboIsManfSku.setFont(new Font("Tahoma", Font.PLAIN, 18));

        HBButton btnCancel = new HBButton("Cancel");
        btnCancel.setBounds(866, 565, 200, 65);
        contentPane.add(btnCancel);

        HBButton btnSave = new HBButton("Save");
        btnSave.setBounds(1076, 565, 211, 65);
        contentPane.add(btnSave);

        pCostData.setBounds(361, 9, 495, 433);
        contentPane.add(pCostData);
        pCostData.setLayout(null);
        // Save writes and closes through save(true); Cancel goes through the overridden close(),
        // which nulls itemSku, so only the Save path leaves the edited sku available from
        // getItemSku.
        btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                save(true);
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        panelAdjustPriceAndMarkupCalculations.setBounds(223, 118, 260, 292);
        pCostData.add(panelAdjustPriceAndMarkupCalculations);
        panelAdjustPriceAndMarkupCalculations.setLayout(null);
        btnUpdatePricing = new HBButton("Update Pricing With Model");
        btnUpdatePricing.setBorderWidth(2);
        btnUpdatePricing.setFontSize(16);
        btnUpdatePricing.setBounds(11, 21, 236, 34);
        panelAdjustPriceAndMarkupCalculations.add(btnUpdatePricing);
        // Recomputes pricing on demand; in automated mode this button is disabled because
        // updatePrices already runs on edits.
        btnUpdatePricing.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updatePrices();
            }
        });

        btnviewadjustmarkup = new HBButton("View/Adjust Markup", 2);
        btnviewadjustmarkup.setFontSize(16);
        btnviewadjustmarkup.setBounds(11, 189, 236, 34);
        panelAdjustPriceAndMarkupCalculations.add(btnviewadjustmarkup);

        // Sub-panel holding the breakdown labels that updatePrices fills: original store pricing,
        // special tax, markup to MSRP, markup to retail and rounding.
        panelMarkupCalculations = new HBPanel(0);
        panelMarkupCalculations.setBounds(10, 58, 237, 87);
        panelAdjustPriceAndMarkupCalculations.add(panelMarkupCalculations);
        panelMarkupCalculations.setLayout(null);
        lblOriginalStorePricing.setBounds(2, 0, 228, 16);
        panelMarkupCalculations.add(lblOriginalStorePricing);
        lblOriginalStorePricing.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblOriginalStorePricing.setHorizontalAlignment(SwingConstants.RIGHT);
        lblOtpTax = new HBLabel("OTP Tax = [100.0%] $0.00");
        lblOtpTax.setBounds(69, 18, 161, 16);
        panelMarkupCalculations.add(lblOtpTax);
        lblOtpTax.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblOtpTax.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMarkupMSRP = new HBLabel("Markup to MSRP = [100.0%] $0.00");
        lblMarkupMSRP.setBounds(2, 36, 228, 16);
        panelMarkupCalculations.add(lblMarkupMSRP);
        lblMarkupMSRP.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblMarkupMSRP.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMarkupToRetail.setBounds(2, 54, 228, 16);
        panelMarkupCalculations.add(lblMarkupToRetail);
        lblMarkupToRetail.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblMarkupToRetail.setHorizontalAlignment(SwingConstants.RIGHT);
        lblItemRounding = new HBLabel("Round To Quarters Amount = $0.00");
        lblItemRounding.setBounds(2, 72, 228, 16);
        panelMarkupCalculations.add(lblItemRounding);
        lblItemRounding.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblItemRounding.setHorizontalAlignment(SwingConstants.RIGHT);

        // Opens viewCalculations, which lists the special tax reasons from the last pricing
        // result.
        HBButton button = new HBButton("Calculations");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                viewCalculations();
            }
        });
        button.setFontSize(11);
        button.setEnabled(true);
        button.setBorderWidth(1);
        button.setBounds(2, 11, 73, 23);
        panelMarkupCalculations.add(button);

        lblhellasBaeautomatedPricing.setBounds(44, 156, 109, 34);
        panelAdjustPriceAndMarkupCalculations.add(lblhellasBaeautomatedPricing);
        lblhellasBaeautomatedPricing.setHorizontalAlignment(SwingConstants.CENTER);
        lblhellasBaeautomatedPricing.setFontSize(13);
        lblHBAPMSuggestedRetail.setBounds(163, 156, 84, 34);
        panelAdjustPriceAndMarkupCalculations.add(lblHBAPMSuggestedRetail);
        lblHBAPMSuggestedRetail.setFontSize(16);

        btnRetailMarkupMarginCalculator.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                calculateMarkups();
            }
        });
        btnRetailMarkupMarginCalculator.setFontSize(16);
        btnRetailMarkupMarginCalculator.setBounds(11, 234, 236, 47);
        panelAdjustPriceAndMarkupCalculations.add(btnRetailMarkupMarginCalculator);
        btnviewadjustmarkup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewAdjustMarkup();
            }
        });

        HBPanel panelSetupMasterSku = new HBPanel("Item SKU Pricing Data", true);
        panelSetupMasterSku.setBounds(10, 118, 203, 292);
        pCostData.add(panelSetupMasterSku);
        panelSetupMasterSku.setLayout(null);

        HBLabel lblHowToSet = new HBLabel();
        lblHowToSet.setVerticalAlignment(SwingConstants.TOP);
        lblHowToSet.setText("How to set cost");
        lblHowToSet.setHorizontalAlignment(SwingConstants.LEFT);
        lblHowToSet.setFontSize(18);
        lblHowToSet.setBounds(10, 15, 203, 23);
        pCostData.add(lblHowToSet);
        // Choosing manual cost unlocks the SKU cost field and clears any reference sku.
        rdbtnCostManuallySetIt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                costAllowManuallySetting();
            }
        });
        rdbtnCostManuallySetIt.setBounds(20, 39, 203, 23);
        pCostData.add(rdbtnCostManuallySetIt);
        rdbtnCostLinkToAnotherSkuAndUseItsCostPerItem.setText("<html>\r\nLink to another SKU<br>\r\n& use its cost per item\r\n</html>");
        // Choosing linked cost locks the SKU cost field and shows the reference sku row.
        rdbtnCostLinkToAnotherSkuAndUseItsCostPerItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                costLinkAnotherItemSKUItemCost();
            }
        });
        rdbtnCostLinkToAnotherSkuAndUseItsCostPerItem.setBounds(20, 65, 164, 29);
        pCostData.add(rdbtnCostLinkToAnotherSkuAndUseItsCostPerItem);
        ButtonGroup bgObtainCost = new ButtonGroup();
        bgObtainCost.add(rdbtnCostManuallySetIt);
        bgObtainCost.add(rdbtnCostLinkToAnotherSkuAndUseItsCostPerItem);

        ButtonGroup bgObtainRetail = new ButtonGroup();
        bgObtainRetail.add(rdbtnRetailManuallySetIt);
        bgObtainRetail.add(rdbtnRetailUseSolvitorBaeAutomatedPricingModel);

        // Both retail radio buttons run the same handler, which reads which one is selected.
        rdbtnRetailUseSolvitorBaeAutomatedPricingModel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                adjustHowToCalculateRetail();
            }
        });

        rdbtnRetailManuallySetIt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                adjustHowToCalculateRetail();
            }
        });
        txtItemsPerSku = new JTextField();
        txtItemsPerSku.setBounds(120, 29, 68, 25);
        panelSetupMasterSku.add(txtItemsPerSku);
        // Every key release re-validates items per SKU and recalculates cost and pricing through
        // updateSku.
        txtItemsPerSku.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                updateSku();
            }
        });
        txtItemsPerSku.setFont(new Font("Tahoma", Font.PLAIN, 18));
        txtItemsPerSku.setColumns(10);

        HBLabel lblboxcost = new HBLabel("SKU Cost");
        lblboxcost.setBounds(10, 67, 100, 27);
        panelSetupMasterSku.add(lblboxcost);
        lblboxcost.setFontSize(18);
        lblboxcost.setVerticalAlignment(SwingConstants.TOP);
        lblboxcost.setHorizontalAlignment(SwingConstants.RIGHT);

        HBLabel lblItemsPerSkuLabel = new HBLabel("Items/SKU");
        lblItemsPerSkuLabel.setBounds(10, 30, 100, 25);
        panelSetupMasterSku.add(lblItemsPerSkuLabel);
        lblItemsPerSkuLabel.setFontSize(18);
        lblItemsPerSkuLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        txtSKUCost = new JTextField();
        txtSKUCost.setBounds(120, 65, 68, 25);
        panelSetupMasterSku.add(txtSKUCost);

        // Every key release in SKU cost reruns the full pricing calculation.
        txtSKUCost.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                updatePrices();
            }
        });
        txtSKUCost.setFont(new Font("Tahoma", Font.PLAIN, 18));
        txtSKUCost.setColumns(10);

        rdbtnRetailManuallySetIt.setBounds(243, 39, 246, 23);
        pCostData.add(rdbtnRetailManuallySetIt);
        rdbtnRetailUseSolvitorBaeAutomatedPricingModel.setBounds(243, 65, 246, 23);
        pCostData.add(rdbtnRetailUseSolvitorBaeAutomatedPricingModel);

        HBLabel lblHowToSet_1 = new HBLabel();
        lblHowToSet_1.setVerticalAlignment(SwingConstants.TOP);
        lblHowToSet_1.setText("How to set retail");
        lblHowToSet_1.setHorizontalAlignment(SwingConstants.LEFT);
        lblHowToSet_1.setFontSize(18);
        lblHowToSet_1.setBounds(223, 15, 203, 23);
        pCostData.add(lblHowToSet_1);

        // Read-only view of items per SKU, shown instead of the text field when the count can no
        // longer be changed.
        lblItemsPerSku.setHorizontalAlignment(SwingConstants.CENTER);
        lblItemsPerSku.setFontSize(18);
        lblItemsPerSku.setBounds(110, 29, 50, 24);
        panelSetupMasterSku.add(lblItemsPerSku);

        btnItemsPerSkuNotEditable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                whyCantItemsPerSkuBeEdited();
            }
        });
        btnItemsPerSkuNotEditable.setFont(new Font("Tahoma", Font.PLAIN, 14));
        btnItemsPerSkuNotEditable.setBorderWidth(1);
        btnItemsPerSkuNotEditable.setBounds(157, 28, 31, 25);
        panelSetupMasterSku.add(btnItemsPerSkuNotEditable);

        HBLabel lblMsrp_1 = new HBLabel(true, true, "SKU<br>Special Tax");
        lblMsrp_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMsrp_1.setFontSize(12);
        lblMsrp_1.setBounds(10, 96, 100, 37);
        panelSetupMasterSku.add(lblMsrp_1);

        // Read-only; updatePrices writes the special tax total here and save reads it back.
        txtSpecialTax = new JTextField();
        txtSpecialTax.setEditable(false);
        txtSpecialTax.setText("0");
        txtSpecialTax.setFont(new Font("Tahoma", Font.PLAIN, 18));
        txtSpecialTax.setColumns(10);
        txtSpecialTax.setBounds(120, 101, 68, 25);
        panelSetupMasterSku.add(txtSpecialTax);

        HBLabel lblMsrp = new HBLabel("SKU MSRP");
        lblMsrp.setBounds(10, 138, 100, 22);
        panelSetupMasterSku.add(lblMsrp);
        lblMsrp.setFontSize(18);
        lblMsrp.setVerticalAlignment(SwingConstants.TOP);
        lblMsrp.setHorizontalAlignment(SwingConstants.RIGHT);

        // MSRP is filled by updatePrices from the pricing result and is made read-only in
        // setupGUI.
        txtMSRP = new JTextField();
        txtMSRP.setBounds(120, 136, 68, 25);
        panelSetupMasterSku.add(txtMSRP);
        txtMSRP.setFont(new Font("Tahoma", Font.PLAIN, 18));
        txtMSRP.setText("0");
        txtMSRP.setColumns(10);
        txtMSRP.addFocusListener(new SelectAllTextFocusAdapter(txtMSRP));

        txtSKURetail = new JTextField();
        txtSKURetail.setBounds(120, 172, 68, 25);
        panelSetupMasterSku.add(txtSKURetail);

        // Manual retail edits only refresh the per-item retail; they do not rerun the pricing
        // model.
        txtSKURetail.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                updateRetailPerItem();
            }
        });
        txtSKURetail.setText("0");
        txtSKURetail.setFont(new Font("Tahoma", Font.PLAIN, 18));
        txtSKURetail.setColumns(10);
        txtSKURetail.addFocusListener(new SelectAllTextFocusAdapter(txtSKURetail));
        txtSKURetail.setName("RETAIL");

        HBLabel lblboxretail = new HBLabel("SKU Retail");
        lblboxretail.setBounds(10, 174, 100, 25);
        panelSetupMasterSku.add(lblboxretail);
        lblboxretail.setFontSize(18);
        lblboxretail.setVerticalAlignment(SwingConstants.TOP);
        lblboxretail.setHorizontalAlignment(SwingConstants.RIGHT);

        lblCostItem.setBounds(22, 211, 88, 25);
        panelSetupMasterSku.add(lblCostItem);
        lblCostItem.setFontSize(12);
        lblCostItem.setHorizontalAlignment(SwingConstants.RIGHT);

        txtCostItem = new JTextField();
        txtCostItem.setBounds(120, 210, 68, 25);
        panelSetupMasterSku.add(txtCostItem);
        txtCostItem.setFont(new Font("Tahoma", Font.PLAIN, 18));
        txtCostItem.setText("0");

        txtCostItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updatePrices();
            }
        });
        txtCostItem.setColumns(10);
        txtCostItem.addFocusListener(new SelectAllTextFocusAdapter(txtCostItem));
        txtCostItem.setEditable(false);

        // Per-item retail is written by updatePrices and updateRetailPerItem and is never typed by
        // the user.
        txtItemRetail = new JTextField();
        txtItemRetail.setBounds(120, 244, 68, 25);
        panelSetupMasterSku.add(txtItemRetail);
        txtItemRetail.setText("0");
        txtItemRetail.setFont(new Font("Tahoma", Font.PLAIN, 18));
        txtItemRetail.setEditable(false);
        txtItemRetail.setColumns(10);

        lblItemRetail.setBounds(42, 245, 68, 25);
        panelSetupMasterSku.add(lblItemRetail);
        lblItemRetail.setHorizontalAlignment(SwingConstants.LEFT);
        lblItemRetail.setFontSize(12);

        lblReferencingSkuLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblReferencingSkuLabel.setFontSize(13);
        lblReferencingSkuLabel.setBounds(10, 96, 109, 23);
        pCostData.add(lblReferencingSkuLabel);

        lblReferencingSku.setHorizontalAlignment(SwingConstants.LEFT);
        lblReferencingSku.setFontSize(13);
        lblReferencingSku.setBounds(120, 96, 296, 23);
        pCostData.add(lblReferencingSku);

        // Lets the user pick the sku whose cost per item this sku's cost is derived from.
        btnChangeReferencingSku.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setReferencingSku();
            }
        });
        btnChangeReferencingSku.setBounds(417, 95, 66, 23);
        pCostData.add(btnChangeReferencingSku);

        btnChangeReferencingSku.setFontSize(14);
        btnChangeReferencingSku.setEnabled(true);
        btnChangeReferencingSku.setBorderWidth(2);

        // Filled with YES or NO in load.
        lblMasterSku.setHorizontalAlignment(SwingConstants.LEFT);
        lblMasterSku.setFontSize(18);
        lblMasterSku.setBounds(301, 19, 50, 25);
        contentPane.add(lblMasterSku);

        HBLabel lblIsMasterSku  = new HBLabel("Master Sku");
        lblIsMasterSku.setText("Master Sku:");
        lblIsMasterSku.setHorizontalAlignment(SwingConstants.RIGHT);
        lblIsMasterSku.setFontSize(18);
        lblIsMasterSku.setBounds(205, 19, 93, 25);
        contentPane.add(lblIsMasterSku);

        cboPackagingType.setFont(new Font("Tahoma", Font.PLAIN, 18));
        cboPackagingType.setBounds(129, 90, 153, 25);
        contentPane.add(cboPackagingType);

        HBLabel lblPackagingType = new HBLabel();
        lblPackagingType.setText("Packaging");
        lblPackagingType.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPackagingType.setFontSize(18);
        lblPackagingType.setBounds(13, 90, 111, 25);
        contentPane.add(lblPackagingType);

        // Panel for the manufacturer sku flag and name.
        panel = new HBPanel("SKU Details", true, true);
        panel.setAsSecondary();
        panel.setBounds(13, 260, 335, 94);
        contentPane.add(panel);
        panel.setLayout(null);

        HBLabel lblManfSku = new HBLabel();
        lblManfSku.setBounds(10, 59, 131, 25);
        panel.add(lblManfSku);
        lblManfSku.setFontSize(18);
        lblManfSku.setText("Manf. Sku Name");
        lblManfSku.setHorizontalAlignment(SwingConstants.RIGHT);

        txtManfSku = new JTextField();
        txtManfSku.setBounds(150, 58, 129, 25);
        panel.add(txtManfSku);
        txtManfSku.setFont(new Font("Tahoma", Font.PLAIN, 18));
        txtManfSku.setColumns(10);

        HBPanel panel2 = new HBPanel("Notes", true, true);
        panel2.setAsSecondary();
        panel2.setBounds(866, 9, 421, 380);
        contentPane.add(panel2);
        panel2.setLayout(null);

        // Barcode panel: table, add, remove, generate and history controls.
        panel3 = new HBPanel("Barcodes", true, true);
        panel3.setAsSecondary();
        panel3.setBounds(13, 365, 335, 265);
        contentPane.add(panel3);
        panel3.setLayout(null);

        spBarcodes.setBounds(10, 23, 230, 145);
        panel3.add(spBarcodes);

        btnBarcodeAdd.setBounds(250, 23, 75, 35);
        panel3.add(btnBarcodeAdd);
        btnBarcodeAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                barcodeAdd();
            }
        });
        btnBarcodeAdd.setFontSize(30);
        btnBarcodeAdd.setBorderWidth(2);

        btnBarcodeRemove.setBounds(250, 68, 75, 35);
        panel3.add(btnBarcodeRemove);
        btnBarcodeRemove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                barcodeRemove();
            }
        });
        btnBarcodeRemove.setFontSize(30);
        btnBarcodeRemove.setBorderWidth(2);
        // Starts disabled; doSomethingWhenTableIsSelected enables it once a barcode row is
        // selected.
        btnBarcodeRemove.setEnabled(false);

        btnGenerateBarcode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                generateStoreBarcode();
            }
        });
        // The action command is not read by the handler, which calls generateStoreBarcode
        // directly.
        btnGenerateBarcode.setActionCommand("barcodeItemStore");

        JScrollPane spNotes = new JScrollPane();
        spNotes.setBounds(10, 22, 401, 347);
        panel2.add(spNotes);

        txtNotes = new JTextArea();
        spNotes.setViewportView(txtNotes);
        txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 18));
        txtNotes.setLineWrap(true);
        txtNotes.setWrapStyleWord(true);

        chckbxActive.setFont(new Font("Tahoma", Font.PLAIN, 18));
        chckbxActive.setBounds(16, 51, 84, 25);
        contentPane.add(chckbxActive);

        // Unchecking Active is checked against the master-sku rule in activeClicked, which may
        // tick the box again.
        chckbxActive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                activeClicked();
            }
        });

        // Opens the packaging type manager; packagingTypeEdit saves first and then reloads the
        // combo.
        HBButton button_1 = new HBButton("*");
        button_1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                packagingTypeEdit();
            }
        });
        button_1.setFont(new Font("Tahoma", Font.PLAIN, 14));
        button_1.setBorderWidth(1);
        button_1.setBounds(292, 90, 31, 25);
        contentPane.add(button_1);

        // Max discount panel: a radio pair plus a text field that is shown only in the
        // item-specific mode.
        HBPanel panel_1 = new HBPanel("Max Discount For Item Sku", true, true);
        panel_1.setLayout(null);
        panel_1.setBounds(13, 163, 262, 71);
        contentPane.add(panel_1);

        rdMaxDiscountUseProductTypeDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                maxDiscountRadioButtonClicked();
            }
        });
        rdMaxDiscountUseProductTypeDefault.setBounds(6, 20, 243, 23);
        panel_1.add(rdMaxDiscountUseProductTypeDefault);

        rdMaxDiscountUseSpecificToItemSku.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                maxDiscountRadioButtonClicked();
            }
        });
        rdMaxDiscountUseSpecificToItemSku.setText("Set specific to this item");
        rdMaxDiscountUseSpecificToItemSku.setBounds(6, 41, 208, 23);
        panel_1.add(rdMaxDiscountUseSpecificToItemSku);

        txtMaxDiscountSpecificToItemSku = new JTextField();
        txtMaxDiscountSpecificToItemSku.setHorizontalAlignment(SwingConstants.CENTER);
        txtMaxDiscountSpecificToItemSku.setFont(new Font("Consolas", Font.PLAIN, 14));
        txtMaxDiscountSpecificToItemSku.setColumns(18);
        txtMaxDiscountSpecificToItemSku.setBounds(209, 42, 40, 19);
        panel_1.add(txtMaxDiscountSpecificToItemSku);
        // Grouping the radios keeps exactly one discount mode selected once load picks one.
        ButtonGroup bgMaxDiscount = new ButtonGroup();
        bgMaxDiscount.add(rdMaxDiscountUseProductTypeDefault);
        bgMaxDiscount.add(rdMaxDiscountUseSpecificToItemSku);

        // Inventory locations panel: backstock table on the left, display table on the right, each
        // with its own add and remove buttons.
        HBPanel panelItemSkuLocation = new HBPanel("Inventory Location", true, true);
        panelItemSkuLocation.setLayout(null);
        panelItemSkuLocation.setBounds(361, 453, 434, 177);
        contentPane.add(panelItemSkuLocation);

        spInventoryLocationBackstock.setBounds(10, 28, 156, 138);
        panelItemSkuLocation.add(spInventoryLocationBackstock);

        spInventoryLocationDisplay.setBounds(221, 28, 156, 138);
        panelItemSkuLocation.add(spInventoryLocationDisplay);
        // Each add and remove button passes its own table, and locationAdd works out backstock or
        // display from that table's metadata id.
        btnInventoryLocationBackstockAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                locationAdd(tableInventoryLocationBackstock);
            }
        });

        btnInventoryLocationBackstockAdd.setFontSize(30);
        btnInventoryLocationBackstockAdd.setBorderWidth(2);
        btnInventoryLocationBackstockAdd.setBounds(176, 28, 35, 35);
        panelItemSkuLocation.add(btnInventoryLocationBackstockAdd);
        btnInventoryLocationBackstockRemove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                locationRemove(tableInventoryLocationBackstock);
            }
        });
        btnInventoryLocationBackstockRemove.setFontSize(30);
        // Location remove buttons start disabled until a row in their table is selected.
        btnInventoryLocationBackstockRemove.setEnabled(false);
        btnInventoryLocationBackstockRemove.setBorderWidth(2);
        btnInventoryLocationBackstockRemove.setBounds(176, 73, 35, 35);
        panelItemSkuLocation.add(btnInventoryLocationBackstockRemove);
        btnInventoryLocationDisplayAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                locationAdd(tableInventoryLocationDisplay);
            }
        });

        btnInventoryLocationDisplayAdd.setFontSize(30);
        btnInventoryLocationDisplayAdd.setBorderWidth(2);
        btnInventoryLocationDisplayAdd.setBounds(387, 28, 35, 35);
        panelItemSkuLocation.add(btnInventoryLocationDisplayAdd);

        btnInventoryLocationDisplayRemove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                locationRemove(tableInventoryLocationDisplay);
            }
        });
        btnInventoryLocationDisplayRemove.setFontSize(30);
        btnInventoryLocationDisplayRemove.setEnabled(false);
        btnInventoryLocationDisplayRemove.setBorderWidth(2);
        btnInventoryLocationDisplayRemove.setBounds(387, 73, 35, 35);
        panelItemSkuLocation.add(btnInventoryLocationDisplayRemove);

        btnGenerateBarcode.setBounds(250, 113, 75, 55);
        panel3.add(btnGenerateBarcode);
        btnGenerateBarcode.setBorderWidth(2);
        btnGenerateBarcode.setFontSize(14);

        // Hint text shown in yellow explaining the right-click barcode history option.
        HBLabel lblNewLabel = new HBLabel(true,"Right click on a barcode to view history on that specific barcode, or click below to view all barcode history for this Item Sku.");
        lblNewLabel.setBounds(10, 169, 315, 55);
        panel3.add(lblNewLabel);

        HBButton btnGenerateBarcode_1 = new HBButton("View Barcode History for Item Sku");
        btnGenerateBarcode_1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                viewBarcodeHistory();
            }
        });
        btnGenerateBarcode_1.setFontSize(14);
        btnGenerateBarcode_1.setBorderWidth(2);
        btnGenerateBarcode_1.setActionCommand("barcodeItemStore");
        btnGenerateBarcode_1.setBounds(10, 225, 315, 29);
        panel3.add(btnGenerateBarcode_1);

        lblNewLabel.setFontColorToYellow();

        // Help button explaining the manufacturer sku name field.
        HBButton buttonx = new HBButton("?");
        buttonx.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showMessage("<html>This is the SKU provided by the manufacturer.");
            }
        });
        buttonx.setFont(new Font("Tahoma", Font.PLAIN, 14));
        buttonx.setBorderWidth(1);
        buttonx.setBounds(290, 60, 31, 25);
        panel.add(buttonx);

        HBLabel lblIsManfSku2 = new HBLabel();
        lblIsManfSku2.setBounds(10, 23, 131, 25);
        panel.add(lblIsManfSku2);
        lblIsManfSku2.setFontSize(18);
        lblIsManfSku2.setText("Is Manf. Sku");
        lblIsManfSku2.setHorizontalAlignment(SwingConstants.RIGHT);

        cboIsManfSku.setBounds(150, 23, 129, 25);
        panel.add(cboIsManfSku);

        // Help button explaining the manufacturer sku flag.
        HBButton button_3 = new HBButton("?");
        button_3.setBounds(290, 23, 31, 25);
        panel.add(button_3);
        button_3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showMessage("<html>Whether or not this is an Item Sku you get directly from a Manufacturer.<br><br>"
                        + "Sometimes a sku may only be for internal use and not an actual item you<br>"
                        + "can get from the Company. For example, single item skus or packs that you<br>"
                        + "make. Setting it as a Manufacturer Sku makes it easier to order.</html>");
            }
        });
        button_3.setBorderWidth(1);
        button_3.setFont(new Font("Tahoma", Font.PLAIN, 14));
    }

    /**
     * Opens the barcode history for the whole sku through MiscFunctions.
     */
    protected void viewBarcodeHistory() {
        MiscFunctions.viewBarcodeHistory(user, this.itemSku);
    }

    /**
     * Saves without closing before opening the manager, so edits made in this dialog are written
     * first. Afterwards the combo is rebuilt from the current packaging types and reselects the
     * sku's stored type; if that save failed validation, the stored type is the one from before
     * the edit.
     */
    protected void packagingTypeEdit() {
        save(false);
        DialogPackagingTypeManager d = new DialogPackagingTypeManager(user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        cboPackagingType.clear();
        cboPackagingType.addAll(ItemSkuPackagingType.getPackagingTypes());
        cboPackagingType.setSelectedHBObjectId(itemSku.getPackagingType());
    }

    /**
     * Puts the selected barcode on the clipboard followed by the literal text [CR]; nothing
     * happens if no barcode row is selected.
     */
    protected void copyBarcode() {
        HBObject hbo = this.tableBarcodes.getSelectedObject();
        if (hbo instanceof ItemSkuBarcode) {
            ItemSkuBarcode isb = (ItemSkuBarcode) hbo;
            Utils.putStringOnClipboard(isb.getBarcode() + "[CR]");
        }
    }

    /**
     * Marks the selected location inactive after a Yes confirmation and reloads both location
     * tables; it requires a saved sku (non-null itemSkuId) and a selected row, and casts that row
     * to InventoryLocationForItemSku.
     */
    protected void locationRemove(HBTable t) {
        if (this.itemSku != null && this.itemSku.getItemSkuId() != null) {
            HBObject hbo = t.getSelectedObject();
            if (hbo != null) {
                InventoryLocationForItemSku ilis = (InventoryLocationForItemSku) hbo;
                int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this location?", "Are you sure?",
                        JOptionPane.YES_NO_OPTION);
                if (fb == JOptionPane.YES_OPTION) {
                    ilis.setInactive(user);
                    loadInventoryLocations();
                }
            } else {
                JOptionPane.showMessageDialog(this, "Must select a location.");
            }
        } else {
            JOptionPane.showMessageDialog(this, "Must save the Item Sku before you can remove a location.");
        }
    }

    /**
     * Opens the location picker for the inventory type that matches the given table, links the
     * chosen location to this sku, stores it and reloads both tables. Display maps to 0 and
     * backstock to 1, the same numbers loadInventoryLocations queries with; a table with any other
     * id only shows an error.
     */
    protected void locationAdd(HBTable t) {
        if (this.itemSku != null && this.itemSku.getItemSkuId() != null) {
            int mdi = t.getTableMetaData().getTableId();
            Integer inventoryType = null;
            // 0 = display, 1 = backstock
            if (mdi == InventoryLocationForItemSku.MDI_BASIC_DISPLAY) {
                inventoryType = 0;
            } else if (mdi == InventoryLocationForItemSku.MDI_BASIC_BACKSTOCK) {
                inventoryType = 1;
            }
            if (inventoryType != null) {
                DialogInventoryLocations d = new DialogInventoryLocations(user, inventoryType);
                d.setLocationRelativeTo(this);
                d.setVisible(true);
                // A null selection means the picker was closed without choosing, so nothing is
                // stored.
                InventoryLocationForItemSku ilis = d.getSelection();
                if (ilis != null) {
                    ilis.setItemSkuId(itemSku.getId());
                    ilis.updateOrInsert(SmokeUtils.getDB());
                    loadInventoryLocations();
                }
            } else {
                JOptionPane.showMessageDialog(this,
                        "Can not add a location. Contact Support! ERR-IL-315 Param = " + t.getTableMetaData().getTableId());
            }
        } else {
            JOptionPane.showMessageDialog(this, "Must save the Item Sku before you can add a location.");
        }
    }

    /**
     * Builds an HTML list of the special tax reasons, one per line, from the last pricing result;
     * it does nothing before the first successful updatePrices.
     */
    protected void viewCalculations() {
        if (this.currentPricing == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (SpecialTaxResult str : this.currentPricing.getSpecialTaxes()) {
            sb.append(str.getReason());
            sb.append("<br>");
        }
        JOptionPane.showMessageDialog(this, "<html>" + sb.toString() + "</html>");
    }

    /**
     * Shows why items per SKU is locked for this sku; the button is only visible when load found
     * the count not editable.
     */
    protected void whyCantItemsPerSkuBeEdited() {
        SmokeUtils.showWhyItemSkuItemsPerSkuCantBeAdjusted(db, user, this, this.itemSku.getItemSkuId());
    }

    /**
     * Computes retail per item from the typed SKU retail, for example 24 divided by 12 items gives
     * 2 before rounding. The field is cleared first, so unparsable retail or an invalid count
     * leaves it blank, and the error from either case is swallowed.
     */
    protected void updateRetailPerItem() {
        txtItemRetail.setText("");
        try {
            Integer itemPerSku = getItemsPerSku();
            if (null != itemPerSku && itemPerSku > 0) {
                try {
                    double retail = Double.parseDouble(txtSKURetail.getText());
                    retail = Utils.round(retail);
                    double retailPerItem = Utils.round(retail / itemPerSku);
                    txtItemRetail.setText(String.valueOf(retailPerItem));
                } catch (NumberFormatException ex) {
                    throw new ExceptionSaveProblem("");
                }
            }
        } catch (ExceptionSaveProblem problem) {
            // nothing
        }
    }

    /**
     * Stops the master sku from being deactivated while any other sku of the item is still active.
     * With skus A (master) and B (active), unticking A counts 1 other active sku, shows the
     * message and ticks the box again; a non-master sku or an unsaved sku can be unticked freely.
     */
    protected void activeClicked() {
        if (!this.chckbxActive.isSelected() && this.item.getMasterSku() != null && this.itemSku.getItemSkuId() != null
                && this.itemSku.getItemSkuId().equals(this.item.getMasterSku().getId())) {
            int count = 0;
            for (ItemSku is : this.item.getItemSkus().values()) {
                if (!is.getItemSkuId().equals(this.itemSku.getItemSkuId()) && is.isActive()) {
                    count++;
                }
            }
            if (count > 0) {
                JOptionPane.showMessageDialog(this,
                        "<html>You cannot deactivate the Master Sku until the other Item Skus are set to inactive.</html>");
                this.chckbxActive.setSelected(true);
            }
        }
    }

    protected void showMessage(String message) {
        JOptionPane.showMessageDialog(this, message);
    }

    /**
     * Requires a saved sku. The barcodes already in the table are passed to the add dialog, and a
     * returned barcode is appended both to the table and to itemSku.
     */
    protected void barcodeAdd() {
        if (this.itemSku != null && this.itemSku.getItemSkuId() != null) {
            HashSet<Long> barcodesNotToUse = new HashSet<Long>();
            for (int row = 0; row < this.tableBarcodes.getRowCount(); row++) {
                ItemSkuBarcode isb = (ItemSkuBarcode) this.tableBarcodes.getObject(row);
                barcodesNotToUse.add(isb.getBarcode());
            }
            DialogItemSkuBarcodeAdd d = new DialogItemSkuBarcodeAdd(user, this.itemSku.getItemSkuId(), barcodesNotToUse);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            ItemSkuBarcode isb = d.getItemSkuBarcode();
            if (isb != null) {
                this.tableBarcodes.addRow(isb);
                this.itemSku.barcodeAdd(isb);
            }
        } else {
            JOptionPane.showMessageDialog(this, "Must save the Item Sku before you can add barcodes.");
        }
    }

    /**
     * Checks the delete permission itself rather than relying on the button state, since row
     * selection re-enables the button. The confirmation text gets an extra warning for
     * system-generated barcodes.
     */
    protected void barcodeRemove() {
        if (SystemAccess.allowed(AC.AC_ITEM_BARCODE_DELETE_BARCODE, user).isTrue()) {
            ItemSkuBarcode isb = (ItemSkuBarcode) this.tableBarcodes.getSelectedObject();
            if (isb != null) {
                String message = "<html>Are you sure you want to delete this barcode?<br><br>If an item is scanned, it will not be found.";
                if (isb.isSolvitorBAEBarcode()) {
                    message = message + "<br><br>This is a " + SMoKEMetaData.getSystemName() + " generated barcode.<br><br>"
                            + "Deleting it means it can never be used in the system again.<br><br>"
                            + "An Item Sku can have multiple barcodes so it is recommended to leave it on<br>"
                            + "unless you are absolutely certain all of these items are no longer available.";
                }
                int fb = JOptionPane.showConfirmDialog(this, message, "Are you sure?", JOptionPane.YES_NO_OPTION);
                if (fb == JOptionPane.YES_OPTION) {
                    // After a Yes, the barcode is handed back to BarcodeFactory as available and
                    // removed from the table only; save later sends the table rows as the sku's
                    // barcode map.
                    BarcodeFactory.setBarcodeToAvailable(this.user.getId(), isb.getBarcode());
                    this.tableBarcodes.removeRowsSelected();
                }
            } else {
                JOptionPane.showMessageDialog(this, "Must select a barcode to remove.");
            }
        } else {
            JOptionPane.showMessageDialog(this, "Only users with Admin can access this function.");
        }
    }

    /**
     * Requires a saved sku, here checked by getId. The barcodes already listed are passed to
     * BarcodeFactory.generateBarcode, and the result is added to itemSku and to the table while
     * the wait cursor is shown.
     */
    protected void generateStoreBarcode() {
        if (this.itemSku != null && this.itemSku.getId() != null) {
            Utils.setWaitCursor(this);
            HashSet<Long> barcodesNotToUse = new HashSet<Long>();
            for (int row = 0; row < this.tableBarcodes.getRowCount(); row++) {
                ItemSkuBarcode isb = (ItemSkuBarcode) this.tableBarcodes.getObject(row);
                barcodesNotToUse.add(isb.getBarcode());
            }
            ItemSkuBarcode isb = BarcodeFactory.generateBarcode(user, this.itemSku.getId(), barcodesNotToUse);
            this.itemSku.barcodeAdd(isb);
            this.tableBarcodes.addRow(isb);
            Utils.setDefaultCursor(this);
        } else {
            JOptionPane.showMessageDialog(this, "Must save the Item Sku before you can add barcodes.");
        }
    }

    /**
     * Opens the sku selector for this item and, on a selection, stores it as the reference, copies
     * its cost per item and sets SKU cost to cost per item times items per SKU, for example 0.50
     * times 24 gives 12 before rounding.
     */
    protected void setReferencingSku() {
        DialogItemSkuSelector d = new DialogItemSkuSelector(user, this.item, false, true, this.itemSku.getItemSkuId(), null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        ItemSku referenceSku = d.getSelectedItemSku();
        if (null != referenceSku) {
            updateReferenceSkuLabel(referenceSku);
            this.txtCostItem.setText(String.valueOf(referenceSku.getCostPerItem()));
            try {
                Integer itemsPerSku = getItemsPerSku();
                this.txtSKUCost.setText(String.valueOf(Utils.round(referenceSku.getCostPerItem() * itemsPerSku)));
                updatePrices();
            } catch (ExceptionSaveProblem ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage());
            }
        } else {
            // With no selection the manual radio is ticked, but setSelected does not fire action
            // listeners, so costAllowManuallySetting does not run here.
            this.rdbtnCostManuallySetIt.setSelected(true);
        }
    }

    /**
     * Parses items per SKU and returns it, or turns the field red and throws; it never returns
     * null. For example "12" gives 12, "0" is rejected as not greater than zero, and "abc" or "
     * 12" fail parsing. The background is reset to white first so an earlier error colour clears
     * once the value is valid.
     */
    private Integer getItemsPerSku() throws ExceptionSaveProblem {
        this.txtItemsPerSku.setBackground(Color.WHITE);
        Integer itemsPerSku = null;
        try {
            itemsPerSku = Integer.parseInt(this.txtItemsPerSku.getText());
            if (itemsPerSku <= 0) {
                this.txtItemsPerSku.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Items/SKU must be a valid number greater than zero.");
            }
        } catch (NumberFormatException ex) {
            this.txtItemsPerSku.setBackground(Constants.RED);
            throw new ExceptionSaveProblem("Items/SKU must be a valid number greater than zero.");
        }
        return itemsPerSku;
    }

    /**
     * Displays the reference sku, stores it in the Change button for getReferenceSku and sets it
     * on itemSku; with null it shows "None currently set.", turns the button red and clears the
     * reference in both places.
     */
    private void updateReferenceSkuLabel(ItemSku referenceSku) {
        if (referenceSku != null) {
            this.lblReferencingSku.setText("ID " + referenceSku.getItemSkuId() + " | Quantity " + referenceSku.getItemsPerSku() + " | Item Cost "
                    + Constants.CURRENCY.format(Double.valueOf(referenceSku.getCostPerItem())));
            this.btnChangeReferencingSku.setBackgroundToDefault();
            this.btnChangeReferencingSku.setObjectInButton(referenceSku);
            this.itemSku.setReferenceSkuForCost(this.db, referenceSku);
        } else {
            this.lblReferencingSku.setText("None currently set.");
            this.btnChangeReferencingSku.setBackgroundRed();
            this.btnChangeReferencingSku.setObjectInButton(null);
            this.itemSku.setReferenceSkuForCost(this.db, null);
        }
    }

    /**
     * Automated mode locks the retail field, shows the model panel and reprices at once so the
     * field holds the model's retail; manual mode unlocks the field and hides the panel.
     */
    protected void adjustHowToCalculateRetail() {
        boolean autoAdjustRetail = rdbtnRetailUseSolvitorBaeAutomatedPricingModel.isSelected();
        txtSKURetail.setEditable(!autoAdjustRetail);
        btnUpdatePricing.setEnabled(!autoAdjustRetail);
        panelAdjustPriceAndMarkupCalculations.setVisible(autoAdjustRetail);

        if (autoAdjustRetail) {
            btnUpdatePricing.setText("Pricing Set To Auto Update");
            updatePrices();
        } else {
            btnUpdatePricing.setText("Update Pricing With Model");
        }
    }

    /**
     * Locks the SKU cost field and shows the reference row; the label is refreshed from whatever
     * reference the button already holds, so it turns red if none was chosen yet.
     */
    protected void costLinkAnotherItemSKUItemCost() {
        this.txtSKUCost.setEditable(false);
        this.txtCostItem.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
        this.txtSKUCost.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
        this.lblReferencingSku.setVisible(true);
        this.lblReferencingSkuLabel.setVisible(true);
        this.btnChangeReferencingSku.setVisible(true);
        updateReferenceSkuLabel(getReferenceSku());
    }

    /**
     * Returns the reference sku held by the Change button, or null when none has been chosen.
     */
    private ItemSku getReferenceSku() {
        Object o = btnChangeReferencingSku.getObjectInButton();
        if (o == null) {
            return null;
        }
        return (ItemSku) o;
    }

    /**
     * Unlocks the SKU cost field, hides the reference row and clears the reference from the sku
     * and the button; a later switch back to linked mode needs a new selection.
     */
    protected void costAllowManuallySetting() {
        this.txtSKUCost.setEditable(true);
        this.txtCostItem.setForeground(Color.BLACK);
        this.txtSKUCost.setForeground(Color.BLACK);
        this.lblReferencingSku.setVisible(false);
        this.lblReferencingSkuLabel.setVisible(false);
        this.btnChangeReferencingSku.setVisible(false);
        this.itemSku.setReferenceSkuForCost(db, null);
        updateReferenceSkuLabel(null);
    }

    /**
     * On each items-per-SKU key release, validates the count, toggles the per-item fields and, in
     * linked mode, recomputes SKU cost from the reference (1.25 per item times 10 gives 12.5). The
     * count is set on itemSku before updatePrices so the sku handed to the pricing call carries
     * the new count.
     */
    protected void updateSku() {
        try {
            Integer itemsPerSku = getItemsPerSku();
            if (itemsPerSku != null) {
                lblItemRetail.setVisible(itemsPerSku > 1);
                txtItemRetail.setVisible(itemsPerSku > 1);
                lblCostItem.setVisible(itemsPerSku > 1);
                txtCostItem.setVisible(itemsPerSku > 1);
                ItemSku referenceSku = getReferenceSku();
                if (referenceSku != null && itemsPerSku != null) {
                    double skuCost = Utils.round(referenceSku.getCostPerItem() * itemsPerSku);
                    txtSKUCost.setText(String.valueOf(skuCost));
                }
                itemSku.setItemsPerSku(itemsPerSku);
                updatePrices();
            }
        } catch (ExceptionSaveProblem ex) {
            txtItemsPerSku.setBackground(Constants.RED);
        }
    }

    /**
     * Reads and checks every numeric field before any setter runs, so a bad cost, retail, item
     * count or discount leaves itemSku untouched. The linked-cost check comes after the setters,
     * so a missing reference changes itemSku in memory without updateOrInsert being reached. With
     * close false the dialog stays open, as packagingTypeEdit needs.
     */
    protected void save(boolean close) {
        try {
            // Local map that shadows the field; it holds the current table rows keyed by barcode
            // number, so duplicate numbers collapse to one entry.
            HashMap<Long, ItemSkuBarcode> barcodes = new HashMap<Long, ItemSkuBarcode>();
            for (int row = 0; row < tableBarcodes.getRowCount(); row++) {
                ItemSkuBarcode barcode = (ItemSkuBarcode) tableBarcodes.getObject(row);
                barcodes.put(barcode.getBarcode(), barcode);
            }

            Double cost = null;
            try {
                cost = Double.parseDouble(txtSKUCost.getText());
                cost = Utils.round(cost);
                // Saving needs cost and retail above zero, while updatePrices also accepts a
                // retail of exactly zero for preview.
                if (cost <= 0) {
                    throw new ExceptionSaveProblem("Cost must be a valid number greater than zero.");
                }
            } catch (NumberFormatException ex) {
                throw new ExceptionSaveProblem("Cost must be a valid number greater than zero.");
            }

            Double retail = null;
            try {
                retail = Double.parseDouble(txtSKURetail.getText());
                retail = Utils.round(retail);
                if (retail <= 0) {
                    throw new ExceptionSaveProblem("Retail must be a valid number greater than zero.");
                }
            } catch (NumberFormatException ex) {
                throw new ExceptionSaveProblem("Retail must be a valid number greater than zero.");
            }

            // Special tax is lenient: unparsable, negative or zero input is stored as 0 instead of
            // stopping the save.
            Double specialTax = null;
            try {
                specialTax = Double.parseDouble(txtSpecialTax.getText());
                specialTax = Utils.round(specialTax);
            } catch (NumberFormatException e) {
                ;
            }
            if (specialTax == null || specialTax <= 0) {
                specialTax = 0D;
            }

            Integer itemsPerSku = getItemsPerSku();

            Double maxDiscount = null;
            // Max discount is a fraction: ".4" means 40% and is accepted, while "40" or "-0.1" is
            // rejected. With the product-type default selected it stays null.
            if (rdMaxDiscountUseSpecificToItemSku.isSelected()) {
                try {
                    maxDiscount = Double.parseDouble(txtMaxDiscountSpecificToItemSku.getText());
                    if (maxDiscount < 0 || maxDiscount > 1) {
                        throw new ExceptionSaveProblem("Max Discount must be a valid number from 0 to 1. Ex: For 40%, use .4");
                    }
                } catch (NumberFormatException ex) {
                    throw new ExceptionSaveProblem("Max Discount must be a valid number from 0 to 1. Ex: For 40%, use .4");
                }
            }

            itemSku.setActive(chckbxActive.isSelected());
            itemSku.setPackagingType(cboPackagingType.getSelectedObjectId());
            itemSku.setManfSku(txtManfSku.getText().trim());
            // Index 0 (No) becomes false and index 1 (Yes) becomes true.
            itemSku.setIsManfSku(BooleanUtils.toBoolean(cboIsManfSku.getSelectedIndex()));
            itemSku.setMaxDiscount(maxDiscount);
            itemSku.setItemsPerSku(itemsPerSku);
            itemSku.setCost(cost);
            itemSku.setRetail(specialTax, retail);
            itemSku.setAutoAdjustRetail(rdbtnRetailUseSolvitorBaeAutomatedPricingModel.isSelected());
            itemSku.setNotes(txtNotes.getText().trim());

            // 0 = set cost manually, 1 = use cost per item of a referenced sku
            if (rdbtnCostManuallySetIt.isSelected()) {
                itemSku.setHowToObtainCost(0);
                itemSku.setReferenceSkuForCost(this.db, null);
            } else if (rdbtnCostLinkToAnotherSkuAndUseItsCostPerItem.isSelected()) {
                itemSku.setHowToObtainCost(1);
                ItemSku refSku = getReferenceSku();
                if (refSku == null) {
                    throw new ExceptionSaveProblem(
                            "This Item Sku is set to get it's cost from another Item Sku."
                                    + "<br><br>However, you have not selected one."
                                    + "<br><br>Click the CHANGE button to select an Item Sku.");
                } else {
                    itemSku.setReferenceSkuForCost(this.db, refSku);
                }
            }
            // The sku row is written first and then the barcodes, so a new sku has its record
            // stored before setBarcodesToItemSku runs.
            itemSku.updateOrInsert(db);

            itemSku.setBarcodesToItemSku(user, barcodes, false);

            if (close) {
                // Calls the superclass close directly, bypassing this class's close(), so itemSku
                // stays set and the barcodes field stays null after a Save.
                super.close();
            }
        } catch (ExceptionSaveProblem ex) {
            Utils.showMessageError(ex);
        }
    }

    /**
     * Copies the sku into the widgets, then sets the cost and retail modes and runs pricing. Radio
     * buttons are selected with setSelected, which fires no action listeners, so the matching
     * handler methods are called explicitly afterwards.
     */
    private void load() {
        chckbxActive.setSelected(itemSku.isActive());

        // A sku without an id is shown as UNSAVED.
        if (itemSku != null && itemSku.getItemSkuId() != null) {
            lblId.setText(String.valueOf(itemSku.getItemSkuId()));
        } else {
            lblId.setText("UNSAVED");
        }
        lblMasterSku.setText(BooleanUtils.toStringYesNo(itemSku.isMasterSku()).toUpperCase());
        cboPackagingType.setSelectedHBObjectId(itemSku.getPackagingType());
        txtManfSku.setText(itemSku.getManfSku());
        for (ItemSkuBarcode barcode : itemSku.getBarcodes().values()) {
            tableBarcodes.addRow(barcode);
        }
        String itemsPerSku = String.valueOf(itemSku.getItemsPerSku());
        txtItemsPerSku.setText(itemsPerSku);
        lblItemsPerSku.setText(itemsPerSku);
        // When the count is locked, the read-only label and help button replace the text field,
        // and the field is also styled as read-only.
        boolean itemsPerSkuEditable = SmokeUtils.areItemsPerSkuEditable(db, itemSku.getItemSkuId());
        txtItemsPerSku.setVisible(itemsPerSkuEditable);
        btnItemsPerSkuNotEditable.setVisible(!itemsPerSkuEditable);
        lblItemsPerSku.setVisible(!itemsPerSkuEditable);
        if (!itemsPerSkuEditable) {
            txtItemsPerSku.setEditable(false);
            txtItemsPerSku.setBackground(Color.DARK_GRAY);
            txtItemsPerSku.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
        }
        lblItemRetail.setVisible(itemSku.getItemsPerSku() > 1);
        txtItemRetail.setVisible(itemSku.getItemsPerSku() > 1);
        // The default option's label shows the max discount of the sku's product type.
        rdMaxDiscountUseProductTypeDefault
                .setText("Use Product Type default [" + ProductType.getProductTypeFromId(itemSku.getProductType(this.db)).getMaxDiscount() + "]");
        if (itemSku.getMaxDiscount() == null) {
            rdMaxDiscountUseProductTypeDefault.setSelected(true);
        } else {
            rdMaxDiscountUseSpecificToItemSku.setSelected(true);
            txtMaxDiscountSpecificToItemSku.setText(String.valueOf(itemSku.getMaxDiscount()));
        }
        // Called by hand because setSelected above does not trigger the radio listeners.
        maxDiscountRadioButtonClicked();
        txtNotes.setText(itemSku.getNotes());
        cboIsManfSku.setSelectedIndex(BooleanUtils.toInteger(itemSku.isManfSku()));
        // Stored retail is shown first; in automated mode updatePrices later replaces it with the
        // model's retail.
        txtSKURetail.setText(String.valueOf(itemSku.getRetail()));
        // Cost mode 0 is manual and 1 is linked; any other stored value leaves both cost radios
        // unselected and runs neither setup.
        if (itemSku.getHowToObtainCost() == 0) {
            rdbtnCostManuallySetIt.setSelected(true);
            rdbtnCostLinkToAnotherSkuAndUseItsCostPerItem.setSelected(false);
            costAllowManuallySetting();
            txtSKUCost.setText(String.valueOf(itemSku.getCost()));
        } else if (itemSku.getHowToObtainCost() == 1) {
            rdbtnCostManuallySetIt.setSelected(false);
            rdbtnCostLinkToAnotherSkuAndUseItsCostPerItem.setSelected(true);
            updateReferenceSkuLabel(itemSku.getReferenceSku(this.db));
            ItemSku referenceSku = itemSku.getReferenceSku(this.db);
            // The 9999.99 text is shown when the stored reference sku is missing; otherwise it is
            // replaced by the reference's cost per item and that cost times this sku's item count.
            this.txtCostItem.setText("9999.99");
            this.txtSKUCost.setText("9999.99");
            if (referenceSku != null) {
                double skuCost = Utils.round(referenceSku.getCostPerItem() * itemSku.getItemsPerSku());
                this.txtCostItem.setText(String.valueOf(referenceSku.getCostPerItem()));
                this.txtSKUCost.setText(String.valueOf(skuCost));
            }
            costLinkAnotherItemSKUItemCost();
        }
        if (itemSku.isAutoAdjustRetail()) {
            rdbtnRetailUseSolvitorBaeAutomatedPricingModel.setSelected(true);
        } else {
            rdbtnRetailManuallySetIt.setSelected(true);
        }
        // Run explicitly after the retail radio is set; in automated mode it already reprices
        // once, and load reprices again just after.
        adjustHowToCalculateRetail();
        updatePrices();
        loadInventoryLocations();
    }

    /**
     * Rebuilds both location tables from the database, backstock with type 1 and display with type
     * 0; for a sku without an id the tables stay empty.
     */
    private void loadInventoryLocations() {
        this.tableInventoryLocationBackstock.clear();
        this.tableInventoryLocationDisplay.clear();
        if (this.itemSku.getId() != null) {
            ArrayList<InventoryLocationForItemSku> backstock = SmokeUtils.getDB()
                    .inventoryLocationsForItemSku(this.itemSku.getId(), 1);
            for (InventoryLocationForItemSku ilis : backstock) {
                this.tableInventoryLocationBackstock.addRow(ilis);
            }
            ArrayList<InventoryLocationForItemSku> display = SmokeUtils.getDB()
                    .inventoryLocationsForItemSku(this.itemSku.getId(), 0);
            for (InventoryLocationForItemSku ilis : display) {
                this.tableInventoryLocationDisplay.addRow(ilis);
            }
        }
    }

    /**
     * The specific max discount field is enabled and visible only in the item-specific mode; its
     * text is kept when hidden but save ignores it.
     */
    private void maxDiscountRadioButtonClicked() {
        txtMaxDiscountSpecificToItemSku.setEnabled(rdMaxDiscountUseSpecificToItemSku.isSelected());
        txtMaxDiscountSpecificToItemSku.setVisible(rdMaxDiscountUseSpecificToItemSku.isSelected());
    }

    protected void addCheckDigit() {
    }

    /**
     * Validates SKU cost and writes the parsed value back into the field, then opens the price
     * calculator with the current itemSku; if the calculator returns a sku it replaces itemSku and
     * prices are recomputed. An invalid cost turns the field red and shows the message instead.
     */
    private void calculateMarkups() {
        try {
            Double cost = null;
            try {
                cost = Double.parseDouble(this.txtSKUCost.getText());
                cost = Utils.round(cost);
                if (cost <= 0) {
                    this.txtSKUCost.setBackground(Constants.RED);
                    throw new ExceptionSaveProblem("Cost must be a valid number greater than zero.");
                }
            } catch (NumberFormatException ex) {
                this.txtSKUCost.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Cost must be a valid number greater than zero.");
            }
            this.txtSKUCost.setText((String.valueOf(cost)));

            DialogItemSkuPriceCalculator d = new DialogItemSkuPriceCalculator(user, itemSku);

            d.setLocationRelativeTo(this);
            d.setVisible(true);

            if (null != d.getItemSku()) {
                this.itemSku = d.getItemSku();
                updatePrices();
            }
        } catch (ExceptionSaveProblem ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * Same cost validation as calculateMarkups, then opens the markup editor with the item's name
     * and the sku; a returned sku replaces itemSku and prices are recomputed.
     */
    protected void viewAdjustMarkup() {
        try {
            Double cost = null;
            try {
                cost = Double.parseDouble(this.txtSKUCost.getText());
                cost = Utils.round(cost);
                if (cost <= 0) {
                    this.txtSKUCost.setBackground(Constants.RED);
                    throw new ExceptionSaveProblem("Cost must be a valid number greater than zero.");
                }
            } catch (NumberFormatException ex) {
                this.txtSKUCost.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Cost must be a valid number greater than zero.");
            }
            this.txtSKUCost.setText((String.valueOf(cost)));
            DialogItemSkuMarkups d = new DialogItemSkuMarkups(user, this.item.getName(), this.itemSku);
            d.setLocationRelativeTo(this);
            d.setVisible(true);

            if (null != d.getItemSku()) {
                this.itemSku = d.getItemSku();
                updatePrices();
            }
        } catch (ExceptionSaveProblem ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * Recomputes the pricing model from the fields and fills the breakdown, MSRP, special tax and
     * per-item values; every validation error is swallowed, so the red field background is the
     * only feedback. It runs on each cost key release, so the message about missing product type
     * or cost can appear on each key release.
     */
    protected void updatePrices() {
        try {
            // Backgrounds are reset from the look-and-feel colours by editability first, so a red
            // error colour from an earlier call clears once the input is valid.
            if (this.txtSKURetail.isEditable()) {
                this.txtSKURetail.setBackground(UIManager.getColor("TextField.background"));
            } else {
                this.txtSKURetail.setBackground(UIManager.getColor("TextField.inactiveBackground"));
            }
            if (this.txtSKUCost.isEditable()) {
                this.txtSKUCost.setBackground(UIManager.getColor("TextField.background"));
            } else {
                this.txtSKUCost.setBackground(UIManager.getColor("TextField.inactiveBackground"));
            }

            Double cost = null;
            try {
                cost = Double.parseDouble(this.txtSKUCost.getText());
                cost = Utils.round(cost);
                if (cost <= 0) {
                    this.txtSKUCost.setBackground(Constants.RED);
                    throw new ExceptionSaveProblem("Cost must be a valid number greater than zero.");
                }
            } catch (NumberFormatException ex) {
                this.txtSKUCost.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Cost must be a valid number greater than zero.");
            }

            Double retail = null;
            try {
                retail = Double.parseDouble(this.txtSKURetail.getText());
                retail = Utils.round(retail);
                // Zero retail is allowed here so a cost can be priced before any retail is
                // entered.
                if (retail < 0) {
                    this.txtSKURetail.setBackground(Constants.RED);
                    throw new ExceptionSaveProblem("Retail must be a set to zero or larger.");
                }
            } catch (NumberFormatException ex) {
                this.txtSKURetail.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Retail must be a set to zero or larger.");
            }

            Integer itemsPerSku = getItemsPerSku();

            // In linked mode the typed cost is ignored: cost becomes the reference's cost per item
            // times items per SKU, for example 1.25 times 10 gives 12.5, or 9999.99 when no
            // reference is held.
            if (this.rdbtnCostLinkToAnotherSkuAndUseItsCostPerItem.isSelected()) {
                ItemSku refSku = getReferenceSku();
                if (refSku != null) {
                    double costPerItemFromReferenceSku = refSku.getCostPerItem();
                    int itemsForThisSku = getItemsPerSku();
                    cost = Utils.round(costPerItemFromReferenceSku * itemsForThisSku);
                } else {
                    cost = 9999.99D;
                }
            }
            currentPricing = ((ItemSku.getItemSkuPricing(this.db, this.itemSku, cost, retail)));
            if (currentPricing == null) {
                JOptionPane.showMessageDialog(this, "Must set the product type and cost/sku before attempting to update the price.");
            } else {
                // The retail from the field before the model runs, shown as the original store
                // pricing.
                double retailStickOriginal = retail;
                this.lblOriginalStorePricing.setText("Original Store Pricing = " + Constants.CURRENCY.format(retailStickOriginal));
                this.lblOtpTax.setText(currentPricing.getSpecialTaxLabel());
                this.lblMarkupMSRP.setText("Markup to MSRP (" + this.currentPricing.getMarkupToMSRP().getLevel() + ") ["
                        + Utils.round(currentPricing.getMarkupToMSRP().getPercentage() * 100) + "%] = "
                        + Constants.CURRENCY.format(currentPricing.getMarkupToMSRP().getAmount()));
                this.lblMarkupToRetail.setText("Markup to Retail (" + this.currentPricing.getMarkupToRetail().getLevel() + ") ["
                        + Utils.round(currentPricing.getMarkupToRetail().getPercentage() * 100) + "%] = "
                        + Constants.CURRENCY.format(currentPricing.getMarkupToRetail().getAmount()));
                String roundingMethod = SmokeUtils.getItemPriceRoundingMethod();
                lblItemRounding.setVisible(!"NONE".equals(roundingMethod));
                this.lblItemRounding.setText(currentPricing.getRoundUpAmount());
                this.lblOriginalStorePricing.setVisible(true);
                this.lblOtpTax.setVisible(true);
                this.lblMarkupMSRP.setVisible(true);
                this.lblMarkupToRetail.setVisible(true);
                this.lblItemRounding.setVisible(true);
                this.txtMSRP.setText(String.valueOf(currentPricing.getMsrpSKU()));
                this.txtSpecialTax.setText(String.valueOf(currentPricing.getSpecialTaxTotal()));
                // Per-item retail is the model's SKU retail divided by items per SKU, for example
                // 30 for 12 items gives 2.5.
                this.txtItemRetail.setText(String.valueOf(Utils.round(currentPricing.getRetailSKU() / itemsPerSku)));
                // Manual mode derives per-item cost from the model's SKU cost; linked mode shows
                // the reference's own cost per item and rewrites SKU cost from it.
                if (this.rdbtnCostManuallySetIt.isSelected()) {
                    this.txtCostItem.setText(String.valueOf(Utils.round(currentPricing.getCostSKU() / itemsPerSku)));
                } else {
                    ItemSku refSku = getReferenceSku();
                    if (refSku != null) {
                        this.txtCostItem.setText(String.valueOf(refSku.getCostPerItem()));
                        this.txtSKUCost.setText(String.valueOf(Utils.round(refSku.getCostPerItem() * itemsPerSku)));
                    } else {
                        this.txtCostItem.setText("9999.99");
                        this.txtSKUCost.setText("9999.99");
                    }
                }

                // Only automated mode writes the model's retail into the retail field; manual mode
                // keeps the typed value and shows the model's figure only in the suggested-retail
                // label.
                if (rdbtnRetailUseSolvitorBaeAutomatedPricingModel.isSelected()) {
                    this.txtSKURetail.setText(String.valueOf(currentPricing.getRetailSKU()));
                }
                this.lblHBAPMSuggestedRetail.setText(Constants.CURRENCY.format(currentPricing.getRetailSKU()));
            }
        } catch (ExceptionSaveProblem problem) {
            // nothing
        }
    }

    /**
     * Cancel path: clears itemSku so getItemSku returns null, and stores the current barcode table
     * rows, keyed by barcode number, in the barcodes field before closing.
     */
    @Override
    protected void close() {
        this.itemSku = null;
        this.barcodes = new HashMap<Long, ItemSkuBarcode>();
        for (int row = 0; row < tableBarcodes.getRowCount(); row++) {
            ItemSkuBarcode barcode = (ItemSkuBarcode) tableBarcodes.getObject(row);
            barcodes.put(barcode.getBarcode(), barcode);
        }
        super.close();
    }

    /**
     * Null unless the overridden close() has run.
     */
    public HashMap<Long, ItemSkuBarcode> getBarcodes() {
        return this.barcodes;
    }

    /**
     * Returns the edited sku after a Save and null after close(); it can also be a sku returned by
     * the calculator or markup dialog.
     */
    public ItemSku getItemSku() {
        return this.itemSku;
    }

    /**
     * Enables the remove button of whichever table changed selection, based on the table's
     * metadata index, and disables it again when no row is selected.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
                                               HBObject selectedCellObject) {

        if (table.getMetaDataIndex() == ItemSkuBarcode.MDI_BASIC) {
            this.btnBarcodeRemove.setEnabled(table.getSelectedRowCount() > 0);
        } else if (table.getMetaDataIndex() == InventoryLocationForItemSku.MDI_BASIC_BACKSTOCK) {
            btnInventoryLocationBackstockRemove.setEnabled(table.getSelectedRowCount() > 0);
        } else if (table.getMetaDataIndex() == InventoryLocationForItemSku.MDI_BASIC_DISPLAY) {
            btnInventoryLocationDisplayRemove.setEnabled(table.getSelectedRowCount() > 0);
        }
    }

    /**
     * Double-clicks on the tables trigger no action in this dialog.
     */
    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    /**
     * Drag and drop on the tables triggers no action in this dialog.
     */
    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
    }

    /**
     * Single clicks on the tables trigger no action beyond the selection handling above.
     */
    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }
}
