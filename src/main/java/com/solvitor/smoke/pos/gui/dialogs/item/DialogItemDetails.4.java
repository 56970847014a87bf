package com.solvitor.smoke.pos.gui.dialogs.item;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.CigarBody;
import com.solvitor.smoke.pos.data.item.CigarColor;
import com.solvitor.smoke.pos.data.item.CigarShape;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.DesiredDetails;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemSkuForDesired;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuPackagingType;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.PanelTag;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class DialogItemDetails extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField {
	// Constants
	private static final int BASIC_MASTER_SKU_ITEMS_PER_SKU = "BASIC_MASTER_SKU_ITEMS_PER_SKU".hashCode();
	private static final int BASIC_MASTER_SKU_COST = "BASIC_MASTER_SKU_COST".hashCode();
	private static final int BASIC_MASTER_SKU_RETAIL = "BASIC_MASTER_SKU_RETAIL".hashCode();
	private static final int BASIC_TRANSACTION_SKU_ITEMS_PER_SKU = "BASIC_TRANSACTION_SKU_ITEMS_PER_SKU".hashCode();
	private static final int BASIC_TRANSACTION_SKU_COST = "BASIC_TRANSACTION_SKU_COST".hashCode();
	private static final int BASIC_TRANSACTION_SKU_RETAIL = "BASIC_TRANSACTION_SKU_RETAIL".hashCode();

	/**
	 * The view names must match the strings compared in setupGUI exactly: "Basic", "Advanced" and
	 * "Cost & Retail Provided at Time of Transaction".
	 */
	private String itemSkuCurrentView = "Basic";
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBItem item = null;
	private JComboBox<CigarColor> cboColor;
	private JComboBox<CigarStrength> cboStrength;
	private JComboBox<CigarBody> cboBody;
	private JComboBox<CigarShape> cboShape;
	private HBButton btnConvertToShowCostAndRetailAtTimeOfTransaction = new HBButton("Convert Item to Provide<br>Cost & Retail<br>At Time of Transaction");
	private PanelTag panelTag2;
	private HBComboBox<ProductType> cboProductTypeO;
	private HBTable tableItemSkus;
	private HBRadioButton rdMinAgeUseProductType = new HBRadioButton("Use Product Type default [XX]");
	private HBRadioButton rdMinAgeSetItemSpecific = new HBRadioButton("Set minimum age specific to this item");
	private HBRadioButton rdEligibleForRewardsUseProductTypeDefault = new HBRadioButton("Use Product Type default [XX]");
	private HBRadioButton rdEligibleForRewardsSpecificToThisItem = new HBRadioButton("Set specific to this item");
	private HBButton btnItemSkuToggleView = new HBButton("Switch View");

	private JMenuItem miItemSkuSwapView = new JMenuItem();

	protected void setDesired() {
		final DialogItemSkuSetDesired d = new DialogItemSkuSetDesired(user, item.getId());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		DesiredDetails dd = d.getDesiredDetails();
		// Null details leave the item's skus unchanged.
		if (dd != null) {
			for (HBItemSkuForDesired is : dd.getItemSkus()) {
				// Every sku id returned by the desired-details dialog is expected to exist in this
				// item's sku map. A missing id yields null and the setters below fail.
				ItemSku isOnItem = (ItemSku) item.getItemSkus().get(is.getItemSkuId());
				isOnItem.setDesiredBackstock(is.getDesiredBackstock());
				isOnItem.setDesiredDisplay(is.getDesiredDisplay());
				// This stores the updated sku back into the item's local sku map.
				item.itemSkuAdd(isOnItem);
			}
		}
	}
	protected void setItemReorderAlerts() {
		final DialogItemReorderAlerts d = new DialogItemReorderAlerts(user, item);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	protected void itemSkuSetAsMaster() {
		HBObject hbo = tableItemSkus.getSelectedObject();
		if (hbo != null) {
			ItemSku itemSkuSelected = (ItemSku) hbo;
			// The master is changed in the database and in the item's local sku map.
			setMasterItemSku(itemSkuSelected);
			// The table is reloaded so that every row shows the new master flag. The selection is
			// then reset to the first row.
			itemSkuLoad(item);
			Utils.selectFirstRow(tableItemSkus);
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select an item to edit.");
		}
	}
	private void setMasterItemSku(ItemSku itemSku) {
		item.setMasterSku(db, itemSku);
		// setMasterItemSku may be passed null when the master sku is deleted. Both calls then
		// receive null.
		item.itemSkuAdd(itemSku); // updates it locally too
	}
	protected void addItemNotes() {
		final DialogItemNotes d = new DialogItemNotes(user, item);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	protected void activeItemSkuClicked() {
		itemSkuLoad(item);
	}
	private void itemRemove() {
		HashMap<String, Integer> map = SmokeUtils.checkIfUsedItemId(db, item.getId());
		// Null means the item id was not found at all. An empty map means nothing references the
		// item, so deletion can be offered.
		if (map == null) {
			JOptionPane.showMessageDialog(this, "Item Id was not able to be found. Contact Support! Error IS-141");
		}
		else if (map.size() > 0) {
			String s = "The following references prevent this item from being deleted:<br>";			
			for (Map.Entry<String, Integer> m: map.entrySet()) {
				s += ((String) m.getKey()) + " -> " + ((Integer) m.getValue()) + "<br>";
			}
			Utils.showMessageWarning(this, s);
			JOptionPane.showMessageDialog(this, s);
		}
		else {
			if (Utils.getUserResponseYesTrueOrNoFalse(this, "Delete Item?", "Are you sure you want to delete this Item?")) {	
				db.deleteItem(item);
				// The dialog is hidden once the item is deleted from the database.
				this.setVisible(false);
			}
		}
	}
	
	protected void itemSkuRemove() {
		HBObject hbo = tableItemSkus.getSelectedObject();
		if (hbo != null) {
			ItemSku itemSkuToDelete = (ItemSku) hbo;
			// This check comes first and shows its own explanation. Only a deletable sku goes on
			// to the confirmation and the local checks below.
			boolean deletable = SmokeUtils.showWhyItemSkuCantBeRemoved(db, user, this, itemSkuToDelete.getItemSkuId(), false);
			if (deletable) {
				try {
					if (Utils.getUserResponseYesTrueOrNoFalse(this, "Delete Item Sku?", "Are you sure you want to delete this Item Sku?<br><br>If you are removing the last Item Sku and it is the Master Sku, <br>then the Item will be automatically saved when you remove this Item Sku.")) {
						// do other item skus reference it? If so, prevent
						if (doOtherSkusReferenceThisSku(itemSkuToDelete, false)) {
							throw new Exception("<html>This Item Sku is referenced by other Item Skus for this item.<br><br>Please remove those references to this Item Sku or delete those Item Skus first.");
						}
						else if (itemSkuToDelete.getBarcodeCount() > 0) {
							throw new Exception("<html>This Item Sku has " + itemSkuToDelete.getBarcodeCount() + " barcodes assigned to it.<br><br>You must first remove those barcodes to be able to delete the Item Sku.");						
						}
						// An item must keep at least one sku, so the last row is never deleted
						// here, even after the user confirms.
						if (tableItemSkus.getRowCount() == 1) {
							Utils.showMessageError("You are removing the last Item Sku for this item.<br><br>Items must have at least one Item Sku. Create a new one first, then delete this one.");
						}
						else {
							// The sku is deleted from the database first, then from the item's
							// local map, so both stay in step.
							itemSkuToDelete.delete(db);
							item.itemSkuRemove(itemSkuToDelete.getItemSkuId());	// remove it locally too
							// Removing the master sku clears the item's master reference as well,
							// in the database and locally.
							if (itemSkuToDelete.isMasterSku()) {
								setMasterItemSku(null); // make sure update the item too
							}
							// Only the selected row is removed from the table. The rest of the
							// table is not reloaded.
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
	protected void setupGUIButton() {
		// System items cannot have their button text or image changed.
		if (!item.isSystemItem()) {
			String guiDisplayText = item.getGuiDisplayText();
			String imagePath = item.getImage();
			final DialogItemDetailsGuiButton d = new DialogItemDetailsGuiButton(user, guiDisplayText, imagePath);
			d.setLocationRelativeTo(this);
			d.setVisible(true);			
			// The item is changed only when the button dialog reports an adjustment. Cancelling
			// leaves the image and text as they were.
			if (d.wasAdjusted()) {
				item.setImage(d.getImagePath());
				item.setGuiDisplayText(d.getGuiDisplayText());
			}
		}
		else {
			JOptionPane.showMessageDialog(this, "Cannot adjust System Items or unsaved items.");
		}
	}
	
	private boolean closeWindowBecauseItemCouldNotBeFound = false;
	private HBPanel pItemSkuBasic = new HBPanel(0);
	private HBPanel pItemSkuAdvanced = new HBPanel(0);
	private HBPanel pItemSkuCostAndRetailProvidedAtTimeOfTransaction = new HBPanel(0);
	private HBPanel pItemSkuBasicMasterSku = new HBPanel("Master Item Sku", true);
	private HBPanel pItemSkuBasicTransactionItemSku = new HBPanel("Transaction Item Sku", true);
	private final HBLabel lblTheMasterItem = new HBLabel(true, "The Master Item Sku is what you would typically order from a vendor company. For example, you would order a box of cigars and not a single cigar."); 
	private final HBLabel lblTheTransactionItem = new HBLabel(true, "The Transaction Item Sku is what you would typically sell to a customer. For example, you would normally sell a single cigar and not a box. You can always sell a box as well, but this is the default that will be put on the transaction if you click to add it via the menu. If you scan a barcode, then the associated Item Sku will be added.");
	private HBLabel lblCostTransactionSkuCost = new HBLabel("Cost");
	private HBTextField txtBasicMasterSkuItemsPerSku;
	private HBComboBox<ItemSkuPackagingType> cboBasicMasterSkuPackaging = new HBComboBox<ItemSkuPackagingType>("Master Sku Packaging Type");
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
	private HBComboBox<ItemSkuPackagingType> cboBasicTransactionSkuPackaging = new HBComboBox<ItemSkuPackagingType>("Transaction Sku Packaging Type");
	private HBTextField txtBasicTransactionSkuCost;
	private HBTextField txtBasicTransactionSkuRetail;
	private HBTable tableBasicTransactionSkuBarcodes;
	private HBButton btnRemoveBarcodesBasicTransactionSku = new HBButton("-");
	private HBButton btnRemoveBarcodesBasicMasterSku = new HBButton("-");
	private HBButton btnAddBarcodesBasicMasterSku = new HBButton("+");
	private HBButton btnAddBarcodesBasicTransactionSku = new HBButton("+");
	
	private void setupGUI(Integer itemId, String itemSkuViewToShow) {
		boolean showAdvancedPanel = false;
		
		// The barcode add and remove buttons follow the user's barcode permissions, separately for
		// adding manufacturer barcodes and for deleting.
		btnAddBarcodesBasicMasterSku.setEnabled(BarcodeFactory.userCanAddManufacturerBarcode(user));
		btnRemoveBarcodesBasicMasterSku.setEnabled(BarcodeFactory.userCanDeleteBarcode(user));
		btnAddBarcodesBasicTransactionSku.setEnabled(BarcodeFactory.userCanAddManufacturerBarcode(user));
		btnRemoveBarcodesBasicTransactionSku.setEnabled(BarcodeFactory.userCanDeleteBarcode(user));
		// All three sku panels start visible. The view choice further down hides the ones that are
		// not used.
		pItemSkuAdvanced.setVisible(true);
		pItemSkuBasic.setVisible(true);
		pItemSkuCostAndRetailProvidedAtTimeOfTransaction.setVisible(true);
		
		if (itemId != null) {
			item = db.itemGetFromId(itemId);
			// no master item sku: create starter skus if the item has none at all
			if (item != null && item.getMasterSku() == null) {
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
				// Starter skus are created only when the item has no skus at all, active or
				// inactive. If any sku exists without a master, they are left alone and the
				// advanced view is used so they can be sorted out.
				if (activeCount <= 0 && inactiveCount <= 0) {
					item.createStarterItemSkus(db);
				}
				else {
					// skus exist but none is the master, so show the advanced panel
					showAdvancedPanel = true;
				}
			}
			// The tag panel is bound to the item only when an id was given.
			panelTag2.setObject(item);
		}
		// This also catches a null itemId, because item starts as null and is only assigned from
		// the database lookup.
		if (item == null) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Could not locate this item. Contact support if you think this is a mistake.");
			// The dialog is not closed here. The flag is checked in windowActivated, which closes
			// it once it is shown.
			closeWindowBecauseItemCouldNotBeFound = true;
		}
		else {
			// load combo boxes
			for (ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
				if (!pt.isSystemProductType()) { // system product types can't be chosen for an item
					cboProductTypeO.addItem(pt);
				}
			}

			// Product types are loaded before the form is enabled and filled, so the item's
			// product type can be selected.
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
			// Each button group makes its pair of radio buttons mutually exclusive, one pair for
			// minimum age and one for rewards eligibility.
			ButtonGroup bg = new ButtonGroup();
			bg.add(rdMinAgeSetItemSpecific);
			bg.add(rdMinAgeUseProductType);
			
			ButtonGroup bg2 = new ButtonGroup();
			bg2.add(rdEligibleForRewardsUseProductTypeDefault);		
			bg2.add(rdEligibleForRewardsSpecificToThisItem);
			
			cboBasicMasterSkuPackaging.addAll(ItemSkuPackagingType.getPackagingTypes());
			cboBasicTransactionSkuPackaging.addAll(ItemSkuPackagingType.getPackagingTypes());
			// The two combos start on fixed packaging-type ids: -5 for the master sku and -4 for
			// the transaction sku.
			cboBasicMasterSkuPackaging.setSelectedHBObjectId(-5);
			cboBasicTransactionSkuPackaging.setSelectedHBObjectId(-4);
			
			// All six basic-view fields require a value. Their message boxes are turned off below,
			// so validation stays quiet while typing.
			txtBasicTransactionSkuItemsPerSku.setRequireValue(true);
			txtBasicTransactionSkuCost.setRequireValue(true);
			txtBasicTransactionSkuRetail.setRequireValue(true);
			txtBasicMasterSkuItemsPerSku.setRequireValue(true);
			txtBasicMasterSkuCost.setRequireValue(true);
			txtBasicMasterSkuRetail.setRequireValue(true);

			txtBasicTransactionSkuItemsPerSku.setShowMessageBox(false);
			txtBasicTransactionSkuCost.setShowMessageBox(false);
			txtBasicTransactionSkuRetail.setShowMessageBox(false);
			txtBasicMasterSkuItemsPerSku.setShowMessageBox(false);
			txtBasicMasterSkuCost.setShowMessageBox(false);
			txtBasicMasterSkuRetail.setShowMessageBox(false);
			
			// view to show
			if (itemSkuViewToShow != null && itemSkuViewToShow.equals("Basic")) {
				showAdvancedPanel = false;
			}
			else if (itemSkuViewToShow != null && itemSkuViewToShow.equals("Advanced")) {
				showAdvancedPanel = true;
			}
			else if (!showAdvancedPanel) { // only check this if we haven't already determined we need to show advanced if no master item sku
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
			boolean showBasicPanel = !showAdvancedPanel;
			// && binds tighter than ||, so the item's own provide-at-transaction flag forces this
			// view on its own. It wins even when "Basic" or "Advanced" was requested.
			if (itemSkuViewToShow != null && itemSkuViewToShow.equals("Cost & Retail Provided at Time of Transaction") 
					|| item.isProvideCostRetailAtTransaction()) {
				showBasicPanel = false;
				showAdvancedPanel = false;
			}
			pItemSkuAdvanced.setVisible(showAdvancedPanel);
			pItemSkuBasic.setVisible(showBasicPanel);
			// The cost-and-retail panel is shown exactly when neither the basic nor the advanced
			// panel is, so one of the three is always visible.
			pItemSkuCostAndRetailProvidedAtTimeOfTransaction.setVisible(!showBasicPanel && !showAdvancedPanel);
			btnConvertToShowCostAndRetailAtTimeOfTransaction.setVisible(true);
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
				// In the cost-and-retail view there is nothing to toggle to, so the swap controls
				// and the convert button are hidden.
				miItemSkuSwapView.setVisible(false);
				btnItemSkuToggleView.setVisible(false);
				itemSkuCurrentView = "Cost & Retail Provided at Time of Transaction";
				btnConvertToShowCostAndRetailAtTimeOfTransaction.setVisible(false);
			}
			// Item details are loaded last, after every combo box is filled and the view is
			// chosen.
			loadItemDetails();
		}
	}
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
		addWindowListener(new WindowAdapter() {
			// Closing falls through to the default handling. No unsaved-change check is done here.
			public void windowClosing(WindowEvent arg0) {
				super.windowClosing(arg0);
			}
			public void windowClosed(WindowEvent arg0) {
			}
			public void windowActivated(WindowEvent e) {
				super.windowActivated(e);
				// This is set by setupGUI when the item lookup fails, so the dialog closes as soon
				// as it becomes active.
				if (closeWindowBecauseItemCouldNotBeFound) {
					closeImmediately();
				}
			}
		});
		txtBasicMasterSkuItemsPerSku.setCallback(BASIC_MASTER_SKU_ITEMS_PER_SKU, this);
		txtBasicMasterSkuCost.setCallback(BASIC_MASTER_SKU_COST, this);
		txtBasicMasterSkuRetail.setCallback(BASIC_MASTER_SKU_RETAIL, this);
		txtBasicTransactionSkuItemsPerSku.setCallback(BASIC_TRANSACTION_SKU_ITEMS_PER_SKU, this);
		txtBasicTransactionSkuCost.setCallback(BASIC_TRANSACTION_SKU_COST, this);
		txtBasicTransactionSkuRetail.setCallback(BASIC_TRANSACTION_SKU_RETAIL, this);
		
		cboBasicMasterSkuPackaging.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// While updatingPackaging is true, selection changes come from code rather than
				// the user, so the sku is not re-synced from the combo box.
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
	 * This guards the packaging combo listeners. Set it around programmatic selection changes to
	 * avoid syncing the skus back.
	 */
	private boolean updatingPackaging = false;

}
