package com.solvitor.smoke.pos.gui.dialogs.item;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBand;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.item.CigarBody;
import com.solvitor.smoke.pos.data.item.CigarColor;
import com.solvitor.smoke.pos.data.item.CigarShape;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemAverageCost;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.PanelTag;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.apache.commons.lang3.BooleanUtils;

public class DialogItemDetails extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField {

    private DatabaseAccessLocal db = SmokeUtils.getDB();
    private HBItem item = null;
    private HBPanel panelProductTypeDetails = new HBPanel("Item Meta Data", true, true);

    private HBCheckBox cbActive;
    private JComboBox<CigarColor> cboColor;
    private JComboBox<CigarStrength> cboStrength;
    private JComboBox<CigarBody> cboBody;
    private JComboBox<CigarShape> cboShape;
    private HBTextField txtName;
    private PanelTag panelTag2;

    private HBTable tableCountry;
    private HBTable tableWrapper;

    private HBTable tableFiller;
    private HBTable tableBinder;
    private HBTable tableCompanies;
    private HBTextField txtLength = new HBTextField("Length", 0.0d, 1000.0d, false, false, true);
    private HBTextField txtRingGauge = new HBTextField("Ring Gauge", 0, 200, false, false, true);
    private JTextPane txtNotes = new JTextPane();

    protected void loadItemDetails() {
        LOGGER.info("Loading Item - " + item.getName() + " [" + item.getId() + "]");

        tableItemSkus.clear();
        itemSkuLoad(item);

        this.setTitle(item.getTitle());
        txtName.setText(item.getName());
        Brand b = SMoKEMetaData.getBrands().get(item.getBrandId());
        setBrand(b);
        txtLength.setObject(item.getLength());
        txtRingGauge.setObject(item.getRingGauge());
        lblQOH.setText(String.valueOf(item.getQOH()));

        Integer onBackOrdersObject = db.backordersGetForItemId(item.getId());
        // The backorder and on-order labels are only updated when the database returns a count; a
        // null keeps whatever text the label already shows.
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

        CigarColor cColor = null;
        // Each cigar attribute falls back to combo index 0 when the item has no value or the id is
        // not in the metadata map. The same rule applies to strength, body and shape below.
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

        // An empty or missing receipt name is rebuilt from the current name before the field is
        // filled, so the receipt field is never shown blank when a name exists.
        if (item.getNameShort() == null || item.getNameShort().length() == 0) {
            updateReceiptNameWithCurrentName();
        }
        txtReceiptName.setText(item.getNameShort());

        // do the countries, grabbing name for display
        HashMap<Integer, Country> countries = SMoKEMetaData.getCountriesInteger();
        tableCountry.clear();
        // Country ids can repeat in the item's list, so a set filters duplicates before rows are
        // added; each table keeps the first occurrence in list order. The same pattern follows for
        // wrapper, binder and filler.
        HashSet<Integer> countriesUnique = new HashSet<Integer>();
        for (int countryInt : item.getCountry()) {
            if (!countriesUnique.contains(countryInt)) {
                // countries.get returns null for an id missing from the metadata map, and that
                // null is passed to addRow as is.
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

        // b is used without a null check, so the item's brand id must be present in the brand
        // metadata or this throws.
        loadCompanyBrandLinks(b.getId());

        txtNotes.setText(item.getNotes());
        txtTransactionNotes.setText(item.getTransactionNote());

        // A system product type is added to the combo only for this item, since it would not
        // otherwise be offered; if the id is still not found, an error is shown and the last
        // entry, labelled 'Unknown', is selected.
        ProductType pt = item.getProductType();
        if (pt.isSystemProductType()) {
            cboProductTypeO.addItem(pt);
        }
        boolean productTypeFound = cboProductTypeO.hasHBObjectId(pt.getId());
        cboProductTypeO.setSelectedHBObjectId(pt.getId());
        if (!productTypeFound) {
            Utils.showMessageError("Product Type '" + pt.getName() + "' is set for this item and is not available.<br><br>It is most likely inactive.<br><br>Setting Product Type to 'Unknown'.");
            cboProductTypeO.setSelectedIndex(cboProductTypeO.getItemCount() - 1);
        }
        boolean showCigarMetaData = ProductType.isCigar(pt);
        panelProductTypeDetails.setVisible(showCigarMetaData);

        updateProductTypeLabels(pt);

        panelTag2.setObject(item);

        // load age handling
        Integer ageForItem = item.getAgeRequirement();
        // A non-null item age selects the item-specific option and enables the field; null selects
        // the product type default and clears and locks the field.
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
            // BooleanUtils.toInteger turns false into 0 and true into 1, so this selects combo
            // index 0 or 1; it must stay in step with the reverse mapping used when saving.
            cboEligibleForRewards.setSelectedIndex((BooleanUtils.toInteger(eligibleForRewards)));
        } else {
            rdEligibleForRewardsUseProductTypeDefault.setSelected(true);
        }
        // The rewards combo is shown and enabled only when the item-specific option is selected.
        cboEligibleForRewards.setEnabled(rdEligibleForRewardsSpecificToThisItem.isSelected());
        cboEligibleForRewards.setVisible(rdEligibleForRewardsSpecificToThisItem.isSelected());

        searchTermsModel.removeAllElements();
        for (String s : item.getSearchTerms()) {
            searchTermsModel.addElement(s);
        }

        doInventorySelected();

        updateReceiptNameLength();

        ReceiptBand rb = db.receiptBandGetForItemId(item.getId());
        // Printing a receipt band is only possible when a band record exists for this item.
        btnPrintReceiptBand.setEnabled(rb != null);
    }

    private void loadCompanyBrandLinks(Integer brandId) {
        tableCompanies.clear();
        // A null brand id leaves the company table empty.
        if (brandId != null) {
            ArrayList<Company> companies = db.getCompaniesForBrand(brandId);
            tableCompanies.clear();
            for (Company c : companies) {
                tableCompanies.addRow(c);
            }
        }
    }

    private HBLabel lblAverageCost = new HBLabel("$0,000.00");
    private HBComboBox<ProductType> cboProductTypeO;
    private HBCheckBox cbReprintLabels;

    private DefaultListModel<String> searchTermsModel = new DefaultListModel<String>();
    private HBLabel lblQOH = new HBLabel("00000");
    private HBLabel lblInventoryOnOrder = new HBLabel(true, "Ordered = 0");
    private HBLabel lblInventoryOnBackorder = new HBLabel(true, "Backordered = 0");
    private JTextField txtReceiptName;
    private JTextField txtBrand;
    private JComboBox<BrandLine> cboBrandLine = new JComboBox<BrandLine>();
    private HBTable tableItemSkus;

    private HBButton btnPrintReceiptBand = new HBButton("Print Receipt Band");
    private HBCheckBox cbDoInventory = new HBCheckBox("Do Inventory on Item", true);
    private HBCheckBox chckbxInventoryIsComplete = new HBCheckBox("Inventory is Complete", true);
    private HBCheckBox cbIsSellable = new HBCheckBox("Is Sellable", true);
    private HBCheckBox cbIsRecommendable = new HBCheckBox("Is Recommendable", true);
    private HBCheckBox cbDoAnalytics = new HBCheckBox("Do Analytics", true);

    private HBRadioButton rdMinAgeUseProductType = new HBRadioButton("Use Product Type default [XX]");
    private HBRadioButton rdMinAgeSetItemSpecific = new HBRadioButton("Set minimum age specific to this item");
    private JTextField txtMinAgeItemSpecific;
    private HBRadioButton rdEligibleForRewardsUseProductTypeDefault = new HBRadioButton("Use Product Type default [XX]");
    private HBRadioButton rdEligibleForRewardsSpecificToThisItem = new HBRadioButton("Set specific to this item");
    private JComboBox<String> cboEligibleForRewards = new JComboBox<String>();
    private HBCheckBox cbOnReceivingPOPrintIndividualItemLabels = new HBCheckBox("Print Transaction Item Sku Barcode Labels", true);
    private HBCheckBox cbOnReceivingPOPrintItemSkuLabels = new HBCheckBox("Print Master Item Sku Label", true);

    /**
     * The wait cursor is reset on the normal path only; if the cost lookup throws, the wait cursor
     * stays set.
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

    private JTextPane txtTransactionNotes = new JTextPane();

    private boolean updateItem() throws ExceptionSaveProblem {
        txtName.setBackground(Color.WHITE);
        txtBrand.setBackground(Color.WHITE);

        // When validateString returns null the name is left unchanged on the item rather than
        // cleared.
        String name = txtName.validateString();
        if (name != null) {
            // Semicolons and commas are rejected in the name, and the field turns red so the user
            // can see which input failed.
            if (name.contains(";") || name.contains(",")) {
                txtName.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Names cannot have a semicolon or comma.");
            }
            item.setName(name);
        }

        checkReceiptNameLength();
        item.setNotes(txtNotes.getText());

        // The age requirement is cleared first, so if "use product type default" is selected the
        // item ends up with null and inherits the product type's value.
        item.setAgeRequirement(null);
        if (rdMinAgeSetItemSpecific.isSelected()) {
            txtMinAgeItemSpecific.setForeground(Color.BLACK);
            txtMinAgeItemSpecific.setBackground(Color.WHITE);
            String value = txtMinAgeItemSpecific.getText();
            try {
                // parseInt never returns null and autoboxing keeps that, so only the negative
                // check can fail here; zero is accepted and means no age requirement.
                Integer i = Integer.parseInt(value);
                if (i == null || i < 0) {
                    txtMinAgeItemSpecific.setForeground(Color.WHITE);
                    txtMinAgeItemSpecific.setBackground(Constants.RED);
                    throw new ExceptionSaveProblem("<html>If you are setting a minimum age requirement for this item, you<br>must provide a valid integer value. Decimals are not allowed.<br><br>You can set it to zero if you don't want an age requirement.</html>");
                }
                item.setAgeRequirement(i);
            } catch (NumberFormatException ex) {
                txtMinAgeItemSpecific.setForeground(Color.WHITE);
                txtMinAgeItemSpecific.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("<html>If you are setting a minimum age requirement for this item, you<br>must provide a valid integer value. Decimals are not allowed.<br><br>You can set it to zero if you don't want an age requirement.</html>");
            }
        }

        Integer brandId = getBrandId();
        item.setBrandId(brandId);

        // Index 0 of the brand line combo is treated as "no line", so any selection at or below it
        // stores a null brand line id.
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
        ProductType pt = ProductType.validate(cboProductTypeO);
        item.setProductType(db, pt.getId());
        boolean showCigarMetaData = ProductType.isCigar(pt);
        // Cigar-only fields are saved only for cigar product types; for any other type they are
        // reset to null or empty lists, so switching an item away from cigar discards its length,
        // gauge, color, strength, body, shape and origin lists.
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
            // The combo index maps to the boolean with BooleanUtils.toBoolean(int), where 0 is
            // false and any other index is true, so the order of entries in cboEligibleForRewards
            // must match that mapping.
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
        // The limit is checked against the joined search-term string after the terms are set on
        // the item, so separators count too; the check uses more than 499, so a string of exactly
        // 500 characters is rejected and the longest one saved is 499.
        if (item.getSearchTermsString().length() > 499) {
            throw new ExceptionSaveProblem("An item can have a maximum of 500 characters of search terms. This item has " + item.getSearchTermsString().length() + ".");
        }

        item.setTags(panelTag2.getTags());

        // These two calls set each value back to what the item already returns, leaving it
        // unchanged.
        item.setGuiDisplayText(item.getGuiDisplayText());
        item.setImage(item.getImage());

        // A blank or whitespace-only transaction note is stored as null, not as an empty string.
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
        // An inactive item cannot keep active skus, so the user must either reactivate the item or
        // deactivate all of its active skus before the save goes on.
        if (!item.isActive() && activeItemSkus) {
            String[] buttons = {"Activate the Item", "Deactivate the Item Skus"};
            String message = "<html>The Item is not set to active; however the Item Skus are set to active.<br><br>You cannot have active Item Skus if the Item is inactive.<br><br>How would you like to proceed?";
            int rc = -1;
            // showOptionDialog returns -1 (CLOSED_OPTION) when the window is closed without a
            // choice, so the loop keeps asking until one of the two buttons is picked; there is no
            // way to cancel the save from here.
            while (rc == -1) {
                rc = JOptionPane.showOptionDialog(SmokeUtils.getActiveWindow(), message, "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
            }

            if (rc == 0) {
                item.setActive(true);
                cbActive.setSelected(true);
            } else if (rc == 1) {
                // Each active sku is deactivated and written to the database immediately, before
                // the item itself is saved, then put back into the item's sku map so the in-memory
                // item matches what was stored.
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
     * Every row must hold a Country; ids are returned in table order, duplicates included.
     */
    private LinkedList<Integer> getCountries(HBTable table) {
        LinkedList<Integer> countries = new LinkedList<Integer>();
        for (int i = 0; i < table.getRowCount(); i++) {
            Country country = (Country) table.getObject(i);
            countries.add(country.getId());
        }
        return countries;
    }
}
