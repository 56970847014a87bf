package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.ItemSkuPackagingType;
import com.solvitor.smoke.pos.data.item.PricingItemSku;
import com.solvitor.smoke.pos.data.item.WooCommerceItemInformation;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryHistory;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import org.joda.time.DateTime;

public class DialogItemDetails extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField {

  private String itemSkuCurrentView = "Basic";
  private HBLabel lblErrorMasterSku = new HBLabel("");
  private HBLabel lblErrorTransactionSku = new HBLabel("");

  private DatabaseAccessLocal db = SmokeUtils.getDB();

  private HBItem item = null;
  private HBTable tableCompanies;
  private HBButton btnViewAverageCost = new HBButton("View<br>Average<br>Cost");
  private HBButton btnViewTransactions = new HBButton("View Transactions<br>& QOH/PO History");
  private HBLabel lblQuantityOnHand = new HBLabel(true, "<center>Quantity On Hand");
  private HBLabel lblQOH = new HBLabel("00000");

  private JTextField txtBrand;
  private HBButton btnAdjustQOH;

  private boolean saveNeeded = false;

  private HBTable tableItemSkus;
  private HBCheckBox cbDoInventory = new HBCheckBox("Do Inventory on Item", true);
  private HBLabel lblCostTransactionSkuCost = new HBLabel("Cost");

  private HBTextField txtBasicMasterSkuItemsPerSku;
  private HBComboBox<ItemSkuPackagingType> cboBasicMasterSkuPackaging = new HBComboBox<>("Master Sku Packaging Type");
  private HBTextField txtBasicMasterSkuCost;
  private HBTextField txtBasicMasterSkuRetail;
  private HBTable tableBasicMasterSkuBarcodes;

  private HBButton btnBasicTransactionSkuRetail = new HBButton("?");
  private HBTextField txtBasicTransactionSkuItemsPerSku;
  private HBComboBox<ItemSkuPackagingType> cboBasicTransactionSkuPackaging =
      new HBComboBox<>(
          "Transaction Sku Packaging Type");
  private HBTextField txtBasicTransactionSkuCost;
  private HBTextField txtBasicTransactionSkuRetail;
  private HBTable tableBasicTransactionSkuBarcodes;

  protected void doInventorySelected() {
    boolean doInv = cbDoInventory.isSelected();

    // With inventory turned off, the QOH display and the controls that change or view stock are
    // hidden or disabled together.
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

  private Integer getBrandId() throws ExceptionSaveProblem {
    return Brand.validate(txtBrand);
  }

  private void setBrand(Brand b) {
    Integer brandId = null;

    try {
      brandId = Brand.setToTextBox(txtBrand, b);
      // item.getBrandLineId() keeps the item's current brand line selected when the brand lines
      // are reloaded.
      updateBrandLines(brandId, item.getBrandLineId());
    } catch (ExceptionSaveProblem e) {
      Utils.showMessageError(e);
    }

    // This runs even when setting the brand failed, and brandId is then null.
    loadCompanyBrandLinks(brandId);
  }

  protected void companyRemove() {
    try {
      // The brand is validated first; an invalid brand aborts before any company link is removed.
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

  private void companyAdd() {
    try {
      // The brand has to validate before the company picker opens, so a link is never made to an
      // invalid brand.
      Integer brandId = getBrandId();

      DialogCompanyManagement d = new DialogCompanyManagement(user, null, true);
      d.setLocationRelativeTo(this);
      d.setVisible(true);
      Company c = d.getCompany();

      // A null company means the picker was closed without a choice, and nothing is linked.
      if (null != c) {
        db.insertBrandToCompanyLink(brandId, c.getId());
        tableCompanies.addRow(c);
      }
    } catch (ExceptionSaveProblem e) {
      Utils.showMessageError(e);
    }
  }

  protected void viewOnlineStoreDetails() {
    try {
      //1.  See if they made any item changes and have not saved
      if (!checkSaveNeeded()) {

        //2.  Determine All the Item Sku info to load
        ItemSku is = null;
        // Only the Advanced view lets the user choose a sku; otherwise, or when nothing is
        // selected, the master sku is used.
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
          JOptionPane.showMessageDialog(this, "Issue with Item Sku to load. Contact Support ERR-352516");
        } else {
          ECommSite eCommSite = ECommSiteFactory.selectSite();
          DialogItemDetailsOnlineStore d =
              new DialogItemDetailsOnlineStore(user, eCommSite.getId(), item.getId(), is.getId());
          d.setLocationRelativeTo(this);
          d.setVisible(true);

          //4.  Update the Item with online store information
          WooCommerceItemInformation wooCommerceItemInformation = d.getWooCommerceItemInformation();
          // A null result means the online store dialog made no change to apply.
          if (wooCommerceItemInformation != null) {
            item.updateWooCommerceItemInfo(wooCommerceItemInformation);

          }
        }
      }
    } catch (ExceptionUser e) {
      e.printStackTrace();
    }
  }

  protected void viewAverageCost() {
    HBAccess allowed =
        SystemAccess.allowed(AC.AC_ITEM_VIEW_AVERAGE_COST, user);
    // With permission, the button is only hidden; the cost it covers is assumed to be shown behind
    // it.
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

  protected void syncTransactionItemSku() {
    Utils.setWaitCursor(this);


    ItemSku transactionSKU = item.getTransactionSku(true);

    if (transactionSKU != null) {
      try {
        lblErrorTransactionSku.setText("");

        Integer itemsPerSku = txtBasicTransactionSkuItemsPerSku.validateInteger();
        Double cost = txtBasicTransactionSkuCost.validateDouble();
        Double retail = txtBasicTransactionSkuRetail.validateDouble();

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

        HashMap<Long, ItemSkuBarcode> barcodes = new HashMap<>();
        // The map is keyed by barcode number, so a duplicate row in the table collapses to the
        // last one read.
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
            // This uses the sku's stored items-per-sku, not the freshly validated value, because
            // setItemsPerSku is only called further down.
            cost = Utils.round(costPerItemFromReferenceSku * itemsForThisSku);
          } else {
            // With no reference sku, cost is set to 9999.99 instead of failing, so pricing still
            // runs and the sku still gets saved.
            cost = 9999.99;
          }
        }

        // Pricing has to run before the setters because special tax and the auto-adjusted retail
        // both come from it.
        PricingItemSku pis = ItemSku.getItemSkuPricing(db, transactionSKU, cost, retail);
        Double specialTax = pis.getSpecialTaxTotal();
        // When retail auto-adjusts, the typed retail is replaced by the computed one. The field
        // itself is read-only in this mode.
        if (transactionSKU.isAutoAdjustRetail()) {
          retail = pis.getRetailSKU();
        }

        transactionSKU.setItemsPerSku(itemsPerSku);
        transactionSKU.setCost(cost);
        transactionSKU.setRetail(specialTax, retail);
        transactionSKU.setPackagingType(cboBasicTransactionSkuPackaging.getSelectedObjectId());

        transactionSKU.setBarcodesToItemSku(user, barcodes, false);
        item.itemSkuAdd(transactionSKU);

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
        // Caret positions are captured before anything changes, so the user's typing point
        // survives the text being rewritten at the end.
        int caretPositionMasterSkuCost = txtBasicMasterSkuCost.getCaretPosition();
        int caretPositionMasterSkuRetail = txtBasicMasterSkuRetail.getCaretPosition();

        // The raw trimmed text is kept so the cost field can be restored exactly as typed, not
        // reformatted from the parsed double.
        String masterSkuCost = txtBasicMasterSkuCost.getText().trim();
        LOGGER.info("masterSkuCost = " + masterSkuCost);
        String masterSkuRetail = txtBasicMasterSkuRetail.getText().trim();
        LOGGER.info("masterSkuRetail = " + masterSkuRetail);
        Double cost = txtBasicMasterSkuCost.validateDouble();
        LOGGER.info("cost = " + cost);
        Double retail = txtBasicMasterSkuRetail.validateDouble();
        LOGGER.info("retail = " + retail);

        HashMap<Long, ItemSkuBarcode> barcodes = new HashMap<>();
        for (int row = 0; row < tableBasicMasterSkuBarcodes.getRowCount(); row++) {
          ItemSkuBarcode barcode = (ItemSkuBarcode) tableBasicMasterSkuBarcodes.getObject(row);
          barcodes.put(barcode.getBarcode(), barcode);
        }
        LOGGER.info("barcode count = " + barcodes.size());

        PricingItemSku pis = ItemSku.getItemSkuPricing(db, masterSKU, cost, retail);

        Double specialTax = pis.getSpecialTaxTotal();
        if (masterSKU.isAutoAdjustRetail()) {
          retail = pis.getRetailSKU();
          LOGGER.info("retail = " + retail);
          // With auto-adjust on, the retail field gets the computed value written back into it
          // after the sync.
          masterSkuRetail = String.valueOf(retail);
          LOGGER.info("masterSkuRetail = " + masterSkuRetail);
        }

        LOGGER.info("itemsPerSku = " + itemsPerSku);
        LOGGER.info("cost = " + cost);
        LOGGER.info("retail = " + retail);
        // This assumes a packaging type is selected; a null selection would throw here before
        // anything is saved.
        LOGGER.info("packaging = " + cboBasicMasterSkuPackaging.getSelectedHBObject().toString());
        LOGGER.info("barcodes = " + barcodes);

        masterSKU.setItemsPerSku(itemsPerSku);
        masterSKU.setCost(cost);
        masterSKU.setRetail(specialTax, retail);
        masterSKU.setPackagingType(cboBasicMasterSkuPackaging.getSelectedObjectId());

        masterSKU.setBarcodesToItemSku(user, barcodes, false);
        item.itemSkuAdd(masterSKU);

        LOGGER.info("checkToUpdateSkusReferencingThisSku - ENTER");
        // The skus that reference this one are updated after the master sku is re-added, so they
        // read its new cost.
        checkToUpdateSkusReferencingThisSku(masterSKU);
        LOGGER.info("checkToUpdateSkusReferencingThisSku - EXIT");
        // Setting the caret can fail if the restored text is shorter than the saved position; here
        // it is the same text, so the position stays in range.
        txtBasicMasterSkuCost.setText(masterSkuCost);
        txtBasicMasterSkuCost.setCaretPosition(caretPositionMasterSkuCost);
        txtBasicMasterSkuRetail.setText(masterSkuRetail);
        txtBasicMasterSkuRetail.setCaretPosition(caretPositionMasterSkuRetail);
        LOGGER.info("syncMasterItemSku - COMPLETE");
      } catch (ExceptionSaveProblem e) {
        LOGGER.error(e.getMessage());
        lblErrorMasterSku.setText(e.getMessage());
        // The cursor is reset here and again at the end of the method; both resets are harmless.
        Utils.setDefaultCursor(this);
      }
    } else {
      LOGGER.info("Master Sku is null.");
    }
    LOGGER.info("syncMasterItemSku - EXIT");

    Utils.setDefaultCursor(this);
  }

  protected ItemSku barcodeAdd(ItemSku itemSku, HBTable table) {
    //The item sku needs to be saved before a barcode can be tied to it.
    if (itemSku != null && itemSku.getItemSkuId() != null) {
      HashSet<Long> barcodesNotToUse = new HashSet<>();

      // Barcodes from both the master and transaction tables are excluded, whatever table the new
      // barcode goes into, so the same barcode cannot be offered to two skus of this item.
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

  protected ItemSku barcodeRemove(ItemSku itemSku, HBTable table) {
    // The permission check comes before the row selection, so users without access never get to
    // the confirmation.
    if (BarcodeFactory.userCanDeleteBarcode(user)) {
      ItemSkuBarcode isb = (ItemSkuBarcode) table.getSelectedObject();
      if (isb != null) {
        String message = "Are you sure you want to delete this barcode?<br><br>If an item is scanned, it will not be found.";

        // Printable barcodes are generated by the system, and deleting one retires it for good, so
        // the warning is stronger.
        if (isb.isPrintable()) {
          message += "<br><br>This is a " + SMoKEMetaData.getSystemName() + " generated barcode.<br><br>Deleting it means "
              + "it can never be used in the system again.<br><br>An Item Sku can have multiple barcodes so it is "
              + "recommended to leave it on<br>unless you are absolutely certain all of these items are no longer available.";
        }

        if (Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?", message)) {
          // The barcode is released globally before the row and sku lose it. If the dialog is not
          // saved afterwards, the sku and the barcode pool no longer agree.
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

  protected ItemSku generateNewBarcode(HBTable table, ItemSku itemSku) {
    //The item sku needs an id before a barcode can be generated for it.
    if (itemSku != null && itemSku.getId() != null) {
      Utils.setWaitCursor(this);

      HashSet<Long> barcodesNotToUse = new HashSet<>();

      // Same exclusion set as in barcodeAdd: every barcode already listed on either basic sku
      // table is passed to the generator as unavailable.
      for (int row = 0; row < tableBasicMasterSkuBarcodes.getRowCount(); row++) {
        ItemSkuBarcode isb = (ItemSkuBarcode) tableBasicMasterSkuBarcodes.getObject(row);
        barcodesNotToUse.add(isb.getBarcode());
      }

      for (int row = 0; row < tableBasicTransactionSkuBarcodes.getRowCount(); row++) {
        ItemSkuBarcode isb = (ItemSkuBarcode) tableBasicTransactionSkuBarcodes.getObject(row);
        barcodesNotToUse.add(isb.getBarcode());
      }

      ItemSkuBarcode isb = BarcodeFactory.generateBarcode(user, itemSku.getId(), barcodesNotToUse);
      // Adds the barcode even when the generator returns null; only the id check above guards this
      // call.
      itemSku.barcodeAdd(isb);
      table.addRow(isb);

      Utils.setDefaultCursor(this);
    } else {
      JOptionPane.showMessageDialog(this, "Must save the Item Sku before you can add barcodes.");
    }

    // saveNeeded is set on both branches, so even the "must save" message path marks the dialog as
    // needing a save.
    saveNeeded = true;
    return itemSku;
  }

  protected void viewInventoryAdjustments() {
    DialogInventoryHistory d =
        new DialogInventoryHistory(user, new DateTime(2016, 1, 1, 0, 0), null, item, false);
    d.setLocationRelativeTo(this);
    d.setVisible(true);

    updateQOH();
  }

  private void updateQOH() {
    Utils.setWaitCursor(this);

    updateAverageCost();
    // The cached QOH is cleared so that getQOH recomputes it after any adjustments made in the
    // history dialog.
    item.setQOH(null);
    lblQOH.setText(String.valueOf(item.getQOH()));

    //Need to update the online store if its module is installed
    if (ModuleFactory.allowModuleToBeUsed(8)) {
      SmokeUtils.onlineStoreItemSync(null, item.getId(), 2, "");
    }

    Utils.setDefaultCursor(this);
  }
}
