package com.solvitor.smoke.pos.gui.dialogs.item;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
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
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.ItemSkuPackagingType;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;

public class DialogItemDetails extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField {

	/**
	 * Field ids are the hash codes of their own names, so they are fixed across runs; valueUpdated
	 * compares against them, and id 1 is excluded there, so none of these names may hash to 1.
	 */
	private static final int BASIC_MASTER_SKU_ITEMS_PER_SKU =  "BASIC_MASTER_SKU_ITEMS_PER_SKU".hashCode();
	private static final int BASIC_MASTER_SKU_COST 	   =       "BASIC_MASTER_SKU_COST".hashCode();
	private static final int BASIC_MASTER_SKU_RETAIL =         "BASIC_MASTER_SKU_RETAIL".hashCode();
	private static final int BASIC_TRANSACTION_SKU_ITEMS_PER_SKU = "BASIC_TRANSACTION_SKU_ITEMS_PER_SKU".hashCode();
	private static final int BASIC_TRANSACTION_SKU_COST = "BASIC_TRANSACTION_SKU_COST".hashCode();
	private static final int BASIC_TRANSACTION_SKU_RETAIL = "BASIC_TRANSACTION_SKU_RETAIL".hashCode();

	private String itemSkuCurrentView = "Basic";
	private boolean newBrandActivated = false;

	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBItem item = null;
	private ItemSku itemSkuToLoad = null;
	private HBButton btnCompanyRemove = new HBButton("-");
	private HBTable tableItemSkus;
	private HBButton btnPrintLabelsWithBarcodesSmall = new HBButton(" Print<br>Small Labels<br>with Barcodes");
	private HBButton btnPrintLabelsWithPricingSmall = new HBButton(" Print<br>Small Labels<br>with Pricing");
	private HBButton btnPrintLabelsMediumWithDetails = new HBButton(" Print<br>Medium Labels<br>With Metadata");
	private HBButton btnPrintLabelsMediumVersion2 = new HBButton("Print<br>Medium<br>Labels");
	private HBButton btnItemSkuEdit = new HBButton("*");
	private HBButton btnItemSkuRemove = new HBButton("-");
	private HBCheckBox chckbxShowActiveOnly;

	private HBRadioButton rdMinAgeUseProductType = new HBRadioButton("Use Product Type default [XX]");
	private HBRadioButton rdEligibleForRewardsUseProductTypeDefault = new HBRadioButton("Use Product Type default [XX]");

	private HBPanel pItemSkuBasicMasterItemSkuDetails = new HBPanel(0);
	private HBPanel pItemSkuBasicTransactionItemSkuDetails = new HBPanel(0);
	private HBPanel pItemSkuBasicTransactionItemSku = new HBPanel("Transaction Item Sku", true);
	private HBLabel lblCostTransactionSkuCost = new HBLabel("Cost");
	private HBTextField txtBasicMasterSkuItemsPerSku;
	private HBComboBox<ItemSkuPackagingType> cboBasicMasterSkuPackaging = new HBComboBox<>("Master Sku Packaging Type");
	private HBTextField txtBasicMasterSkuCost;
	private HBTextField txtBasicMasterSkuRetail;
	private HBTable tableBasicMasterSkuBarcodes;
	private HBButton btnBasicMasterSkuItemsPerSkuNotEditable = new HBButton("?");
	private HBLabel lblBasicMasterSkuItemsPerSku = new HBLabel();
	private HBButton btnBasicMasterSkuRetail = new HBButton("?");
	private HBButton btnBasicTransactionSkuRetail = new HBButton("?");
	private HBButton btnBasicTransactionSkuItemsPerSkuNotEditable = new HBButton("?");
	private HBLabel lblBasicTransactionSkuItemsPerSku = new HBLabel();
	private HBTextField txtBasicTransactionSkuItemsPerSku;
	private HBComboBox<ItemSkuPackagingType> cboBasicTransactionSkuPackaging = new HBComboBox<>("Transaction Sku Packaging Type");
	private HBTextField txtBasicTransactionSkuCost;
	private HBTextField txtBasicTransactionSkuRetail;
	private HBTable tableBasicTransactionSkuBarcodes;
	private HBButton btnRemoveBarcodesBasicTransactionSku = new HBButton("-");
	private HBButton btnRemoveBarcodesBasicMasterSku = new HBButton("-");

	private boolean updatingPackaging = false;
	private HBCheckBox chckbxBasicTransactionSkuActive = new HBCheckBox("Active");
	private HBCheckBox chckbxBasicMasterSkuActive = new HBCheckBox("Active");



	private void updateProductTypeLabels(ProductType productType) {

		this.rdEligibleForRewardsUseProductTypeDefault.setText("Use Product Type default [" + BooleanUtils.toStringYesNo(productType.isEligibleForRewards()).toUpperCase()  + "]");

		// -- Ages --
		Integer ptAgeRequirement = productType.getAgeRequirement();
		String ptAgeRequirementString = "None";
		if (ptAgeRequirement != null)
			ptAgeRequirementString = String.valueOf(ptAgeRequirement);

		this.rdMinAgeUseProductType.setText("Use Product Type default [" + ptAgeRequirementString + "]");

	}

	private void loadItemSkuImmediately(){

		if (itemSkuToLoad != null) {

			LOGGER.debug("LOADING ITEM SKU ID #" + itemSkuToLoad.getItemSkuId());
			LOGGER.debug(tableItemSkus.getRowCount() + " Item Skus in table");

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

	private void itemSkuLoad(HBItem item) {

		ItemSku masterSku = item.getMasterSku();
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
			tableItemSkus.clear();

			int inactiveCount = 0;

			for (ItemSku sku : skus) {
				if (!sku.isActive())
					inactiveCount++;

				boolean add = false;

				if (chckbxShowActiveOnly.isSelected()) {
					if(sku.isActive())
						add = true;
				} else {
					add = true;
				}

				if (add) {
					if (sku.isMasterSku())
						tableItemSkus.insertRow(0, sku);
					else
						tableItemSkus.addRow(sku);
				}

			}

			// When "show active only" hides every sku but inactive ones exist, the filter is
			// cleared and the load recurses once; the second pass can't recurse again because the
			// checkbox is then unselected.
			if (tableItemSkus.getRowCount() == 0 && inactiveCount > 0) {
				chckbxShowActiveOnly.setSelected(false);
				itemSkuLoad(item);
			}

			updateActiveCaption();
		}

	}

	private void setPackaging(HBComboBox<ItemSkuPackagingType> comboBox, ItemSku itemSku) {
		// The flag stays set while the combo box selection is changed from code, so a selection
		// listener can tell a programmatic load from a user pick; it is cleared right after.
		updatingPackaging = true;
		comboBox.setSelectedHBObjectId(itemSku.getPackagingType());
		updatingPackaging = false;
	}

	//-----------------------------------------------------------------------------
	protected void basicMasterSkuActiveAdjusted(){

		ItemSku masterSku = item.getMasterSku();

		if (masterSku != null) {

			if (!chckbxBasicMasterSkuActive.isSelected()) {

				if (doOtherSkusReferenceThisSku(masterSku, true)) {
					if(Utils.getUserResponseYesTrueOrNoFalse(this, "Continue?", 
							"Other Item Skus reference this Item Sku for cost information.<br><br>Deactivating this Item Sku will also deactivate those.<br><br>Continue?")) {

						// The returned set holds the getId() values of every sku switched off, so
						// the transaction sku check below looks up by getId().
						HashSet<Integer> adjustedSkus = adjustReferencingSkus(false, masterSku);

						// -- Check if the adjusting set the Transaction Sku to be inactive as well --
						ItemSku transactionSku = item.getTransactionSku(false);
						// When master and transaction are the same sku, the master change already
						// covers it and the transaction checkbox is left alone.
						if (transactionSku != null && 
								!masterSku.getItemSkuId().equals(transactionSku.getItemSkuId())) {

							if (adjustedSkus.contains(transactionSku.getId())) {
								chckbxBasicTransactionSkuActive.setSelected(false);
								// Mirrors the cascade into the transaction panel; that call finds
								// its checkbox unselected and may ask about its own referencing
								// skus.
								basicTransactionSkuActiveAdjusted();
							}

						}

					}
				}

			}

			// Runs whether or not the user agreed to the cascade: declining still deactivates this
			// sku, only the referencing skus stay as they were.
			masterSku.setActive(chckbxBasicMasterSkuActive.isSelected());
			masterSku.updateOrInsert(db);
			pItemSkuBasicMasterItemSkuDetails.setEnabled(masterSku.isActive());

			LOGGER.info(user + " -> Adjusting Master Sku ["+masterSku.getId()+" ] [Active="+masterSku.isActive()+"]");
		}
	}

	//-----------------------------------------------------------------------------
	protected void basicTransactionSkuActiveAdjusted(){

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

		HashSet<Integer> skusAdjusted = new HashSet<>();

		for (ItemSku is : item.getItemSkus().values()) {
			if (!is.getItemSkuId().equals(deactivateThoseReferencingThisSku.getItemSkuId())){

				if (is.getReferenceSkuForCost() != null) {
					// Matches skus whose cost reference equals the given sku's item sku id; each
					// one is saved and re-added to the item so the in-memory map holds the updated
					// copy.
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
		if (master != null) {

			// Whether items per sku may be edited is read from the database on each load; when
			// not, the text field is hidden and a label plus a "?" button show the value instead.
			boolean itemsPerSkuEditable = SmokeUtils.areItemsPerSkuEditable(db, master.getItemSkuId());

			txtBasicMasterSkuItemsPerSku.setVisible(itemsPerSkuEditable);
			btnBasicMasterSkuItemsPerSkuNotEditable.setVisible(!itemsPerSkuEditable);
			lblBasicMasterSkuItemsPerSku.setVisible(!itemsPerSkuEditable);

			chckbxBasicMasterSkuActive.setSelected(master.isActive());

			// Applies the loaded active flag straight away, which writes the sku back and sets the
			// details panel enabled state; an inactive master may raise the cascade prompt again
			// on load.
			basicMasterSkuActiveAdjusted();

			if (!itemsPerSkuEditable)
				txtBasicMasterSkuItemsPerSku.setEnabled(false);
			else
				txtBasicMasterSkuItemsPerSku.setEnabled(true);

			txtBasicMasterSkuItemsPerSku.setObject(master.getItemsPerSku());
			// The label copies the field's formatted text, so it must be set after setObject.
			lblBasicMasterSkuItemsPerSku.setText(txtBasicMasterSkuItemsPerSku.getText());
			setPackaging(cboBasicMasterSkuPackaging, master);
			txtBasicMasterSkuCost.setObject(master.getCost());

			// With auto-adjusted retail the field is read-only and auto-validation is turned off,
			// so a computed value is not rejected while the user can't change it.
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

		ItemSku masterSku = item.getMasterSku();

		// The transaction panel only shows when a transaction sku exists and differs from the
		// master; when they are the same sku the master panel already covers it.
		if (transactionSku != null && (masterSku == null || !masterSku.getId().equals(transactionSku.getId()))) {

			pItemSkuBasicTransactionItemSku.setVisible(true);

			if (transactionSku != null) {

				boolean itemsPerSkuEditable = SmokeUtils.areItemsPerSkuEditable(db, transactionSku.getItemSkuId());


				txtBasicTransactionSkuItemsPerSku.setObject(transactionSku.getItemsPerSku());
				lblBasicTransactionSkuItemsPerSku.setText(txtBasicTransactionSkuItemsPerSku.getText());

				chckbxBasicTransactionSkuActive.setSelected(transactionSku.isActive());
				// Called before the editable state below is set, so its save and prompt happen
				// with the fields still in the previous state.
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
				
				// howToObtainCost 1 styles the cost label dark, but the next lines hide both label
				// and field for any value other than 0, so that styling is only seen if visibility
				// is changed. The colours are not reset for other values.
				if (transactionSku.getHowToObtainCost() == 1){
					lblCostTransactionSkuCost.setBackground(Color.DARK_GRAY);
					lblCostTransactionSkuCost.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				} 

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

		// Counts all skus of the item whatever the table filter is, so the caption shows the full
		// totals.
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
		return item;
	}

	public boolean newBrandActivated() {
		return newBrandActivated;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

		// Any selection change on the sku table enables the print, edit and remove buttons only
		// for exactly one selected row.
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

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Any double-click on any table of this dialog opens the sku editor, not just the sku
		// table.
		itemSkuEdit();

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {

		// -- Id 1 is not handled here --
		if (id == 1)
			return;

		if (id == BASIC_MASTER_SKU_ITEMS_PER_SKU || id == BASIC_MASTER_SKU_COST || id == BASIC_MASTER_SKU_RETAIL) {
			LOGGER.info(id + " Updated -> New Value = " + newValue);
			LOGGER.info("Syncing Master Item Sku");
			syncMasterItemSku();
			// The value is logged before and after syncing the master sku.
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
