package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.modules.ModuleFactory;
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
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.item.CigarBody;
import com.solvitor.smoke.pos.data.item.CigarColor;
import com.solvitor.smoke.pos.data.item.CigarShape;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Dialog for viewing and editing one HBItem. Each control is shown or enabled according to the
 * user's access rights, and the dialog saves through the local database handle.
 */
public class DialogItemDetails extends SMoKEDialogWithEscape
		implements CallbackHBTable, CallbackHBTextField {

	/**
	 * Set from SMoKEMetaData.updateBrand after each successful save, so it reflects only the most
	 * recent save.
	 */
	private boolean newBrandActivated = false;

	/**
	 * When false, a save validates the form and then closes the dialog without writing anything to
	 * the database.
	 */
	private boolean saveToDatabase = true;

	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private HBItem item = null;

	private HBTextField txtLength = new HBTextField("Length", 0.0d, 1000.0d, false, false, true);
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
	private HBButton btnDeleteItem = new HBButton("Delete<br>Item");
	private HBTable tableCountry;
	private HBTable tableWrapper;
	private HBTable tableFiller;
	private HBTable tableBinder;
	private HBLabel lblAverageCostLabel = new HBLabel(true, "<center>Calculated<br>Average Cost");
	private HBLabel lblAverageCost = new HBLabel("$0,000.00");
	private JTextPane txtNotes = new JTextPane();
	private HBComboBox<ProductType> cboProductTypeO;
	private HBCheckBox cbReprintLabels;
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
	private JTextField txtCompanySku = new JTextField();
	private HBButton btnUpdateReceiptName = new HBButton("Update Short Name", 1);

	private HBPanel panelInventory = new HBPanel("Inventory & Transaction/Purchasing Details", true, true);

	private HBLabel lblBrandLine = new HBLabel(true, true, "Brand<br>Line");
	private JComboBox<BrandLine> cboBrandLine = new JComboBox<BrandLine>();

	private HBButton btnBrandLine;

	/**
	 * Cleared only after a database save succeeds. A failed or skipped save leaves it unchanged.
	 */
	private boolean saveNeeded = false;

	private HBButton btnItemSkuAdd = new HBButton("+");
	private HBButton btnItemSkuEdit = new HBButton("*");
	private HBButton btnItemSkuRemove = new HBButton("-");
	private HBButton btnAddItemNotes = new HBButton("Add Item Notes");
	private HBCheckBox cbDoInventory = new HBCheckBox("Do Inventory on Item", true);
	private HBCheckBox chckbxInventoryIsComplete = new HBCheckBox("Inventory is Complete", true);
	private HBCheckBox cbIsSellable = new HBCheckBox("Is Sellable", true);
	private HBCheckBox cbIsRecommendable = new HBCheckBox("Is Recommendable", true);
	private HBPanel panelMinimumPurchasingAge = new HBPanel("Minimum Purchasing Age", true, true);
	private HBPanel panelEligibleForRewards = new HBPanel("Eligible For Rewards", true, true);
	private HBRadioButton rdEligibleForRewardsUseProductTypeDefault = new HBRadioButton(
			"Use Product Type default [XX]");
	private HBRadioButton rdEligibleForRewardsSpecificToThisItem = new HBRadioButton("Set specific to this item");
	private JComboBox<String> cboEligibleForRewards = new JComboBox<String>();
	private HBCheckBox cbOnReceivingPOPrintIndividualItemLabels = new HBCheckBox(
			"Print Transaction Item Sku Barcode Labels", true);
	private HBCheckBox cbOnReceivingPOPrintItemSkuLabels = new HBCheckBox("Print Master Item Sku Label", true);

	/**
	 * Sets visibility and editability from the item id and the current user. Call it after the
	 * controls and the item have been created, because every branch touches every control.
	 */
	private void enableAndShowFormData() {

		btnViewTransactions.setEnabled(item != null);

		// Items with a negative id take a separate path. Here most controls are hidden or locked
		// for everyone except developers, and the numbered access checks in the else branch are
		// not consulted.
		if (item.getId() < 0) {

			boolean isDev = SystemAccess.userIsDev(user.getId());

			txtLength.setVisible(isDev);
			txtRingGauge.setVisible(isDev);

			tableCountry.setVisible(isDev);
			tableWrapper.setVisible(isDev);
			tableFiller.setVisible(isDev);
			tableBinder.setVisible(isDev);

			cboBody.setVisible(isDev);
			cboColor.setVisible(isDev);
			cboShape.setVisible(isDev);
			cboStrength.setVisible(isDev);

			txtNotes.setVisible(isDev);
			listSearchTerms.setVisible(isDev);
			btnAddSearchTerm.setVisible(isDev);
			btnRemoveSearchTerm.setVisible(isDev);

			cbActive.setVisible(isDev);

			panelEligibleForRewards.setVisible(isDev);

			cboProductTypeO.setEnabled(isDev);

			txtName.setEditable(isDev);
			btnChangeBrand.setEnabled(isDev);

			pSearchTags.setVisible(isDev);

			btnUpdateReceiptName.setVisible(isDev);
			txtReceiptName.setEnabled(isDev);
			txtCompanySku.setVisible(isDev);

			btnSetupGUIButton.setVisible(isDev);

			cboBrandLine.setVisible(isDev);
			btnBrandLine.setVisible(isDev);
			lblBrandLine.setVisible(false);

			cbOnReceivingPOPrintIndividualItemLabels.setVisible(isDev);
			cbOnReceivingPOPrintItemSkuLabels.setVisible(isDev);

			pItemSkus.setVisible(isDev);
			btnItemSkuAdd.setVisible(isDev);
			btnItemSkuEdit.setVisible(isDev);
			btnItemSkuRemove.setVisible(isDev);

			lblInventoryOnOrder.setVisible(isDev);
			lblInventoryOnBackorder.setVisible(isDev);
			lblQOH.setVisible(isDev);
			lblQuantityOnHand.setVisible(isDev);

			btnSave.setVisible(isDev);
			btnCreateItemLikeThisItem.setVisible(isDev);

			btnAddItemNotes.setVisible(isDev);

			panelMinimumPurchasingAge.setVisible(isDev);
			cbDoInventory.setVisible(isDev);
			chckbxInventoryIsComplete.setVisible(isDev);
			cbIsSellable.setVisible(isDev);
			cbIsRecommendable.setVisible(isDev);
			cbDoInventory.setVisible(isDev);

			btnsetItemreorderAlert.setVisible(isDev);
			btnSetDesired.setVisible(isDev);

			btnDeleteItem.setVisible(isDev);

			// Only these two negative ids let admins as well as developers see the transactions
			// button. For every other negative id the button keeps whatever visibility it had
			// before.
			if (item.getId().equals(-105) || item.getId().equals(-104)) {
				btnViewTransactions.setVisible(SystemAccess.userIsAdminOrDev(user));
			}

		} else {

			// Each numbered access check controls one group of related controls. Moving a control
			// to a different group changes which permission governs it.
			HBAccess aEditMetaData = SystemAccess.allowed(99, user);
			txtLength.setEditable(aEditMetaData.isTrue());
			txtRingGauge.setEditable(aEditMetaData.isTrue());
			tableCountry.setEnabled(aEditMetaData.isTrue());
			tableWrapper.setEnabled(aEditMetaData.isTrue());
			tableFiller.setEnabled(aEditMetaData.isTrue());
			tableBinder.setEnabled(aEditMetaData.isTrue());
			cboBody.setEnabled(aEditMetaData.isTrue());
			cboColor.setEnabled(aEditMetaData.isTrue());
			cboShape.setEnabled(aEditMetaData.isTrue());
			cboStrength.setEnabled(aEditMetaData.isTrue());

			HBAccess aEditNotes = SystemAccess.allowed(101, user);
			txtNotes.setEditable(aEditNotes.isTrue());
			btnAddItemNotes.setVisible(aEditNotes.isTrue());

			HBAccess aEditSearchTerms = SystemAccess.allowed(102, user);
			listSearchTerms.setEnabled(aEditSearchTerms.isTrue());
			btnAddSearchTerm.setVisible(aEditSearchTerms.isTrue());
			btnRemoveSearchTerm.setVisible(aEditSearchTerms.isTrue());

			HBAccess aEditActive = SystemAccess.allowed(97, user);
			cbActive.setEnabled(aEditActive.isTrue());

			HBAccess aQOHView = SystemAccess.allowed(80, user);
			lblQOH.setVisible(aQOHView.isTrue());
			lblInventoryOnOrder.setVisible(aQOHView.isTrue());
			lblInventoryOnBackorder.setVisible(aQOHView.isTrue());
			lblQuantityOnHand.setVisible(aQOHView.isTrue());

			HBAccess aEditEligibleForRewards = SystemAccess.allowed(98, user);
			panelEligibleForRewards.setEnabled(aEditEligibleForRewards.isTrue());
			rdEligibleForRewardsSpecificToThisItem.setEnabled(aEditEligibleForRewards.isTrue());
			rdEligibleForRewardsUseProductTypeDefault.setEnabled(aEditEligibleForRewards.isTrue());
			cboEligibleForRewards.setEnabled(aEditEligibleForRewards.isTrue());

			HBAccess aEditProductType = SystemAccess.allowed(103, user);
			cboProductTypeO.setEnabled(aEditProductType.isTrue());

			HBAccess aEditNameAndBrand = SystemAccess.allowed(100, user);
			txtName.setEditable(aEditNameAndBrand.isTrue());
			btnChangeBrand.setVisible(aEditNameAndBrand.isTrue());
			btnChangeBrand.setEnabled(aEditNameAndBrand.isTrue());

			btnUpdateReceiptName.setVisible(aEditNameAndBrand.isTrue());
			txtReceiptName.setEnabled(aEditNameAndBrand.isTrue());
			txtCompanySku.setVisible(aEditNameAndBrand.isTrue());

			btnSetupGUIButton.setVisible(aEditNameAndBrand.isTrue());

			cboBrandLine.setVisible(aEditNameAndBrand.isTrue());
			btnBrandLine.setVisible(aEditNameAndBrand.isTrue());
			lblBrandLine.setVisible(aEditNameAndBrand.isTrue());

			HBAccess aEditToggleLabelAutoPrinting = SystemAccess.allowed(104,
					user);
			cbReprintLabels.setEnabled(aEditToggleLabelAutoPrinting.isTrue());
			cbOnReceivingPOPrintIndividualItemLabels.setEnabled(aEditToggleLabelAutoPrinting.isTrue());
			cbOnReceivingPOPrintItemSkuLabels.setEnabled(aEditToggleLabelAutoPrinting.isTrue());

			HBAccess aItemAdjustMinimumPurchasingAge = SystemAccess.allowed(74,
					user);
			panelMinimumPurchasingAge.setVisible(aItemAdjustMinimumPurchasingAge.isTrue());

			HBAccess aViewItemSkus = SystemAccess.allowed(109, user);
			pItemSkus.setVisible(aViewItemSkus.isTrue());

			HBAccess aItemSkusAdd = SystemAccess.allowed(105, user);
			btnItemSkuAdd.setEnabled(aItemSkusAdd.isTrue());

			HBAccess aItemSkusEdit = SystemAccess.allowed(106, user);
			btnItemSkuEdit.setEnabled(aItemSkusEdit.isTrue());

			HBAccess aItemSkusRemove = SystemAccess.allowed(107, user);
			btnItemSkuRemove.setEnabled(aItemSkusRemove.isTrue());

			HBAccess aSaveItem = SystemAccess.allowed(108, user);
			btnSave.setVisible(aSaveItem.isTrue());

			HBAccess aCreateNewItem = SystemAccess.allowed(94, user);
			btnCreateItemLikeThisItem.setVisible(aCreateNewItem.isTrue());

			HBAccess aDeleteItem = SystemAccess.allowed(76, user);
			btnDeleteItem.setVisible(aDeleteItem.isTrue());

			// This access right is keyed by the average-cost dialog class rather than by a number,
			// so the label follows whoever may open that dialog.
			HBAccess aAverageCost = SystemAccess.allowed(DialogItemAverageCost.class, user);
			lblAverageCost.setVisible(aAverageCost.isTrue());
			lblAverageCostLabel.setVisible(aAverageCost.isTrue());

		}

		// This must run last, because the panel's visibility depends on the child visibilities set
		// above.
		panelInventory.setVisible(panelInventory.containsVisibleComponents());
	}

	/**
	 * The current item is saved first. If that save fails, no copy is made and no prompt appears.
	 */
	protected void createItemLikeThisItem() throws Exception {

		if (saveItem(false)) {

			String feedback = Utils.getUserResponseText(this, "What is the name for this new item?",
					txtName.getText() + " [NEW ITEM]");

			// A null response means the user cancelled, and the dialog stays on the original item.
			// The entered name is trimmed before it is used.
			if (feedback != null) {

				Utils.setWaitCursor(this);

				HBItem newItem = item.createItemLikeThisItem(db, feedback.trim());

				// The dialog switches to the new copy and reloads its form, so later edits apply
				// to the copy and not to the source item.
				item = newItem;

				loadItemDetails();

				// If creating the copy throws, this line is skipped and the wait cursor stays on.
				Utils.setDefaultCursor(this);
			}
		}
	}

	protected boolean saveItem(boolean closeWhenDone) {
		return saveItem(closeWhenDone, null);
	}

	/**
	 * Returns true only when the form validates and the item row is written to the database. When
	 * saveToDatabase is false, the dialog is disposed and the method returns false.
	 */
	protected boolean saveItem(boolean closeWhenDone, String itemSkuViewToLoad) {

		boolean saved = false;

		try {

			if (updateItem()) {

				boolean success = false;

				if (saveToDatabase) {

					// The item is written before its skus, so each sku is saved against the item's
					// current id.
					success = (null != item.updateOrInsert(db));

					for (ItemSku is : item.getItemSkus().values()) {

						is.updateOrInsert(db);

						// Each sku is put back into the item after its own save, which brings the
						// item's map up to date with the saved sku object.
						item.itemSkuAdd(is);
					}

					// The online-store sync runs as soon as the writes are attempted, even when
					// the item save then reports failure.
					if (ModuleFactory.allowModuleToBeUsed(8)) {
						SmokeUtils.onlineStoreItemSync(null, item.getId(), 2, "");
					}

					if (success) {

						saved = true;
						saveNeeded = false;

						// The brand metadata is refreshed only on success, using the brand id the
						// item was saved with.
						newBrandActivated = SMoKEMetaData.updateBrand(item.getBrandId());

						// Closing can reopen the dialog in a chosen sku view. Staying open only
						// refreshes the title, for example after a rename.
						if (closeWhenDone) {
							closeThisWindow(itemSkuViewToLoad);
						} else {
							setTitle(item.getTitle());
						}

					} else {
						JOptionPane.showMessageDialog(this, "Item failed to save.", "Item Not Saved!",
								JOptionPane.ERROR_MESSAGE);
					}

				} else {

					dispose();
				}

			} else {
				JOptionPane.showMessageDialog(this, "Item failed to save.", "Item Not Saved!",
						JOptionPane.ERROR_MESSAGE);
			}
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}

		return saved;
	}

	/**
	 * Closes this dialog. When a view name is given, it then opens a fresh dialog for the same
	 * item id in that sku view, so the form shows the item as it is stored in the database.
	 */
	private void closeThisWindow(String itemSkuViewToLoad) {

		super.close();

		if (itemSkuViewToLoad != null) {
			
				Utils.showMessageWarning(this,
						"Reloading Item.<br><br>Loading in the " + itemSkuViewToLoad + " view for Item Skus.<br><br>" + 
							"Click OK and please wait a moment while the Item Reloads."
						);
			
				// On success the wait cursor is never reset here. The default cursor is restored
				// only when building the new dialog fails.
				Utils.setWaitCursor(this);
				try {
					// The new dialog is built with the same user and the same saveToDatabase
					// setting, so a reload does not change the save mode.
					DialogItemDetails d = new DialogItemDetails(user, saveToDatabase, this.item.getId(), null, false,
							itemSkuViewToLoad);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
				} catch (ExceptionUser e) {
					Utils.setDefaultCursor(this);
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
		}
	}

	/**
	 * Only runs after the user confirms. The item is saved first so the conversion starts from the
	 * stored state, and then the dialog reloads in the Advanced view.
	 */
	protected void convertToRegularItem() {

		if (Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?",
				"Are you sure you want to convert this back to a regular item?<br><br>" + "All Item Skus will be set to inactive.<br><br>"
						+ "There will be a checkbox that you can unselect see all of the<br>"
						+ "inactive Item Skus. You can always set a previously used Item<br>" + "Sku back to active.")) {
			if (saveItem(false)) {
				item.convertToRegularItem(db);
				closeThisWindow("Advanced");
			}
		}
	}

	/**
	 * Converting requires its own access right. A failed check is handled by
	 * checkAndProcessFailure, and nothing else happens.
	 */
	protected void convertItemToProvideCostRetailAtTransaction() {

		if (SystemAccess.checkAndProcessFailure(AC.AC_ITEM_ALLOW_TO_CONVERT_ITEM_TO_PROVIDE_RETAIL_AT_TIME_OF_TRANSACTION, user))
		{
			

			if (Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?",
							"Are you sure you want to remove cost information?<br><br>"
							+ "This will disable any active skus!<br><br>"
							+ "When you add this item to a transaction,<br>" + "the system will ask you the cost and retail.<br><br>"
							+ "This will also force a save and reloading of this item.")) {
				// If the save fails, the item is neither converted nor reloaded.
				if (saveItem(false)) {
					item.convertToProvideCostRetailAtTransaction(db);
					// The dialog reloads in the view for items whose cost and retail are entered
					// at the time of the transaction.
					closeThisWindow("Cost & Retail Provided at Time of Transaction");
				}
			}
		}
	}
}
