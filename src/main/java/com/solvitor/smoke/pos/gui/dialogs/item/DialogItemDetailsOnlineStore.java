/*
 * Edits the per-site online store settings for one item and, optionally, one of its skus, then
 * saves them and queues a sync. The constructor builds the layout, groups the radio buttons and
 * sets field limits, loads the records through setData, attaches listeners, and runs
 * updateItemAndLabels once to fill the computed labels. After that, every radio click or
 * text-field callback sets saveNeeded and reruns updateItemAndLabels, which copies the form into
 * the two in-memory info objects and recomputes visibility, price and QOH. saveItem writes both
 * objects to the database, and close offers to save when saveNeeded is set.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WC_Product;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.WooCommerceItemInformation;
import com.solvitor.smoke.pos.data.item.WooCommerceItemSkuInformation;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupShareDrive;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Implements CallbackHBTextField so the four text fields registered in setupGUI report their edits
 * through valueUpdated.
 */
public class DialogItemDetailsOnlineStore extends SMoKEDialogWithEscape implements CallbackHBTextField {

	private static final long serialVersionUID = -485704180819174747L;
	
	/**
	 * Fixed at construction; it selects the item's and sku's per-site info records and is passed
	 * to the WooCommerceAPI clients and the picture dialog.
	 */
	private Integer eCommSiteId = null;
	/**
	 * Item-level settings for this site; filled by setData, edited in place by
	 * updateItemAndLabels, and set to null by close when the user declines to save, so the getter
	 * then returns null.
	 */
	private WooCommerceItemInformation wooCommerceItemInformation = null;
	/**
	 * Sku-level settings; stays null when no sku id is given, which hides the sku panel and skips
	 * the sku half of updateItemAndLabels and saveItem.
	 */
	private WooCommerceItemSkuInformation wooCommerceItemSkuInformation = null;
	private HBItem itemBeingUpdated = null;
	private ItemSku itemSkuBeingUpdated = null;
	private HBButton btnViewOnline = new HBButton("View Online Store Item");
	private HBPanel contentPane;
	private HBButton btnFeatured = new HBButton("Feature Item");
	private HBButton btnCancel;
	private HBButton btnSave = new HBButton("Save");
	/**
	 * Set by every edit handler; cleared only by a successful saveItem, and read by close to
	 * decide whether to prompt.
	 */
	private boolean saveNeeded = false;
	
	//CALLBACK HBTEXTFIELD VARIABLES
	private final static int ITEM_NAME_ONLINE_STORE = "ITEM_NAME_ONLINE_STORE".hashCode();
	private final static int QOH_MANUALLY_SET = "QOH_MANUALLY_SET".hashCode();
	private final static int PRICE_MANUALLY_SET = "PRICE_MANUALLY_SET".hashCode();
	private final static int PRICE_DISCOUNT = "PRICE_DISCOUNT".hashCode();
	
	//INFORMATION
	private JScrollPane scrollPane_6 = new JScrollPane();
	/**
	 * Kept disabled so the description is only changed through the editor opened by
	 * editOnlineStoreDescription.
	 */
	private JTextArea txtOnlineStoreDescription = new JTextArea();
	private HBTextField txtOnlineStoreName = new HBTextField(null, "Online Store Item Name", 1, true, false, true);
	
	//ITEM SKU SETTINGS
	private HBPanel pItemSku = new HBPanel("Item Sku Settings");
		//CONFIGURATION PRICING
		private HBPanel pPricing = new HBPanel("Retail Pricing Configuration", true, true);
			/**
			 * Filled in updateItemAndLabels with the product type's default pricing and QOH text,
			 * shown in yellow beneath the "product type model" options.
			 */
			private HBLabel lblProductTypeDefaultConfigurationQOH = new HBLabel("");
			private HBLabel lblProductTypeDefaultConfigurationRetail = new HBLabel("");
		//CONFIGURATION QOH
		private HBPanel pQOH = new HBPanel("QOH Configuration", true, true);
			private HBButton btnViewLogic = new HBButton("View Logic");
			private HBLabel lblRetailPrice = new HBLabel("???");

	private HBLabel lblOnlineStoreDiplay = new HBLabel("???");

	private HBLabel lblOnlineStoreQOH = new HBLabel(true, "???");
	
	private HBPanel pDisplay = new HBPanel("Display Configuration");
	
	/**
	 * The Integer given to each button is the id its group reports and the value stored in the
	 * pricing setting; id 2 enables the discount field and id 3 the manual price field.
	 */
	private HBRadioButton rbProductTypeOnlineStorePricingModel = new HBRadioButton("Use Product Type Online Store Pricing Model", Integer.valueOf(0));
	private HBRadioButton rbStorePricing = new HBRadioButton("Use Store Pricing", Integer.valueOf(1));
	private HBRadioButton rbStorePricingWithDiscount = new HBRadioButton("Use Store Pricing with Discount", Integer.valueOf(2));
	private HBRadioButton rbManuallySetPrice = new HBRadioButton("Manually Set Price", Integer.valueOf(3));
	/**
	 * QOH ids run from 0 to 2; only id 2 enables and requires the manual QOH field.
	 */
	private final HBRadioButton rbProductTypeOnlineStoreQOHModel = new HBRadioButton("Use Product Type Online Store QOH Model", Integer.valueOf(0));
	private final HBRadioButton rbUseItemQOH = new HBRadioButton("Use Item QOH", Integer.valueOf(1));
	private final HBRadioButton rbManuallySetQOH = new HBRadioButton("Manually Set QOH", Integer.valueOf(2));
	
	/**
	 * Item display ids run from 0 to 2; the View Logic button is shown only while id 0 is
	 * selected.
	 */
	private HBRadioButton rbUseOnlineStoreItemFilteringModel = new HBRadioButton("Use Online Store Item Filtering Model", Integer.valueOf(0));
	private HBRadioButton rbShowInOnlineStore = new HBRadioButton("Show Item in Online Store", Integer.valueOf(1));
	private HBRadioButton rbHideInOnlineStore = new HBRadioButton("Hide Item in Online Store", Integer.valueOf(2));
	/**
	 * The sku display group has only ids 1 and 2, so updateItemAndLabels stores 1 when neither is
	 * selected.
	 */
	private HBRadioButton rbShowInOnlineStoreItemSku = new HBRadioButton("Show Item Sku In Online Store", Integer.valueOf(1));
	private HBRadioButton rbHideInOnlineStoreItemSku = new HBRadioButton("Hide Item Sku In Online Store", Integer.valueOf(2));
	
	private HBButtonGroupForRadioButton bgPricing = new HBButtonGroupForRadioButton();
	private HBButtonGroupForRadioButton bgQOH = new HBButtonGroupForRadioButton();
	private HBButtonGroupForRadioButton bgDisplay = new HBButtonGroupForRadioButton();
	private HBButtonGroupForRadioButton bgDisplayItemSku = new HBButtonGroupForRadioButton();
	
	/**
	 * Limits are set in setupGUI: QOH has a minimum of 0, price a minimum of 0.0, and the discount
	 * is held between 0.0 and 1.0.
	 */
	private HBTextField txtManuallySetQOH = new HBTextField(null, "Manually Set QOH", 2, true, false, true);
	private HBTextField txtManuallySetPrice = new HBTextField(null, "Manually Set Retail Price", 3, true, false, true);
	private HBTextField txtPricingDiscount = new HBTextField(null, "Retail Price Discount", 3, true, false, true);
	private HBLabel lblItemSkuName = new HBLabel("Item Sku");
	/**
	 * Bounded to plus or minus 999999999 in buildGUI; its panel is only shown when module 18 is
	 * allowed.
	 */
	private HBTextField txtMenuOrder = new HBTextField(null, "Online Store Display Order", 2, true, false, true);
	private HBPanel pDisplayOrder = new HBPanel("Display Order", true, true);
	
	/* **************************************************************************************************
	 * 
	 * 
	 *                 CONSTRUCTOR
	 * 
	 * 
	 * ***************************************************************************************************
	 */
	
	public DialogItemDetailsOnlineStore(HBUser user, Integer eCommSiteId, Integer itemId, Integer itemSkuId) throws ExceptionUser {
		// The layout is built even for a null user, but loading, listeners and the first refresh
		// only run when a user is given.
		super(user);
		this.eCommSiteId = eCommSiteId;
		buildGUI();
		if (user != null) {
			setupGUI();
			// Runs after setupGUI because selecting buttons by id needs the groups filled, and
			// before setupListeners so the loaded values are in place before any listener runs.
			setData(itemId, itemSkuId);
			setupListeners();
			// Skipped when the item was not found; the window then closes itself on activation.
			if (wooCommerceItemInformation != null) {
				try {
					// A validation failure here is only printed, so the form still opens with
					// whatever was loaded.
					updateItemAndLabels();
				} catch (ExceptionSaveProblem e) {e.printStackTrace();}
			}
			Utils.setDefaultCursor(this);
		}
	}
	
	/* **************************************************************************************************
	 * 
	 * 
	 *                 BUILD GUI
	 * 
	 * 
	 * ***************************************************************************************************
	 */
	
	private void buildGUI() {
		// The content pane uses no layout manager, so every component below is placed with fixed
		// pixel bounds.
		setBounds(0, 0, 1317, 964);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		//INFORMATION
			txtOnlineStoreName.setBounds(98, 16, 874, 30);
			txtOnlineStoreName.setColumns(10);
		//SAVE
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 29));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Passing true closes the dialog once the save succeeds.
				saveItem(true);
			}
		});
		
			//ITEMS SKU SETTINGS
			pItemSku.setLayout(null);
			pItemSku.setBounds(98, 387, 874, 451);
			contentPane.add(pItemSku);
			
			//LABEL ITEM SKU
			lblItemSkuName.setHorizontalAlignment(SwingConstants.CENTER);
			lblItemSkuName.setFontSize(30);
			lblItemSkuName.setBounds(30, 27, 668, 46);
			pItemSku.add(lblItemSkuName);
		//CONFIGURATION PRICING
			pPricing.setBounds(30, 84, 377, 240);
			pItemSku.add(pPricing);
			pPricing.setLayout(null);
			
	
			
			rbProductTypeOnlineStorePricingModel.setBounds(25, 30, 330, 25);
			pPricing.add(rbProductTypeOnlineStorePricingModel);
			
			rbStorePricing.setBounds(25, 87, 145, 25);
			pPricing.add(rbStorePricing);
			
			rbStorePricingWithDiscount.setBounds(25, 115, 243, 25);
			pPricing.add(rbStorePricingWithDiscount);
			
			rbManuallySetPrice.setBounds(25, 143, 151, 25);
			pPricing.add(rbManuallySetPrice);
			
			HBLabel lblPrice_2_1_1 = new HBLabel(true, "Online Store Retail Pricing");
			lblPrice_2_1_1.setBounds(10, 175, 357, 25);
			pPricing.add(lblPrice_2_1_1);
			lblPrice_2_1_1.setHorizontalAlignment(SwingConstants.CENTER);
			
			lblRetailPrice.setBounds(10, 198, 357, 34);
			pPricing.add(lblRetailPrice);
			lblRetailPrice.setFontSize(25);
			lblRetailPrice.setHorizontalAlignment(SwingConstants.CENTER);
			
			txtManuallySetPrice.setColumns(10);
			txtManuallySetPrice.setBounds(176, 143, 92, 25);
			pPricing.add(txtManuallySetPrice);
			
			txtPricingDiscount.setColumns(10);
			txtPricingDiscount.setBounds(268, 115, 55, 25);
			pPricing.add(txtPricingDiscount);
			
			lblProductTypeDefaultConfigurationRetail.setBounds(45, 51, 322, 25);
			pPricing.add(lblProductTypeDefaultConfigurationRetail);
		//CONFIGURATION QOH
			pQOH.setBounds(417, 84, 435, 240);
			pItemSku.add(pQOH);
			pQOH.setLayout(null);
			
			rbProductTypeOnlineStoreQOHModel.setBounds(25, 30, 299, 25);
			pQOH.add(rbProductTypeOnlineStoreQOHModel);
			
			rbUseItemQOH.setBounds(25, 83, 145, 25);
			pQOH.add(rbUseItemQOH);
			
			rbManuallySetQOH.setBounds(25, 111, 137, 25);
			pQOH.add(rbManuallySetQOH);
			
			HBLabel lblOnlineStoreQOHLabel = new HBLabel(true, "Online Store QOH");
			lblOnlineStoreQOHLabel.setHorizontalAlignment(SwingConstants.CENTER);
			lblOnlineStoreQOHLabel.setBounds(10, 175, 415, 25);
			pQOH.add(lblOnlineStoreQOHLabel);
			
			lblOnlineStoreQOH.setHorizontalAlignment(SwingConstants.CENTER);
			lblOnlineStoreQOH.setFontSize(25);
			lblOnlineStoreQOH.setBounds(10, 198, 415, 34);
			pQOH.add(lblOnlineStoreQOH);
			
			txtManuallySetQOH.setBounds(167, 110, 55, 25);
			pQOH.add(txtManuallySetQOH);
			txtManuallySetQOH.setColumns(10);
			
			lblProductTypeDefaultConfigurationQOH.setBounds(45, 51, 372, 25);
			pQOH.add(lblProductTypeDefaultConfigurationQOH);
		
		HBButton btnChangeItemSku = new HBButton("Change Item Sku");
		btnChangeItemSku.setFontSize(14);
			btnChangeItemSku.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					changeItemSku();
				}
			});
			btnChangeItemSku.setBounds(708, 27, 140, 46);
			pItemSku.add(btnChangeItemSku);
			
			HBPanel pPricing_1 = new HBPanel("Item Sku Display Configuration", true, true);
			pPricing_1.setBounds(30, 335, 377, 97);
			pItemSku.add(pPricing_1);
			pPricing_1.setLayout(null);
			
			
			
			rbShowInOnlineStoreItemSku.setBounds(25, 30, 330, 25);
			pPricing_1.add(rbShowInOnlineStoreItemSku);
			
			rbHideInOnlineStoreItemSku.setBounds(25, 58, 237, 25);
			pPricing_1.add(rbHideInOnlineStoreItemSku);
		
			
			btnSave.setBounds(982, 849, 295, 48);
			contentPane.add(btnSave);
			// Makes Save the button triggered by the default key.
			Utils.setDefaultButton(btnSave);
		//CANCEL
		btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 29));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Goes through the overridden close, so Cancel also asks about unsaved changes.
				close();
			}
		});
		btnCancel.setBounds(677, 849, 295, 48);
		contentPane.add(btnCancel);
		//SCROLL DESCRIPTION
		scrollPane_6.setBounds(98, 62, 874, 166);
		contentPane.add(scrollPane_6);
		//DESCRIPTION
		txtOnlineStoreDescription.setEnabled(false);
		txtOnlineStoreDescription.setLineWrap(true);
		txtOnlineStoreDescription.setWrapStyleWord(true);
		scrollPane_6.setViewportView(txtOnlineStoreDescription);
		//EDIT DESCRIPTION
		HBButton btnEdit = new HBButton("Edit<br>Description");
		btnEdit.setFontSize(14);
		btnEdit.setBorderWidth(2);
		btnEdit.setBounds(982, 62, 100, 68);
		contentPane.add(btnEdit);
		//LISTENER
		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				editOnlineStoreDescription();
			}
		});
		//VIEW ONLINE ITEM
		btnViewOnline.setBounds(1103, 164, 174, 30);
		contentPane.add(btnViewOnline);
		btnViewOnline.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewItemOnline();
			}
		});
		//ONLINE STORE NAME
		btnViewOnline.setFontSize(15);
		btnViewOnline.setBorderWidth(2);
		contentPane.add(txtOnlineStoreName);
		
		HBLabel lblPrice_1 = new HBLabel("Name");
		lblPrice_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPrice_1.setBounds(20, 21, 68, 25);
		contentPane.add(lblPrice_1);
		
		HBLabel lblPrice_2 = new HBLabel("Description");
		lblPrice_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPrice_2.setBounds(20, 57, 68, 25);
		contentPane.add(lblPrice_2);
		

		
		HBButton btnViewOnline_1 = new HBButton("Online Store Pictures");
		btnViewOnline_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewOnlinePictures();
			}
		});
		btnViewOnline_1.setFontSize(15);
		btnViewOnline_1.setBorderWidth(2);
		btnViewOnline_1.setBounds(1103, 57, 174, 30);
		contentPane.add(btnViewOnline_1);
		
		// Its switched state is what updateItemAndLabels copies into the featured flag on every
		// refresh and save.
		btnFeatured.setSwitchedButton(Constants.RED, true);
		btnFeatured.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				featureClicked();
			}
		});
		btnFeatured.setFontSize(15);
		btnFeatured.setBorderWidth(2);
		btnFeatured.setBounds(1103, 16, 174, 30);
		contentPane.add(btnFeatured);
		
		HBButton btnViewOnline_2 = new HBButton("Copy URL to Clipboard");
		btnViewOnline_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				copyItemURLtoClipboard();
			}
		});
		btnViewOnline_2.setFontSize(15);
		btnViewOnline_2.setBorderWidth(2);
		btnViewOnline_2.setBounds(1103, 205, 174, 30);
		contentPane.add(btnViewOnline_2);
		
		pDisplay.setBounds(98, 239, 874, 137);
		contentPane.add(pDisplay);
		pDisplay.setLayout(null);
		
		rbUseOnlineStoreItemFilteringModel.setBounds(25, 30, 289, 25);
		pDisplay.add(rbUseOnlineStoreItemFilteringModel);
		
		rbShowInOnlineStore.setBounds(25, 58, 289, 25);
		pDisplay.add(rbShowInOnlineStore);
		
		rbHideInOnlineStore.setBounds(25, 86, 289, 25);
		pDisplay.add(rbHideInOnlineStore);
		
		HBLabel lblOnlineStoreDisplayLabel = new HBLabel(true, "Display in Online Store");
		lblOnlineStoreDisplayLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblOnlineStoreDisplayLabel.setBounds(350, 26, 174, 25);
		pDisplay.add(lblOnlineStoreDisplayLabel);
		
		lblOnlineStoreDiplay.setHorizontalAlignment(SwingConstants.CENTER);
		lblOnlineStoreDiplay.setFontSize(25);
		lblOnlineStoreDiplay.setBounds(350, 49, 174, 34);
		pDisplay.add(lblOnlineStoreDiplay);
		
		btnViewLogic.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewLogic();
			}
		});
		btnViewLogic.setFontSize(15);
		btnViewLogic.setBorderWidth(2);
		btnViewLogic.setBounds(350, 86, 174, 30);
		pDisplay.add(btnViewLogic);
		
		
		
		//ONLINE STORE DISPLAY ORDER
		pDisplayOrder.setBounds(598, 31, 161, 82);
		pDisplay.add(pDisplayOrder);
		pDisplayOrder.setLayout(null);
		
		txtMenuOrder.setBounds(10, 23, 139, 48);
		pDisplayOrder.add(txtMenuOrder);
		txtMenuOrder.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtMenuOrder.setColumns(10);
			// Allows negative values, so items can be ordered before ones with the default order.
			txtMenuOrder.setMin(-999999999);
			txtMenuOrder.setMax(999999999);

			
			HBButton btnCancel_1 = new HBButton("Complete Resync of Item");
			btnCancel_1.setFontSize(16);
			btnCancel_1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The resync writes to the database at once, independent of Save.
					resync();
				}
			});
			btnCancel_1.setFontSize(16);
			btnCancel_1.setBounds(98, 851, 366, 48);
			contentPane.add(btnCancel_1);
	}
	 /**
	 * Hides the item online and clears the stored online store link for the item and its sku, <br>
	 * so the item is recreated from scratch when the window is saved.
	 */
	protected void resync() {
		// Only on a yes answer: if the item already has a remote id for this site, productSync is
		// called with mode 2; then the remote id and permalink are cleared on the item info and
		// the sku's remote id, and both are written straight to the database. saveNeeded is not
		// set, so Cancel afterwards closes without a prompt even though the link is already
		// cleared.
		if (Utils.getUserResponseYesTrueOrNoFalse(this, "Delete & Sync?", "This action will completely break the link between " + 
				SMoKEMetaData.getSystemName() + " and " + wooCommerceItemInformation.getECommSite().getName() + "<br>" +
				"<br>After setting the item online to hidden, it will<br>then completely recreate the item on your site<br>and sync it up with your current settings.<br><br>Continue?")) {
			
			WooCommerceAPI wc = new WooCommerceAPI(wooCommerceItemInformation.getECommSiteId());
			if (itemBeingUpdated.getWooCommerceId(wooCommerceItemInformation.getECommSiteId()) != null) {
				wc.productSync(itemBeingUpdated, 2);
			}
			
			wooCommerceItemInformation.setWooCommerceInfo(wooCommerceItemInformation.getECommSiteId(), null, null);
			wooCommerceItemInformation.updateOrInsert(SmokeUtils.getDB());
			if (wooCommerceItemSkuInformation != null) {
				wooCommerceItemSkuInformation.setWooCommerceId(null);
				wooCommerceItemSkuInformation.updateOrInsert(SmokeUtils.getDB());
			}
			
			Utils.showMessageInformation("Removal Complete!<br><br>When you save this window, the item will be queued to be re-synced.");
		}
	}
	/**
	 * Flips the flag on the info object; the next refresh or save overwrites it with
	 * btnFeatured.isSwitched(), so the stored value follows the button state.
	 */
	protected void featureClicked() {
		boolean featured = wooCommerceItemInformation.isOnlineStoreFeaturedItem();
		wooCommerceItemInformation.setOnlineStoreFeaturedItem(!featured);
		setSaveNeeded();
		btnFeatured.updateUI();
		LOGGER.info("FEATURE ADJUSTED TO " + wooCommerceItemInformation.isOnlineStoreFeaturedItem());
	}
	/**
	 * The selector is modal, so getSelectedItemSku is read after the user closes it; a null result
	 * means no change.
	 */
	protected void changeItemSku() {
		DialogItemSkuSelector d = new DialogItemSkuSelector(user, itemBeingUpdated);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ItemSku is = d.getSelectedItemSku();
		if (is != null) {
			// The current sku's edits are saved without closing first, and the new sku is loaded
			// only if that save succeeds, so a failed save keeps the dialog on the old sku.
			if (saveItem(false)) {
				setData(itemBeingUpdated.getId(), is.getId());
			}
		}
	}
	/**
	 * This window will explain how an item will be displayed based on the base item online settings.
	 */
	protected void viewLogic() {
		DialogItemDetailsOnlineStoreDisplayLogic d = new DialogItemDetailsOnlineStoreDisplayLogic(user, wooCommerceItemInformation.getItemId(), null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		try {
			updateItemAndLabels();
		} catch (ExceptionSaveProblem e) {e.printStackTrace();}
	}
	/**
	 * If the item has already been synced with the online store and a permalink is known for the item, <br>
	 * it will place that permalink on the clipboard.
	 */
	protected void copyItemURLtoClipboard() {
		// The permalink is filled by viewItemOnline or a sync; without it the user is told to save
		// and sync first.
		if (wooCommerceItemInformation.getWooCommercePermalink() != null) {
			Utils.putStringOnClipboard(wooCommerceItemInformation.getWooCommercePermalink());
		} else {
			JOptionPane.showMessageDialog(this, "Must save Item and sync to Online Store to be able to copy url.");
		}
	}
	/**
	 * Allows user to view the images for the item.
	 */
	protected void viewOnlinePictures() {
		// When the connection fails the user can run share-drive setup, after which this method
		// calls itself again; that repeats until the connection works or the user answers anything
		// other than yes.
		if (ShareDriveFactory.checkConnection()) {
			DialogWebsiteImages d = new DialogWebsiteImages(user, eCommSiteId, itemBeingUpdated);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			String share = ShareDriveFactory.getSharePath();
			if (share == null) {share = "Not Established...";}
			int fb = JOptionPane.showConfirmDialog(this, "<html>Unable to connect to your share drive.<br><br>Share Drive: " + share + "<br><br>Would you like to set that up now?");
			if (fb == JOptionPane.YES_OPTION) {
				DialogSetupShareDrive d = new DialogSetupShareDrive(user);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				viewOnlinePictures();				
			}
		}
	}
	/**
	 * If a permalink is not located, SMoKE will take the productId from the site and ping Woocommerce for the permalink.
	 */
	protected void viewItemOnline() {
		// Requires a remote product id; a missing permalink is fetched once from the API, stored
		// on the info object and written directly to the database, so later calls skip the
		// request.
		if (wooCommerceItemInformation != null && wooCommerceItemInformation.getWooCommerceId() != null) {
			String permalink = wooCommerceItemInformation.getWooCommercePermalink();
			if (permalink == null) {
				Utils.setWaitCursor(this);
				WooCommerceAPI wc = new WooCommerceAPI(eCommSiteId);
				WC_Product product = wc.productGet(wooCommerceItemInformation.getWooCommerceId());
				permalink = product.getPermalink();
				wooCommerceItemInformation.setWooCommerceInfo(eCommSiteId, wooCommerceItemInformation.getWooCommerceId(), permalink);
				// Single quotes are doubled for the SQL literal, so a permalink with it's in it is
				// written as it''s.
				SmokeUtils.getDB().executeUpdateOrDelete("update cigar set wooCommercePermalink = '" + String.valueOf(permalink).replace("'", "''") +  "' where id = " + wooCommerceItemInformation.getId(), null, null);
				Utils.setDefaultCursor(this);
			}
			// The site builds the full address from the permalink before the browser is launched.
			String webAddress = wooCommerceItemInformation.getECommSite().getFullWebsiteAddress(permalink);
			Utils.launchWebsite(this, webAddress);
		} else {
			JOptionPane.showMessageDialog(this, "Item is not in your Online Store yet.");
		}
	}
	/**
	 * A special text area for working online description.
	 */
	protected void editOnlineStoreDescription() {
		// The current text seeds the editor; the item id is passed only when the item info is
		// loaded.
		String text = txtOnlineStoreDescription.getText();
		Integer itemId = null;
		if (wooCommerceItemInformation != null) {
			itemId = wooCommerceItemInformation.getItemId();
		}
		DialogTextInput d = new DialogTextInput(user, "Online Store Item Description", "Online Store Item Description", text, true, true, false, itemId);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		text = d.getText();
		// A null result leaves both the text and saveNeeded unchanged.
		if (text != null) {
			txtOnlineStoreDescription.setText(text);
			setSaveNeeded();
		}
	}
	/* **************************************************************************************************
	 * 
	 * 
	 *                 SET DATA
	 * 
	 * 
	 * ***************************************************************************************************
	 */
	private boolean closeWindowBecauseItemCouldNotBeFound = false;
	/**
	 * The info object's title is appended directly to this prefix.
	 */
	private static final String TITLE = "Online Store Details";
	
	/**
	 * Either id may be null: a null id keeps the previously loaded item or sku. At construction
	 * nothing is loaded yet, so a null item id ends in the not-found message.
	 */
	private void setData(Integer itemId, Integer itemSkuId) {
		if (itemId != null) {
			itemBeingUpdated = SmokeUtils.getDB().itemGetFromId(itemId);
			wooCommerceItemInformation = itemBeingUpdated.getWooCommerceItemInformation(eCommSiteId);
		}
		if (itemSkuId != null) {
			itemSkuBeingUpdated = SmokeUtils.getDB().itemSkuGetFromId(itemSkuId);
			wooCommerceItemSkuInformation = itemSkuBeingUpdated.getWooCommerceItemSkuInformation(eCommSiteId);
		}
		if (wooCommerceItemInformation == null) {
			// Shown over the active window because this dialog is not yet visible when the
			// constructor calls this.
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Could not locate this item. Contact support if you think this is a mistake.");
			closeWindowBecauseItemCouldNotBeFound = true;
		} else {
			// Save visibility is set before the fields are filled.
			enableAndShowFormData();
			loadItemDetails();
		}
	}
	
	
	
	/* **************************************************************************************************
	 * 
	 * 
	 *                 SETUP GUI
	 * 
	 * 
	 * ***************************************************************************************************
	 */
	
	private void setupGUI() {
		// Each group keeps its buttons mutually exclusive and maps the selection to the button ids
		// used by the stored settings.
		bgPricing.add(rbProductTypeOnlineStorePricingModel);
		bgPricing.add(rbStorePricing);
		bgPricing.add(rbStorePricingWithDiscount);
		bgPricing.add(rbManuallySetPrice);
		
		bgQOH.add(rbProductTypeOnlineStoreQOHModel);
		bgQOH.add(rbUseItemQOH);
		bgQOH.add(rbManuallySetQOH);
		
		bgDisplay.add(rbUseOnlineStoreItemFilteringModel);
		bgDisplay.add(rbShowInOnlineStore);
		bgDisplay.add(rbHideInOnlineStore);
		
		bgDisplayItemSku.add(rbShowInOnlineStoreItemSku);
		bgDisplayItemSku.add(rbHideInOnlineStoreItemSku);
		
		// A null maximum leaves the value unbounded above.
		txtManuallySetQOH.setMin(0);
		txtManuallySetQOH.setMax(null);
		txtManuallySetPrice.setMinDouble(0.0);
		txtManuallySetPrice.setMaxDouble(null);
		txtPricingDiscount.setMinDouble(0.0);
		txtPricingDiscount.setMaxDouble(1.0);
		//TEXTFIELD CALLBACKS
		txtOnlineStoreName.setCallback(ITEM_NAME_ONLINE_STORE, this);
		txtManuallySetQOH.setCallback(QOH_MANUALLY_SET, this);
		txtManuallySetPrice.setCallback(PRICE_MANUALLY_SET, this);
		txtPricingDiscount.setCallback(PRICE_DISCOUNT, this);
		
		lblProductTypeDefaultConfigurationQOH.setFontColorToYellow();
		lblProductTypeDefaultConfigurationRetail.setFontColorToYellow();
	
		// The display order panel is hidden unless module 18 is allowed.
		pDisplayOrder.setVisible(ModuleFactory.allowModuleToBeUsed(Integer.valueOf(18)));
	}
	/* **************************************************************************************************
	 * 
	 * 
	 *                 SETUP LISTENERS
	 * 
	 * 
	 * ***************************************************************************************************
	 */
	private void setupListeners() {
		// The listener is added after loading, so a dialog whose item was not found closes as soon
		// as it is first activated.
		addWindowListener(new WindowAdapter() {
			 
		      @Override
		      public void windowClosing(WindowEvent arg0) {
		    	  super.windowClosing(arg0);
		      }
		      @Override
				public void windowClosed(WindowEvent arg0) {
				}
			@Override
			public void windowActivated(WindowEvent e) {
				super.windowActivated(e);
				if (closeWindowBecauseItemCouldNotBeFound) {
					// Uses closeImmediately, which only hides the window and skips the save prompt
					// in close.
					closeImmediately();
				}
			}
		});
		// One listener is shared by all four radio groups, so any selection marks the form changed
		// and recomputes the labels.
		ActionListener al = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				setSaveNeeded();
				try {updateItemAndLabels();
				} catch (ExceptionSaveProblem e) {}
			}
		};
		bgPricing.addActionListenerToAll(al);
		bgDisplay.addActionListenerToAll(al);
		bgQOH.addActionListenerToAll(al);
		bgDisplayItemSku.addActionListenerToAll(al);
	}
	/* **************************************************************************************************
	 * 
	 * 
	 *                 OTHER
	 * 
	 * 
	 * ***************************************************************************************************
	 */
	protected void closeImmediately() {
		// Hides the window without the unsaved-changes prompt.
		setVisible(false);
	}
	protected void setSaveNeeded() {
		saveNeeded = true;
	}
	@Override
	protected void close() {
		// A yes answer closes only if the save succeeds; a no answer drops the edited objects and
		// closes; with nothing changed it closes at once.
		boolean closeWindow = false;
		if (saveNeeded) {
			int save = JOptionPane.showConfirmDialog(this, "<html>Information was changed for this item.<br><br>Would you like to save these changes?</html>", "Save?", JOptionPane.YES_NO_OPTION);
			if (save == JOptionPane.YES_OPTION) {
				closeWindow = saveItem(true);
			} else {
				wooCommerceItemInformation = null;
				wooCommerceItemSkuInformation = null;
				closeWindow = true;
			}
		} else {
			closeWindow = true;
		}
		if (closeWindow) {
			super.close();
		}
	}
	private void enableAndShowFormData() {
		// For a negative record id, Save is shown only to developer users; otherwise access right
		// 108 decides.
		if (wooCommerceItemInformation.getId() < 0) {
			boolean isDev = SystemAccess.userIsDev(user.getId());
			btnSave.setVisible(isDev);
		} else {
			//Check for access
			HBAccess aSaveItem = SystemAccess.allowed(108, user);
			btnSave.setVisible(aSaveItem.isTrue());
		}
	}
	/**
	 * Saves the item and queues it for the online store sync when complete
	 * @param closeWhenDone can change behavior of dialog to close if true
	 * @return If the save was successful or not
	 */
	protected boolean saveItem(boolean closeWhenDone) {
		boolean saved = false;
		try {
			if (updateItemAndLabels()) {
				boolean success = false;
				
				success = null != wooCommerceItemInformation.updateOrInsert(SmokeUtils.getDB());
				// The sku record is only written after the item record succeeds; if the sku write
				// fails, the item row stays written, an error is shown and saveNeeded stays set.
				if (success) {
					itemBeingUpdated.updateWooCommerceItemInfo(wooCommerceItemInformation);
					if (wooCommerceItemSkuInformation != null) {
						success = null != wooCommerceItemSkuInformation.updateOrInsert(SmokeUtils.getDB());
					}
				}
				if (success) {
					// The sync is queued only when module 8 is allowed; the save counts as
					// successful either way.
					if (ModuleFactory.allowModuleToBeUsed(Integer.valueOf(8))) {
						SmokeUtils.onlineStoreItemSync(null, wooCommerceItemInformation.getItemId(), Integer.valueOf(4), "");
					}
					saved = true;
					saveNeeded = false;
					if (closeWhenDone) {
						super.close();
					} else {
						// When staying open, as changeItemSku does, the title is refreshed from
						// the saved info.
						setTitle(TITLE + wooCommerceItemInformation.getTitle());
					}
				} else {
					JOptionPane.showMessageDialog(this, "Item failed to save.", "Item Not Saved!", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				JOptionPane.showMessageDialog(this, "Item failed to save.", "Item Not Saved!", JOptionPane.ERROR_MESSAGE);
			}
		} catch (ExceptionSaveProblem e) {
			// Validation failures from updateItemAndLabels arrive here and their message is shown
			// to the user.
			JOptionPane.showMessageDialog(this, e.getMessage(), "Item Not Saved!", JOptionPane.ERROR_MESSAGE);
		}
		return saved;
	}
	
	/**
	 * Copies the stored values into the form; the sku panel is shown only when sku info exists,
	 * and its label uses the sku's packaging text.
	 */
	protected void loadItemDetails() {
		setTitle(TITLE + wooCommerceItemInformation.getTitle());
		//INFORMATION
		txtOnlineStoreName.setText(wooCommerceItemInformation.getOnlineStoreName());
		txtOnlineStoreDescription.setText(wooCommerceItemInformation.getOnlineStoreDescription());
		btnFeatured.setSwitched(wooCommerceItemInformation.isOnlineStoreFeaturedItem());
		txtMenuOrder.setObject(wooCommerceItemInformation.getOnlineStoreDisplayOrder());
		//DISPLAY
		bgDisplay.setSelectedButtonId(wooCommerceItemInformation.getOnlineStoreConfigurationDisplay());
		if (wooCommerceItemSkuInformation != null) {
			lblItemSkuName.setText(itemSkuBeingUpdated.getPackagingTypeWithQuantity());
			pItemSku.setVisible(true);
			//Pricing
			bgPricing.setSelectedButtonId(wooCommerceItemSkuInformation.getOnlineStoreConfigurationRetailPricing());
			bgQOH.setSelectedButtonId(wooCommerceItemSkuInformation.getOnlineStoreConfigurationQOH());
			txtManuallySetPrice.setObject(wooCommerceItemSkuInformation.getOnlineStoreConfigurationRetailPricingManualSetPrice());
			txtPricingDiscount.setObject(wooCommerceItemSkuInformation.getOnlineStoreConfigurationRetailPricingDiscount());
			txtManuallySetQOH.setObject(wooCommerceItemSkuInformation.getOnlineStoreConfigurationQOHManualSetQOH());
			bgDisplayItemSku.setSelectedButtonId(wooCommerceItemSkuInformation.getOnlineStoreConfigurationDisplay());
		} else {
			pItemSku.setVisible(false);
		}
	}
	/**
	 * Validates fields, sets their values and refreshes the labels.
	 * @return true once all values are set
	 * @throws ExceptionSaveProblem if a field fails validation
	 */
	private boolean updateItemAndLabels() throws ExceptionSaveProblem {
		boolean success = false;
		// INFORMATION
		String onlineStoreName = txtOnlineStoreName.validateString();
		wooCommerceItemInformation.setOnlineStoreName(onlineStoreName);
		String onlineStoreDescription = txtOnlineStoreDescription.getText().trim();
		wooCommerceItemInformation.setOnlineStoreDescription(onlineStoreDescription);
		wooCommerceItemInformation.setOnlineStoreFeaturedItem(btnFeatured.isSwitched());
		wooCommerceItemInformation.setOnlineStoreDisplayOrder(txtMenuOrder.validateInteger());
		
		//DISPLAY Selection
		Integer displaySelection = bgDisplay.getSelectedButtonId();
		if (displaySelection == null) {
			displaySelection = 0;
		}
		btnViewLogic.setVisible(0 == displaySelection.intValue());
		wooCommerceItemInformation.setOnlineStoreConfigurationDisplay(displaySelection);
		//DISPLAY Label
		int displayResult = wooCommerceItemInformation.displayInOnlineStore(itemBeingUpdated);
		boolean display = false;
		if (displayResult == 0) {
			display = true;
			lblOnlineStoreDiplay.setFontColorToGreen();
		} else if (displayResult == 1) {
			display = true;
			lblOnlineStoreDiplay.setFontColorToYellow();
		} else if (displayResult == 2) {
			display = false;
			lblOnlineStoreDiplay.setFontColorToRed();
		} 
		lblOnlineStoreDiplay.setObjectInLabel(display, false, BooleanUtils.toStringYesNo(display).toUpperCase());
		
		//PRICING
		if (wooCommerceItemSkuInformation != null) {
			Integer pricingSelection = bgPricing.getSelectedButtonId();
			Integer qohSelection = bgQOH.getSelectedButtonId();
			if (pricingSelection == null) {
				pricingSelection = 0;
			}
			if (qohSelection == null) {
				qohSelection = 0;
			}
			
			txtManuallySetPrice.setEnabled(pricingSelection.equals(3));
			txtPricingDiscount.setEnabled(pricingSelection.equals(2));
			txtManuallySetQOH.setEnabled(qohSelection.equals(2));
			
			txtManuallySetPrice.setRequireValue(pricingSelection.equals(3));
			txtPricingDiscount.setRequireValue(pricingSelection.equals(2));
			txtManuallySetQOH.setRequireValue(qohSelection.equals(2));

			// Both pricing fields are validated and passed on every refresh, whichever option is
			// selected.
			wooCommerceItemSkuInformation.setOnlineStoreConfigurationRetailPricing(pricingSelection, txtPricingDiscount.validateDouble(), txtManuallySetPrice.validateDouble());
			wooCommerceItemSkuInformation.setOnlineStoreConfigurationQOH(qohSelection, txtManuallySetQOH.validateInteger());
			
			ProductType pt = itemBeingUpdated.getProductType();
			
			// The price comes from the sku's retail and the product type; QOH comes from the
			// item's id and QOH, the items per sku and the product type.
			Double retail = wooCommerceItemSkuInformation.getOnlineStoreRetailPrice(itemSkuBeingUpdated.getRetail(), pt);
			Integer qohForItemSku = wooCommerceItemSkuInformation.getOnlineStoreQOH(itemBeingUpdated.getId(), itemBeingUpdated.getQOH(), itemSkuBeingUpdated.getItemsPerSku(), pt);
			
			lblRetailPrice.setObjectInLabel(retail, false, Constants.CURRENCY.format(retail));
			
			// With a sku loaded, the display label is written again and colored only green or red,
			// so the yellow for result 1 only shows when no sku is loaded.
			lblOnlineStoreDiplay.setObjectInLabel(display, false, BooleanUtils.toStringYesNo(display).toUpperCase());
			if (display) {
				lblOnlineStoreDiplay.setFontColorToGreen();
			} else {
				lblOnlineStoreDiplay.setFontColorToRed();
			}
			// Unlike the display label, this label reads its value from qohForItemSku instead of a
			// separate text argument.
			lblOnlineStoreQOH.setObjectInLabel(qohForItemSku, true);
			
			lblProductTypeDefaultConfigurationRetail.setText(pt.getOnlineStoreConfigurationRetailPricingDisplay());
			lblProductTypeDefaultConfigurationQOH.setText(pt.getOnlineStoreConfigurationQOHDisplay());
			
			//ITEM SKU DISPLAY SETTING
			Integer onlineStoreConfigurationDisplayItemSku = bgDisplayItemSku.getSelectedButtonId();
			if (onlineStoreConfigurationDisplayItemSku == null) {
				onlineStoreConfigurationDisplayItemSku = 1;
			}
			wooCommerceItemSkuInformation.setOnlineStoreConfigurationDisplay(onlineStoreConfigurationDisplayItemSku);
		}
		
		// Reached only when no validation failed, so the method returns true or throws.
		success = true;
		return success;
	}
	
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		setSaveNeeded();
		try {
			updateItemAndLabels();
		} catch (ExceptionSaveProblem e) {}
	}
	
	/**
	 * Returns null if the item was not found or the user closed without saving changes.
	 */
	public WooCommerceItemInformation getWooCommerceItemInformation() {
		return wooCommerceItemInformation;
	}

	public WooCommerceItemSkuInformation getWooCommerceItemSkuInformation() {
		return wooCommerceItemSkuInformation;
	}
	
}
