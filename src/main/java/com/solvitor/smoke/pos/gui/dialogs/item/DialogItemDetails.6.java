package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterBox;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterMediumWithMetaData;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterStick;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBand;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcode;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogReceiptBandEditor;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class DialogItemDetails extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField {

    private String itemSkuCurrentView = "Basic";

    private DatabaseAccessLocal db = SmokeUtils.getDB();
    private HBItem item = null;

    private HBTextField txtLength = new HBTextField("Length", 0.0, 1000.0, false, false, true);
    private HBTextField txtRingGauge = new HBTextField("Ring Gauge", 0, 200, false, false, true);

    private JComboBox<CigarStrength> cboStrength;
    private HBTextField txtName;
    private HBTable tableCountry;
    private DefaultListModel<String> searchTermsModel = new DefaultListModel<String>();
    private JList<String> listSearchTerms = new JList<String>(searchTermsModel);
    private JTextField txtReceiptName;
    private HBLabel lblReceiptName = new HBLabel("");
    private JComboBox<BrandLine> cboBrandLine = new JComboBox<BrandLine>();
    private BrandLine negativeOneBraneLine = new BrandLine(null, "Not Currently Set.", null, null, null);
    private HBTable tableItemSkus;
    private HBButton btnPrintReceiptBand = new HBButton("Print Receipt Band");

    private HBPanel pItemSkuBasicTransactionItemSku = new HBPanel("Transaction Item Sku", true);

    private HBTextField txtBasicMasterSkuRetail;
    private HBTable tableBasicMasterSkuBarcodes;
    private HBTextField txtBasicTransactionSkuRetail;
    private HBTable tableBasicTransactionSkuBarcodes;

    /**
     * Prints medium labels carrying brand, name, size, strength, country and price. Nothing prints
     * while checkSaveNeeded() reports pending changes.
     */
    protected void printLabelsMediumWithMetaData() {
        if (!checkSaveNeeded()) {
            try {
                ItemSku is = null;
                HBObject hbo = tableItemSkus.getSelectedObject();
                // A sku selected in the table takes priority; with no selection,
                // itemSkuGetSingle() supplies the default sku, which may be null.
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
                            // Integer division by the sku size, so a partial sku rounds down: 25
                            // on hand at 10 per sku suggests 2 labels. The result is only the
                            // dialog's default; the user can change it.
                            Integer quantity = qoh / is.getItemsPerSku();
                            String question = "How many labels? It is estimated you have " + quantity + ".";
                            DialogIntegerInput d = new DialogIntegerInput(user, question, null, 1, null, quantity);
                            d.setLocationRelativeTo(this);
                            d.setVisible(true);
                            quantity = d.getInputtedInteger();
                            if (quantity != null) {
                                Integer brandId = getBrandId();
                                String brandName = SMoKEMetaData.getBrands().get(brandId).getName();
                                String strength = null;
                                CigarStrength cs = (CigarStrength) cboStrength.getSelectedItem();
                                // Strength id 1 is left off the label; only other strengths are
                                // printed.
                                if (cs.getId() != 1) {
                                    strength = cs.getValue();
                                }
                                String country = null;
                                // Only the first country row goes on the label; any further
                                // countries in the table are ignored.
                                if (tableCountry.getRowCount() > 0) {
                                    Country c = (Country) tableCountry.getObject(0);
                                    if (c != null) {
                                        country = c.getName();
                                    }
                                }
                                // Length and ring gauge come from the text fields as currently
                                // typed, not from the saved item.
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
     * Same sku and label-count flow as the metadata label, but it runs updateItem() first and
     * prints only through ItemForPrintingBarcode. Any exception is shown as its message.
     */
    protected void printLabelsMedium() {
        if (!checkSaveNeeded()) {
            try {
                // The item is updated before printing, and a false result stops the print with no
                // message here.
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
                                // Same rounding down as the medium metadata label; this is only
                                // the suggested label count.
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
     * Opens the band editor on the stored band for this item, or on a new band named after the
     * item when none is stored yet.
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
        // A null result from the editor leaves the print button as it was; it is never disabled
        // here.
        if (rbNew != null) {
            btnPrintReceiptBand.setEnabled(true);
        }
    }

    /**
     * The suggested count is the master sku's items per sku; with no master sku the dialog has no
     * default and the question leaves out the count.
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
            // The band is read again from the database rather than taken from the editor, so only
            // a band stored for this item can be printed.
            ReceiptBand rb = db.receiptBandGetForItemId(item.getId());
            rb.print(this, quantity);
        }
    }

    /**
     * In the "Basic" view the barcode comes from the master or transaction barcode tables. In any
     * other view it is the printable barcode of the selected or single sku.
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
                        // When both tables have a selection, the user chooses between them. Any
                        // answer other than the first button, including closing the dialog, picks
                        // the transaction barcode.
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

                            for (HBObject hbo : tableBasicMasterSkuBarcodes.getObjects()) {
                                ItemSkuBarcode isb = (ItemSkuBarcode) hbo;
                                if (isb.isPrintable()) {
                                    // Keys are label strings, so two barcodes with the same
                                    // packaging and barcode text collapse into one choice. The
                                    // LinkedHashMap keeps master barcodes ahead of transaction
                                    // barcodes.
                                    buttons.put(
                                        item.getMasterSku().getPackagingTypeWithQuantity()
                                        + " -> "
                                        + isb.getBarcode().toString(),
                                        isb
                                    );
                                }
                            }

                            // Transaction barcodes are offered only when a single default sku
                            // exists.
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

                            // The chooser appears only with two or more candidates. One candidate
                            // is used directly, and none aborts through the save-problem handler.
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

                    // A null barcode here covers both no selection in the non-Basic view and a sku
                    // with no printable barcode. In the first case two messages appear in a row.
                    if (barcode != null) {
                        try {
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
     * Prints price-only stick labels. In the "Basic" view a visible transaction-sku panel means
     * there are two prices to choose from.
     */
    protected void printLabelsSmallWithPricing() {
        if (!checkSaveNeeded()) {
            try {
                if (updateItem()) {
                    ItemSku is = null;
                    if (this.itemSkuCurrentView.equals("Basic")) {
                        boolean hasTwoSkus = pItemSkuBasicTransactionItemSku.isVisible();
                        if (hasTwoSkus) {
                            // Both retail fields must parse before the chooser opens. The button
                            // text is the parsed number, not the raw text.
                            String[] buttons = {
                                txtBasicMasterSkuRetail.validateDouble().toString(),
                                txtBasicTransactionSkuRetail.validateDouble().toString(),
                                "Cancel"
                            };
                            int fb = Utils.getUserResponseCustom(this, "Which Pricing Label?",
                                    "Which do you want to print?", buttons, 0);
                            // Index 2 ("Cancel") or closing the dialog leaves the sku null, and
                            // then nothing prints.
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
                        // In the table view a missing sku is reported through the save-problem
                        // handler instead of a dialog.
                        if (is == null) {
                            throw new ExceptionSaveProblem(
                                    "Must select an item or setup a single sku item which will be used as the default.");
                        }
                    }

                    if (is != null) {
                        try {
                            // The label count suggestion always comes from the master sku's items
                            // per sku, even when the transaction sku's price is being printed.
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
                                // The price is the sku's customer-facing price for this item. The
                                // name printed is the receipt name as currently typed.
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
     * Keeps the receipt name derived from the item name only while no short name is set; a set
     * short name is never overwritten here.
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
        // Clearing the short name makes updateReceiptName() regenerate it from the full name.
        item.setNameShort(null);
        updateReceiptName();
    }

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
     * The placeholder entry always sits at index 0 and is selected when the brand is null or no
     * line matches. i counts from 1 so indexes line up after the placeholder.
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
     * Display only: it shows the live length against the limit and turns red over the limit. The
     * text is not trimmed and saving is not blocked here.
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
     * Save-time check on the trimmed receipt name: it must have between 1 and ITEM_NAME_LENGTH
     * characters. The short name is stored only when the check passes.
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

    protected void removeSearchTerm() {
        // Nothing selected gives index -1.
        if (listSearchTerms.getSelectedIndex() > -1) {
            searchTermsModel.remove(listSearchTerms.getSelectedIndex());
        } else {
            JOptionPane.showMessageDialog(this, "Must select a term");
        }
    }

    protected void addSearchTerm() {
        String input = JOptionPane.showInputDialog(this, "New search term?");
        // A cancelled input dialog returns null. Blank input is dropped after trimming, but
        // duplicates are allowed.
        if (null != input) {
            input = input.trim();
            if (input.length() > 0) {
                searchTermsModel.addElement(input);
            }
        }
    }

    protected void viewQOH() {
        Utils.setWaitCursor(this);
        DialogReportItemQOH dialog = new DialogReportItemQOH(user, item);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // QOH is refreshed after the report closes, because stock may have changed while it was
        // open.
        updateQOH();
        Utils.setDefaultCursor(this);
    }
}
