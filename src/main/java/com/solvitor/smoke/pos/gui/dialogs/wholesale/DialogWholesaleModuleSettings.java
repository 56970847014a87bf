/*
 * Swing dialog for the wholesale settings: how an item is added to a wholesale sale, how invoices
 * look (brand name, full or short item name, license number), where the invoice address comes
 * from, and a federal excise tax amount with the product types it covers. The constructor builds
 * the absolute-positioned layout, then, for a non-null user, wires the radio groups, creates the
 * FET table and fills every control from stored values. load reads SMoKEProperties and
 * SMoKEMetaData; save writes the same keys back and hides the dialog only if every validation
 * passes. Address radio changes return through selectionChanged, and FET table selection returns
 * through doSomethingWhenTableIsSelected.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRadioButtonGroup;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogSetupPurchaseOrdersAndWholesale;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogWholesaleModuleSettings extends SMoKEDialogWithEscape implements CallbackRadioButtonGroup, CallbackHBTable {
    private static final long serialVersionUID = 5643471893494914926L;

    /**
     * Key that bgAddress passes back to selectionChanged, so the callback reacts only to the
     * address group and not to any other group that reports to this dialog.
     */
    private static final int BUTTON_GROUP_ID_ADDRESS = "ADDRESS".hashCode();

    private HBButton btnSave;
    private HBLabel lblName = new HBLabel (true, true, "When adding an item");
    private JComboBox<String> cboWholesaleAddingItem = new JComboBox<String>();
    private HBCheckBox chckbxShowBrandName = new HBCheckBox ("Show Brand Name");
    private HBRadioButton rdbtnUseItemFullName = new HBRadioButton ("Use Item Full Name");
    private HBRadioButton rdbtnUseItemShortName = new HBRadioButton ("Use Item Short Name");
    private JComboBox<String> cboWholesaleQuantityToAdd = new JComboBox<String>();
    private HBLabel lblWholesaleQuantityToAdd = new HBLabel (true, true, "Quantity to Add");
    /**
     * Address fields are enabled and made required only while "Input Different Address" is
     * selected; selectionChanged sets both.
     */
    private HBTextField txtStoreName = new HBTextField ("Name for Wholesale Invoices", false, null, null, false, true);
    private HBTextField txtStreetAddress = new HBTextField ("Street Address", false, null, null, false, true);
    private HBTextField txtCityStateZip = new HBTextField ("City, State & Zip", false, null, null, false, true);
    private HBTextField txtPhone = new HBTextField ("Phone", false, null, null, false, true);
    private HBTextField txtWebAdress = new HBTextField ("Web Address", false, null, null, false, true);
    private HBRadioButton rdbtnUseRetailStore = new HBRadioButton ("Use Retail Store Address");
    private HBRadioButton rdbtnInputDifferentAddress = new HBRadioButton ("Input Different Address");
    private HBButtonGroupForRadioButton bgName = new HBButtonGroupForRadioButton();
    private HBButtonGroupForRadioButton bgAddress = new HBButtonGroupForRadioButton();
    private HBTextField txtFET;
    /**
     * Stays disabled until the FET table reports a selected row, so a remove can't start without a
     * target.
     */
    private HBButton btnProductTypeRemove = new HBButton(Integer.valueOf(3));
    /**
     * Created in setupTables, not here, because its metadata needs the user and this dialog as the
     * table callback.
     */
    private HBTable tableFET;
    private JScrollPane spFET = new JScrollPane();
    private HBCheckBox cbShowLicenseNumber = new HBCheckBox("Show Wholesale License Number");
    private HBTextField txtLicenseNumber = new HBTextField("Wholesale License Number", false, null, null, false, false);


    /**
     * Create the dialog.
     */
    public DialogWholesaleModuleSettings(HBUser user) {
        // With a null user only the layout is built: no button groups, no FET table and no stored
        // values. Otherwise the order matters: setupGUI registers the radio groups and address
        // callback before load selects their buttons, and setupTables must create tableFET before
        // load adds rows to it.
        super(user);
        buildGUI();
        if (user != null) {
            setupGUI();
            setupTables();
            load();
        }
    }

    private void setupTables() {
        // Passing this as the callback is what routes row selection to
        // doSomethingWhenTableIsSelected; MDI_NAME_ONLY selects which metadata ProductType builds
        // for the table.
        tableFET = new HBTable (ProductType.getMetaData (user, this, ProductType.MDI_NAME_ONLY));
        spFET.setViewportView(tableFET);
    }

    private void setupGUI() {
        // Putting both name buttons in one group keeps them exclusive, which save relies on when
        // it treats "full name not selected" as short name.
        bgName.add(rdbtnUseItemFullName);
        bgName.add(rdbtnUseItemShortName);
        bgName.setSelectedButton(rdbtnUseItemFullName);
        
        /* THIS IS THE VALUE SET TO rdbtnUseRetailStore / rdbtnInputDifferentAddress ([0 and 1] */
        rdbtnUseRetailStore.setId(0);
        rdbtnInputDifferentAddress.setId(1);
        bgAddress.add(rdbtnUseRetailStore);
        bgAddress.add(rdbtnInputDifferentAddress);
        // The callback is set before the first selection, so from here on every address choice
        // goes through selectionChanged to enable or require the address fields.
        bgAddress.setCallback(BUTTON_GROUP_ID_ADDRESS, this);
        bgAddress.setSelectedButton(rdbtnUseRetailStore);
        
        btnProductTypeRemove.setEnabled(false);
        
    }

       
    private void buildGUI() {
        setTitle("Wholesale Module Settings");
        setBounds(100, 100, 780, 687);
        HBPanel contentPanel = new HBPanel(new Object());
        contentPanel.setLayout(null);
        setContentPane(contentPanel);
        lblName.setHorizontalAlignment(SwingConstants.RIGHT);
        lblName.setBounds(35, 19, 131, 47);
        contentPanel.add(lblName);
        
        btnSave = new HBButton("Save");
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        btnSave.setBounds(389, 519, 353, 101);
        contentPanel.add(btnSave);
        // Each selection change in the adding-item combo re-runs updateComboBox, so the quantity
        // controls appear and disappear as the user switches.
        cboWholesaleAddingItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateComboBox();
            }
        });
        cboWholesaleAddingItem.setFont(new Font("Tahoma", Font.PLAIN, 18));
        // The selected index, not the text, is saved, so the order of these two entries is part of
        // the stored format; index 1 is the one that shows the quantity combo.
        cboWholesaleAddingItem.setModel(new DefaultComboBoxModel<String>(new String[] {"Use Master Sku (typically box/case level)", "Use Transaction Sku (typically item level)"}));
        cboWholesaleAddingItem.setBounds(176, 19, 566, 47);
        contentPanel.add(cboWholesaleAddingItem);
        cboWholesaleQuantityToAdd.setFont(new Font("Tahoma", Font.PLAIN, 18));
        // Stored by index too: 0 for "just one", 1 for "as many as in the Master Sku".
        cboWholesaleQuantityToAdd.setModel(new DefaultComboBoxModel<String>(new String[] {"Always add just one of this Item Sku", "If single, then add as many items in the Master Sku"}));
        cboWholesaleQuantityToAdd.setBounds(176, 77, 566, 47);
        contentPanel.add(cboWholesaleQuantityToAdd);
        
        lblWholesaleQuantityToAdd.setHorizontalAlignment(SwingConstants.RIGHT);
        lblWholesaleQuantityToAdd.setBounds(35, 77, 131, 47);
        contentPanel.add(lblWholesaleQuantityToAdd);
        
        HBPanel panel = new HBPanel("Invoice Appearance Settings", true, true);
        panel.setBounds(26, 135, 709, 95);
        contentPanel.add(panel);
        panel.setLayout(null);
        chckbxShowBrandName.setBounds(23, 29, 141, 23);
        panel.add(chckbxShowBrandName);
        
        rdbtnUseItemFullName.setSelected(true);
        rdbtnUseItemFullName.setBounds(201, 29, 151, 23);
        panel.add(rdbtnUseItemFullName);
        
        rdbtnUseItemShortName.setBounds(201, 55, 159, 23);
        panel.add(rdbtnUseItemShortName);
        
        cbShowLicenseNumber.setBounds(380, 29, 242, 23);
        panel.add(cbShowLicenseNumber);
        
        txtLicenseNumber.setColumns(10);
        txtLicenseNumber.setBounds(404, 55, 233, 23);
        panel.add(txtLicenseNumber);
        
        HBButton btnNewButton = new HBButton("Wholesale Email Settings");
        btnNewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wholesaleSettings();
            }
        });
        btnNewButton.setBounds(26, 519, 353, 101);
        contentPanel.add(btnNewButton);
        
        HBPanel panel_1 = new HBPanel("Invoice Address Settings", true, true);
        
        panel_1.setLayout(null);
        panel_1.setBounds(26, 241, 383, 267);
        contentPanel.add(panel_1);
        rdbtnUseRetailStore.setBounds(22, 28, 193, 23);
        panel_1.add(rdbtnUseRetailStore);
        rdbtnInputDifferentAddress.setBounds(22, 54, 193, 23);
        panel_1.add(rdbtnInputDifferentAddress);

        //************************************ALL THE INFO in here are disabled at first, which is what is displayed if rdbtnUseRetailStore is on

        HBLabel lblNewLabel = new HBLabel (true, true, "Store Name");
        lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel.setBounds(32, 81, 86, 23);
        panel_1.add(lblNewLabel);
                
        HBLabel lblWebAddress = new HBLabel (true, true, "Web Address");
        lblWebAddress.setHorizontalAlignment(SwingConstants.RIGHT);
        lblWebAddress.setBounds(22, 216, 96, 23);
        panel_1.add(lblWebAddress);
        
        txtStoreName.setBounds(128, 80, 233, 23);
        panel_1.add(txtStoreName);
        txtStoreName.setColumns(10);
        txtStreetAddress.setColumns(10);
        txtStreetAddress.setBounds(128, 114, 233, 23);
        panel_1.add(txtStreetAddress);
        txtCityStateZip.setColumns(10);
        txtCityStateZip.setBounds(128, 148, 233, 23);
        panel_1.add(txtCityStateZip);
        txtPhone.setColumns(10);
        txtPhone.setBounds(128, 182, 233, 23);
        panel_1.add(txtPhone);
        HBLabel lblStreetAddress = new HBLabel (true, true, "Street Address");
        lblStreetAddress.setBounds(9, 115, 109, 23);
        panel_1.add(lblStreetAddress);
        lblStreetAddress.setHorizontalAlignment(SwingConstants.RIGHT);
        txtWebAdress.setColumns(10);
        txtWebAdress.setBounds(128, 216, 233, 23);
        panel_1.add(txtWebAdress);
        HBLabel lblPhone = new HBLabel (true, true, "Phone");
        lblPhone.setBounds(32, 180, 86, 23);
        panel_1.add(lblPhone);
        lblPhone.setHorizontalAlignment(SwingConstants.RIGHT);
        HBLabel lblCityStateZip = new HBLabel (true, true, "City, State Zip");
        lblCityStateZip.setBounds(32, 146, 86, 23);
        panel_1.add(lblCityStateZip);
        lblCityStateZip.setHorizontalAlignment(SwingConstants.RIGHT);
        

        
        HBPanel panel_2 = new HBPanel ("Federal Excise Tax Settings", true, true);
        panel_2.setLayout(null);
        panel_2.setBounds(419, 241, 316, 221);
        contentPanel.add(panel_2);
        
        HBLabel lblNewLabel_1 = new HBLabel (true, true, "Federal Excise<br>Tax Amount");
        lblNewLabel_1.setBounds(22, 23, 99, 34);
        panel_2.add(lblNewLabel_1);
        // Starts at 0.00; load replaces it with the stored amount and save reads it back with
        // validateDouble.
        txtFET = new HBTextField("Federal Excise Tax Amount", 0.00d, null, false, false, true);
        txtFET.setFont(new Font("Tahoma", Font.PLAIN, 18));
        txtFET.setBounds(131, 20, 80, 37);
        panel_2.add(txtFET);
        txtFET.setColumns(10);
        
        HBLabel lblNewLabel_1_1 = new HBLabel ("Product Types for FET");
        lblNewLabel_1_1.setBounds(22, 68, 205, 34);
        panel_2.add(lblNewLabel_1_1);
        
        spFET.setBounds(22, 100, 220, 101);
        panel_2.add(spFET);
        
        HBButton btnProductTypeAdd = new HBButton(Integer.valueOf(1));
        btnProductTypeAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                productTypeAdd();
            }
        });
        btnProductTypeAdd.setBounds(252, 100, 45, 45);
        panel_2.add(btnProductTypeAdd);
        
        btnProductTypeRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                productTypeRemove();
            }
        });
        btnProductTypeRemove.setBounds(252, 156, 45, 45);
        panel_2.add(btnProductTypeRemove);
        
      
        
    }

    /**
     * A null selection only shows an error. Otherwise, after a yes answer, the row leaves the
     * table only; nothing is stored until save writes the table's ids.
     */
    protected void productTypeRemove() {
        HBObject hbo = tableFET.getSelectedObject();
        if (hbo == null) {
            Utils.showMessageError("Must select a Product Type");
        } else {
            ProductType pt = (ProductType)hbo;
            // The name in the prompt comes from the selected row, cast to ProductType, which holds
            // because the table is only filled with ProductType rows here and in load.
            if (Utils.getUserResponseYesTrueOrNoFalse(this, "Delete?", "Are you sure you want to remove '" + pt.getName() + "'?")) {
                tableFET.removeSelectedRow();
            }
        }
        
    }

    protected void productTypeAdd() {
        // Collects the types already listed, keyed by id, and hands them to the selector as
        // productTypesToLeaveOffList; a repeated id keeps only one entry, and insertion order
        // follows the table.
        LinkedHashMap<Integer, ProductType> productTypesToLeaveOffList = new LinkedHashMap<Integer, ProductType>();
        for (HBObject hbo : tableFET.getObjects()) {
            ProductType pt = (ProductType)hbo;
            productTypesToLeaveOffList.put(pt.getId(), pt);
        }
        DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user, true, productTypesToLeaveOffList);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        // Read after setVisible returns. A null list adds nothing, and each returned type becomes
        // one new row at the end of the table.
        List<ProductType> pts = d.getProductTypes();
        if (pts != null) {
            for (ProductType pt : pts) {
                tableFET.addRow(pt);
            }
        }
    }

    /**
     * Opens the shared purchase-order and wholesale setup dialog with "Invoices" as its second
     * argument; nothing from it is read back here.
     */
    protected void wholesaleSettings() {
        DialogSetupPurchaseOrdersAndWholesale d = new DialogSetupPurchaseOrdersAndWholesale(user, "Invoices");
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    protected void updateComboBox() {
        // Only the Transaction Sku choice (index 1) shows the quantity combo and its label. For
        // example, index 0 (Master Sku) hides both, yet save still stores the hidden combo's
        // index.
        boolean visible = cboWholesaleAddingItem.getSelectedIndex() == 1; 
        cboWholesaleQuantityToAdd.setVisible(visible);
        lblWholesaleQuantityToAdd.setVisible(visible);
    }

   
    
    
    
    
    
    
    /**
     * Writes each setting in turn. The license, adding-item, quantity and item-name values are
     * written before the try, so a later validation failure leaves them stored while the dialog
     * stays open with the error shown.
     */
    protected void save () {
       
        SMoKEProperties.setValue("PROPERTY_WHOLESALE_INVOICE_APPEARANCE_SHOW_LICENSE_NUMBER", cbShowLicenseNumber.isSelected());
        SMoKEProperties.setValue("PROPERTY_WHOLESALE_INVOICE_APPEARANCE_WHOLESALE_LICENSE_NUMBER", txtLicenseNumber.getText());

        
        SMoKEProperties.setValue("wholesale_adding_item", cboWholesaleAddingItem.getSelectedIndex());
        SMoKEProperties.setValue("wholesale_quantity_to_add", cboWholesaleQuantityToAdd.getSelectedIndex());
        SMoKEProperties.setValue("wholesale_invoice_appearance_show_brand_name", chckbxShowBrandName.isSelected());
        if (rdbtnUseItemFullName.isSelected()) {
            // 0 means full name and 1 short name; load maps 0 back to full and any other value to
            // short.
            SMoKEProperties.setValue("wholesale_invoice_appearance_how_to_show_item_name", 0);
        } else {
            SMoKEProperties.setValue("wholesale_invoice_appearance_how_to_show_item_name", 1);
        }
        try {
            // Stores 0 for the retail store address or 1 for a different address, from the ids set
            // in setupGUI.
            SMoKEProperties.setValue("wholesale_invoice_address_appearance_source", bgAddress.getSelectedButtonId()); //rdbtnUseRetailStore //rdbtnInputDifferentAddress
        //save input text for address and any other information
            SMoKEProperties.setValue("wholesale_invoice_address_appearance_name", txtStoreName.validateString());
            SMoKEProperties.setValue("wholesale_invoice_address_appearance_address", txtStreetAddress.validateString());
            SMoKEProperties.setValue("wholesale_invoice_address_appearance_city_state_zip", txtCityStateZip.validateString());
            SMoKEProperties.setValue("wholesale_invoice_address_appearance_phone", txtPhone.validateString());
            SMoKEProperties.setValue("wholesale_invoice_address_appearance_web_address", txtWebAdress.validateString());
            
            // The amount and the product type ids go through two separate setFET overloads; the
            // ids come from the table rows as they are now, removals included.
            Double fet = txtFET.validateDouble();
            SMoKEMetaData.setFET(fet);
            SMoKEMetaData.setFET(tableFET.getIdsFromObjects());
            // Reached only when every value validated, so the dialog closes only on a complete
            // save.
            setVisible(false);
            
        } catch (ExceptionSaveProblem ex) {
            Utils.showMessageError (ex);
        }
    }
    
    private void load() {
        // Each setting here has a fallback: false, an empty string or 0 when its key is missing,
        // so these lines never throw for absent keys.
        boolean showWholesaleLicenseNumber = SMoKEProperties.getBooleanValueFalseIfMissing("PROPERTY_WHOLESALE_INVOICE_APPEARANCE_SHOW_LICENSE_NUMBER");
        cbShowLicenseNumber.setSelected(showWholesaleLicenseNumber);
        String wholesaleLicenseNumber = SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("PROPERTY_WHOLESALE_INVOICE_APPEARANCE_WHOLESALE_LICENSE_NUMBER");
        txtLicenseNumber.setText(wholesaleLicenseNumber);
        Integer addingItem = SMoKEProperties.getIntegerValueSpecifyValueIfMissing("wholesale_adding_item", 0);
        // The stored index goes straight to setSelectedIndex, so it has to match an entry in the
        // two-item model built in buildGUI.
        cboWholesaleAddingItem.setSelectedIndex(addingItem);
        Integer quantityToAdd = SMoKEProperties.getIntegerValueSpecifyValueIfMissing("wholesale_quantity_to_add", 0);
        cboWholesaleQuantityToAdd.setSelectedIndex(quantityToAdd);
        boolean showBrandName = SMoKEProperties.getBooleanValueFalseIfMissing("wholesale_invoice_appearance_show_brand_name");
        chckbxShowBrandName.setSelected(showBrandName);
        Integer howToShowItemName = SMoKEProperties.getIntegerValueSpecifyValueIfMissing("wholesale_invoice_appearance_how_to_show_item_name", 0);
        if (howToShowItemName.equals(0)) {
            rdbtnUseItemFullName.setSelected(true);
        } else {
            rdbtnUseItemShortName.setSelected(true);
        }
        try {
            // These getters have no fallback and raise ExceptionPropertyMissing. The first missing
            // key ends the block, so later address fields keep their blank text; if the source key
            // itself is missing, the retail-store choice from setupGUI stays selected.
            bgAddress.setSelectedButtonId(SMoKEProperties.getIntegerValue("wholesale_invoice_address_appearance_source"));
            txtStoreName.setText(SMoKEProperties.getStringValue("wholesale_invoice_address_appearance_name"));
            txtStreetAddress.setText(SMoKEProperties.getStringValue("wholesale_invoice_address_appearance_address"));
            txtCityStateZip.setText(SMoKEProperties.getStringValue("wholesale_invoice_address_appearance_city_state_zip"));
            txtPhone.setText(SMoKEProperties.getStringValue("wholesale_invoice_address_appearance_phone"));
            txtWebAdress.setText(SMoKEProperties.getStringValue("wholesale_invoice_address_appearance_web_address"));

        } catch (ExceptionPropertyMissing missing) {
            
        }
        
        // FET values are read outside the try, so a missing address setting does not stop the
        // amount and product types from loading.
        Double fet = SMoKEMetaData.getFET();
        txtFET.setObject(fet);
        Collection<Integer> fetPTs = SMoKEMetaData.getFETProductTypes();
        for (Integer ptId : fetPTs) {
            // Each stored id is turned back into a ProductType and added as a row, in the order
            // the collection returns them.
            ProductType pt = ProductType.getProductTypeFromId(ptId);
            tableFET.addRow(pt);
        }
        // Called last so the quantity controls' visibility matches the loaded adding-item index,
        // whether or not setSelectedIndex already fired the combo's listener.
        updateComboBox();
    }

    public void selectionChanged(int buttonGroupId, Integer selectedButtonId) {
        // A null id or another group's key is ignored. For the address group, the result depends
        // only on whether the selected id equals the different-address button's id (1).
        if (selectedButtonId != null && buttonGroupId == BUTTON_GROUP_ID_ADDRESS) {
            // For example, id 0 (retail store) gives false: all five fields are disabled and none
            // required; id 1 enables all five.
            boolean requireAddressInput = selectedButtonId.equals(rdbtnInputDifferentAddress.getId());
            txtStoreName.setEnabled(requireAddressInput);
            txtStreetAddress.setEnabled(requireAddressInput);
            txtCityStateZip.setEnabled(requireAddressInput);
            txtPhone.setEnabled(requireAddressInput);
            txtWebAdress.setEnabled(requireAddressInput);
            txtStoreName.setRequireValue(requireAddressInput);
            txtStreetAddress.setRequireValue(requireAddressInput);
            txtCityStateZip.setRequireValue(requireAddressInput);
            // Phone and web address are never required, whichever address choice is active; only
            // name, street and city follow the choice.
            txtPhone.setRequireValue(false);
            txtWebAdress.setRequireValue(false);
        }
    }

    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
        // Enables removal exactly while a row is selected; when the selection clears, the button
        // goes back to disabled.
        btnProductTypeRemove.setEnabled(selectedObject != null);
    }

    /**
     * Single clicks need no action; selection handling is enough here.
     */
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    /**
     * Double clicks do nothing in this table.
     */
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    /**
     * Drag and drop needs no follow-up, since the FET list is read from the table only at save
     * time.
     */
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
    }
    
}
