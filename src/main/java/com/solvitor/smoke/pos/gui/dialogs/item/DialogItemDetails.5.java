package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemInventoryNumbers;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SpecialTax;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogItemSkuInventory;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import java.util.HashMap;
import java.util.LinkedHashMap;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Item editor dialog. Changes to item skus are written to the database as they are made, while
 * item-level changes are tracked by saveNeeded and saved on close or on request.
 */
public class DialogItemDetails extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField {
	private String itemSkuCurrentView = "Basic";
	private boolean newItemCreated = false;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBItem item = null;
	private HBPanel panelProductTypeDetails = new HBPanel("Item Meta Data", true, true);
	private HBCheckBox cbActive;
	private HBComboBox<ProductType> cboProductTypeO;
	private boolean saveNeeded = false;
	private HBTable tableItemSkus;
	private HBCheckBox cbDoInventory = new HBCheckBox("Do Inventory on Item", true);
	private HBRadioButton rdMinAgeSetItemSpecific = new HBRadioButton("Set minimum age specific to this item");
	private JTextField txtMinAgeItemSpecific;
	private HBRadioButton rdEligibleForRewardsSpecificToThisItem = new HBRadioButton("Set specific to this item");
	private JComboBox<String> cboEligibleForRewards = new JComboBox<>();
	private HBButton btnConvertToRegular = new HBButton("Convert to Regular Item");
	private HBCheckBox chckbxBasicTransactionSkuActive = new HBCheckBox("Active");
	private HBCheckBox chckbxBasicMasterSkuActive = new HBCheckBox("Active");
	private JTextPane txtTransactionNotes = new JTextPane();
	protected void closeImmediately(){this.setVisible(false);}
	protected void eligibleForRewardsAdjust(){
		if(rdEligibleForRewardsSpecificToThisItem.isSelected()){
			Boolean eligible = item.isEligibleForRewards();
			cboEligibleForRewards.setVisible(true);
			cboEligibleForRewards.setEnabled(true);
			if(eligible != null){
				// BooleanUtils.toInteger maps false to 0 and true to 1, so the combo's index 0
				// must mean "not eligible" and index 1 "eligible".
				cboEligibleForRewards.setSelectedIndex(BooleanUtils.toInteger(eligible));
				
			}else{
				// With no item-specific setting, the combo shows the product type's value, so
				// getProductType must not be null here.
				ProductType pt = item.getProductType();
				cboEligibleForRewards.setSelectedIndex(BooleanUtils.toInteger(pt.isEligibleForRewards()));
			}
			
		}else{
			cboEligibleForRewards.setEnabled(false);
			cboEligibleForRewards.setVisible(false);
		}
	}

	protected void ageRadiosClicked(){
		if(rdMinAgeSetItemSpecific.isSelected()){
			// A null age requirement means the item has no age of its own, which shows as an empty
			// field.
			Integer ageForItem = item.getAgeRequirement();
			if(ageForItem != null){
				txtMinAgeItemSpecific.setText(String.valueOf(ageForItem));
			}else{
				txtMinAgeItemSpecific.setText("");
			}
			txtMinAgeItemSpecific.setEditable(true);
			txtMinAgeItemSpecific.setEnabled(true);
		}else{
			// Clearing the text when the radio is off keeps an old item-specific age from showing
			// while the field is disabled.
			txtMinAgeItemSpecific.setText("");
			txtMinAgeItemSpecific.setEditable(false);
			txtMinAgeItemSpecific.setEnabled(false);
		}
	}

	protected void setSaveNeeded() {
		saveNeeded = true;
	}

	protected void adjustBrandLines(){
		try{
			// getBrandId is read before the prompt, so an exception from it ends the action before
			// any brand line is asked for or inserted.
			Integer brandId = getBrandId();
			String lineName = JOptionPane.showInputDialog(this, "What is the Brand Line?");
			if(null != lineName){
				lineName = lineName.trim();
				// An empty or whitespace-only name, or a cancelled prompt (null), adds nothing.
				if(lineName.length() > 0){
					BrandLine brandLine = new BrandLine(null, lineName, brandId, null, null);
					brandLine.updateOrInsert(db);
					// The new line's id exists only after updateOrInsert, so the brand line list
					// is refreshed after the insert to select it.
					updateBrandLines(brandId, brandLine.getId());
				}
			}
		}catch(Exception e){
			Utils.showMessageError(e);
		}
	}

	protected void productTypesChanged(){
		ProductType pt = cboProductTypeO.getSelectedObject();
		if(pt != null){
			ProductType ptOriginal = item.getProductType();
			LinkedHashMap<Integer, SpecialTax> specialTaxes = SMoKEMetaData.getSpecialTaxMap();
			StringBuffer sbOriginalSpecialTax = new StringBuffer();
			StringBuffer sbNewSpecialTax = new StringBuffer();
			for(SpecialTax st : specialTaxes.values()){
				// The special taxes of each type are joined into one string in map order so the
				// two lists can be compared with a single equals.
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
			// The markups are compared with != and so are treated as primitive numbers. The
			// warning only shows when a markup or the list of special taxes differs, and the
			// change is applied whether or not it shows.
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
					// The null checks never fail because both buffers are created above. Only the
					// length decides between the list and "None".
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
			
			updateProductTypeLabels(pt);
			// The meta data panel is shown only for cigar product types.
			panelProductTypeDetails.setVisible(ProductType.isCigar(pt));
			// The new product type is written to the database at once, without waiting for the
			// item to be saved.
			item.setProductType(db, pt.getId());
			item.updateOrInsert(db);
		}
	}

	protected void activeClicked(){
		if(cbActive.isSelected()){
			ProductType pt = cboProductTypeO.getSelectedObject();
			if(pt != null){
				// An item cannot be active under an inactive product type, so the box is unchecked
				// again.
				if(!pt.isActive()){
					JOptionPane.showMessageDialog(this, "Must activate product type prior to activating items using that product type.");
					cbActive.setSelected(false);
				}else{
					cbDoInventory.setSelected(true);
					// offer to activate the item skus if none of them is active
					LOGGER.info("ITEM ACTIVATED. ITEM SKU COUNT: " + item.getItemSkus().size());
					int activeSkus = 0, inactiveSkus = 0;
					for(ItemSku is : item.getItemSkus().values()){
						if(is.isActive()){
							activeSkus++;
						}else{
							inactiveSkus++;
						}
					}
					// The offer is made only when every sku is inactive. A mix of active and
					// inactive skus is left alone.
					if(activeSkus == 0 && inactiveSkus > 0){
						if(Utils.getUserResponseYesTrueOrNoFalse(this, "Activate Item Skus?", "This item has " + inactiveSkus + " skus that are set to inactive."
								+ "<br><br>Would you like to set them to active?")){
							for(ItemSku is : item.getItemSkus().values()){
								if(!is.isActive()){
									is.setActive(true);
									is.updateOrInsert(db);
									item.itemSkuAdd(is);
								}
							}
							UserPreference up = user.getPreference("item_sku_view_default");
							String itemSkuViewToLoad = up.getValue();
							// After the skus are activated, the item is saved and the window
							// reopens in the user's default sku view. If the save fails, the
							// dialog stays open.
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
			// Deactivation is refused while QOH is non-zero, and the box is set back to checked.
			if(item.getQOH().intValue() != 0){
				Utils.showMessageWarning(this, "You must set the QOH to zero to deactivate an item.");
				cbActive.setSelected(true);
			}else{
				for(HBObject hbo : tableItemSkus.getObjects()){
					ItemSku is = (ItemSku)hbo;
					if(is.isActive()){
						sbActive.append(is.getPackagingTypeWithQuantity() + " [id=" + is.getItemSkuId()+ "]<br>");
					}
				}
				// With no active skus the item just turns inactive with no prompt. Declining the
				// prompt keeps the item active.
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
						itemSkuLoad(item);
					}else{
						cbActive.setSelected(true);
					}
				}
			}
		}
	}

	protected void removeCountry(HBTable table){
		int row = table.getSelectedRow();
		if(row < 0){
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}else{
			table.removeSelectedRow();
		}
	}

	protected void addCountry(String type, HBTable table){
		DialogCountry d = new DialogCountry(user, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Country c = d.getCountry();
		if(c != null){
			boolean exists = false;
			// Duplicates are matched by country id, so the same country cannot be added twice to
			// one table.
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

	private ItemSku itemSkuGetSingle(){
		return item.getTransactionSku(true);
	}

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

	protected boolean itemSkuEdit(ItemSku itemSku){
		boolean saved = false;
		DialogItemSku d = new DialogItemSku(user, item, itemSku);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ItemSku itemSkuEdited = d.getItemSku();
		// A null result means the sku dialog was not saved. Barcode changes made in it are still
		// applied, because they are kept apart from the other sku edits.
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
			// A saved sku carries the item-level markups, which become the item's own and are then
			// pushed to every sku.
			item.setItemMarkupToMSRP(itemSkuEdited.getMarkupToMSRPItem());
			item.setItemMarkupToStorePricing(itemSkuEdited.getMarkupToRetailItem());
			tableItemSkus.updateSelectedRow(itemSkuEdited);
			item.itemSkuAdd(itemSkuEdited);
			checkToUpdateSkusReferencingThisSku(itemSkuEdited);
			updateItemSkusWithNewItemMarkups(itemSkuEdited.getMarkupToMSRPItem(), itemSkuEdited.getMarkupToRetailItem());
		}
		updateActiveCaption();
		return saved;
	}
	private void updateItemSkusWithNewItemMarkups(Double markupToMSRPItem, Double markupToRetailItem){
		for(int i = 0; i < tableItemSkus.getRowCount(); i++){
			ItemSku is = (ItemSku)tableItemSkus.getObject(i);
			is.setMarkupToMSRPItem(markupToMSRPItem);
			is.setMarkupToRetailItem(markupToRetailItem);
			// Each sku in the table and each sku in the item's map is written to the database, so
			// a sku found in both is written twice.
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
	private boolean doOtherSkusReferenceThisSku(ItemSku itemSku, boolean checkToMakeSureTheyAreActiveToo){
		boolean referenced = false;
		for(ItemSku is : item.getItemSkus().values()){
			// The ids are compared with != and so are treated as primitives. Matching on the
			// reference id finds the other skus that take their cost from this one.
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
	private void checkToUpdateSkusReferencingThisSku(ItemSku itemSku){
		item.updateItemSkusCostIfReferencingThisItemSku(db, itemSku);
		// skus were changed, so reload them
		itemSkuLoad(item);
		setSaveNeeded();
	}

	protected void itemSkuAdd(){
		// A sku cannot be added until the item has a known product type.
		if(item.getProductType() != null && item.getProductTypeId() != Constants.PRODUCT_TYPE_UNKNOWN){
			saveNeeded = true;
			// The last argument is true only when the table is empty, so the first sku added gets
			// that flag.
			ItemSku itemSku = new ItemSku(item.getId().intValue(), 0.0, null, item.getItemMarkupToMSRP(), item.getItemMarkupToRetail(), null, tableItemSkus.getRowCount()==0);
			ItemSku master = item.getMasterSku();
			itemSku.setItemsPerSku(1);
			// Once a master exists, a new sku gets its cost from the master (how-to-obtain 1).
			// Otherwise the new sku becomes the master.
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
				// This must be read before addRow, since it checks that the table was empty, so
				// the flag means the first sku was a multi-item pack.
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
					int PACKAGING_TYPE_SINGLE = 1;
					// The automatic single sku holds one item, uses the pack's cost, tax, retail
					// and discount, and references the new master sku by id for its cost.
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
	
	@Override
	protected void close() {
		boolean closeWindow = false;
		if(newItemCreated){
			if(Utils.getUserResponseYesTrueOrNoFalse(this, "Save?", "This is a new item. Closing without saving will delete the item."
					+ "<br><br>Do you want to save this item?")){
				// saveItem returns whether the save worked. A failed save keeps the window open so
				// nothing is lost.
				closeWindow = saveItem(true);
			}else{
				// discard the new item
				db.deleteItem(item);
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
		if(closeWindow){
			super.close();
		}
	}
	
	private boolean checkSaveNeeded(){
		if(saveNeeded && Utils.getUserResponseYesTrueOrNoFalse(this, "Save?", "Item must be saved prior to this action."
				+ "<br><br>Would you like to save it now?")){
			saveItem(false);
		}
		// This returns true while changes remain unsaved, including when the user declines or the
		// save fails. Callers should stop the action on true.
		return saveNeeded;
	}

}
