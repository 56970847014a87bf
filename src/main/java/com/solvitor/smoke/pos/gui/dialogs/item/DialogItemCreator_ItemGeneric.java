/*
 * Swing dialog that lets a user define a new item by brand, name, product type and how it is
 * bought (SKU cost and items per SKU), previews pricing for up to two SKUs, and saves the item.
 * Row 1 of the pricing grid is the purchased master SKU and row 2 the single-unit SKU;
 * integer-keyed maps tie each row's widgets together so update can fill either row by index. Edits
 * to cost, items per SKU and the two markup fields arrive through valueUpdated, which rebuilds an
 * unsaved master ItemSku from the form and recomputes the affected rows. Defaults for brand,
 * product type, markups, cost and items per SKU are read from and written to SMoKEProperties under
 * a prefix chosen by the buy-by-case flag. Callers construct the dialog, show it, then call
 * getCreatedItem, which returns null unless create saved an item.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.PricingItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Implements CallbackHBTextField so the numeric fields can report edits to valueUpdated, each with
 * the id it was registered under in setupGUI.
 */
public class DialogItemCreator_ItemGeneric extends SMoKEDialogWithEscape implements CallbackHBTextField {

	private static final long serialVersionUID = -2049107708882118673L;
	/**
	 * Button captions that also act as state for the two barcode buttons: setBarcode decides
	 * whether to clear or to prompt by checking which of these the caption contains.
	 */
	private static final String CLEAR = "Clear";
	private static final String SET = "Set";

	/**
	 * In single-buy mode setupGUI replaces this text with a fixed count, because the matching
	 * field is hidden there.
	 */
	private HBLabel lblMasterSkuItemsPerSkuLabel = new HBLabel("Items Per Sku");

	private HBButton btnCreate = new HBButton("Create");
	private HBButton btnClose = new HBButton("Cancel");
	private HBButton btnChangeBrand = new HBButton("Change", 2);
	private HBPanel panelHowToBuy = new HBPanel("How do you buy it?", true);

	private HBTextField txtName = new HBTextField("Blend Name", true, null, null, false, true);
	private HBLabel lblAddOn = new HBLabel(true, "<center>Round to<br>Quarters Amount");

	private JTextField txtBrand;
	private HBComboBox<ProductType> cboProductType = new HBComboBox<>("Product Type");

	/**
	 * Number of items in one purchased SKU; getIndex compares each priced SKU's size against this
	 * value to pick its row.
	 */
	private HBTextField txtMasterSkuItemsPerSku = new HBTextField("Master Sku Items Per Sku", Integer.valueOf(1), null,
			true, false, true);
	private HBTextField txtMasterSkuCost = new HBTextField("Master Sku Cost", Double.valueOf(0.0), null, true, false,
			true);
	/**
	 * Despite their names, these two fields hold the item SKU markups of row 1 and row 2;
	 * textBoxesMarkupsItemSku maps them by row and getMarkup and getItemSkuMaster read them.
	 */
	private HBTextField txtProductTypeMarkupMasterSku = new HBTextField("Item Sku Markup - MasterSku Ounces",
			Double.valueOf(0.0), null, true, false, true);
	private HBTextField txtProductTypeMarkupTransactionSku = new HBTextField("Item Sku Markup - TransactionSku Ounces",
			Double.valueOf(0.0), null, true, false, true);

	// Pricing
	private HashMap<Integer, HBLabel> labelsPackaging = new LinkedHashMap<>();
	/**
	 * Every pricing map uses key 1 for the master SKU row and key 2 for the single-unit row;
	 * buildMaps fills them and update picks the key from getIndex.
	 */
	private HashMap<Integer, HBLabel> labelsCost = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsOTP = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsMarkupsPT = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsMarkupsItemSku = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsAddOn = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsRetail = new LinkedHashMap<>();
	private HashMap<Integer, HBTextField> textBoxesMarkupsItemSku = new LinkedHashMap<>();

	/**
	 * Profit columns use the same 1/2 row keys; update fills profit, margin and profit per item
	 * together.
	 */
	private HashMap<Integer, HBLabel> labelsProfit = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsProfitPerOunce = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsProfitMargin = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelBarcodes = new LinkedHashMap<>();

	private HBLabel lblProfitPercentage_1_1 = new HBLabel(true, "<center>Manufacturer<br>Barcode");

	private HBLabel lblPackagingMaster = new HBLabel("Packaging Master");
	private HBLabel lblPackagingTransaction = new HBLabel("Packaging Transaction");

	private HBLabel lblCostMasterSku = new HBLabel("Cost");
	private HBLabel lblCostTransactionSku = new HBLabel("Cost");

	private HBLabel lblOTPMasterSku = new HBLabel("OTP");
	private HBLabel lblOTPTransactionSku = new HBLabel("OTP");

	private HBLabel lblProductTypeMarkupMasterSku = new HBLabel("PT Markup");
	private HBLabel lblProductTypeMarkupTransactionSku = new HBLabel("PT Markup");

	private HBLabel lblMarkupItemSkuMasterSku = new HBLabel("PT Markup");
	private HBLabel lblMarkupItemSkuTransactionSku = new HBLabel("PT Markup");

	private HBLabel lblAddOnMasterSku = new HBLabel("Add On");
	private HBLabel lblAddOnTransactionSku = new HBLabel("Add On");

	private HBLabel lblRetailMasterSku = new HBLabel("Retail");
	private HBLabel lblRetailTransactionSku = new HBLabel("Retail");

	private HBLabel lblProfitMasterSku = new HBLabel("Retail");
	private HBLabel lblProfitTransactionSku = new HBLabel("Retail");

	private HBLabel lblProfitPercentageMasterSku = new HBLabel("Retail");
	private HBLabel lblProfitPercentageTransactionSku = new HBLabel("Retail");

	private HBLabel lblProfitPerOunceMasterSku = new HBLabel("Retail");
	private HBLabel lblProfitPerOunceTransactionSku = new HBLabel("Retail");

	/**
	 * Created in buildGUI rather than at declaration, so they are null until buildGUI runs;
	 * buildMaps and the row-2 hiding depend on that order.
	 */
	private HBLabel lblBarcodeMasterSku;
	private HBLabel lblBarcodeTransactionSku;

	/**
	 * Id of the saved item; it stays null after a cancel or a failed create, which is how
	 * getCreatedItem reports that nothing was saved.
	 */
	private Integer itemIdCreated = null;

	/**
	 * True when the item is bought as a multi-item SKU and sold singly; false makes the master SKU
	 * a single item and hides row 2.
	 */
	private boolean buyByCaseSellIndividually = false;
	private HBButton btnBarcodeMasterSku = new HBButton("Set");
	private HBButton btnBarcodeTransaction = new HBButton("Set");
	/**
	 * Prefix for every stored default; setupGUI switches it to the single-buy prefix when not
	 * buying by case, so the two modes keep separate defaults.
	 */
	private String propertyLabel = "buy_case_sell_single_";

	/**
	 * Builds the widgets first because buildMaps, called from setupGUI, stores the barcode labels
	 * that buildGUI creates. With a null user only the layout is built, with no maps, defaults or
	 * pricing. The closing valueUpdated call with id 0 fills both pricing rows once the defaults
	 * are loaded.
	 */
	public DialogItemCreator_ItemGeneric(HBUser user, boolean buyByCaseSellIndividually) {
		super(user);
		this.buyByCaseSellIndividually = buyByCaseSellIndividually;
		buildGUI();
		if (user != null) {
			setupGUI();
			valueUpdated(0, null, true);
		}
	}

	/**
	 * Only hides the dialog; itemIdCreated is left untouched, so after a cancel with no earlier
	 * save getCreatedItem returns null.
	 */
	protected void cancel() {
		setVisible(false);
	}

	private void setupGUI() {
		buildMaps();
		// These ids select the recompute in valueUpdated: 0 (cost) and 3 (items per SKU) refresh
		// both rows, 1 refreshes the master row and 2 the single-unit row.
		txtMasterSkuCost.setCallback(0, this);
		txtMasterSkuItemsPerSku.setCallback(3, this);
		txtProductTypeMarkupMasterSku.setCallback(1, this);
		txtProductTypeMarkupTransactionSku.setCallback(2, this);
		if (!buyByCaseSellIndividually)
			propertyLabel = "buy_single_sell_single_";
		Integer defaultBrand = SMoKEProperties.getIntegerValueNullIfMissing(
				propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_DEFAULT_BRAND");
		// A stored brand is applied only if it is still found in the brand metadata; setBrand then
		// writes it back as the default.
		if (defaultBrand != null) {
			Brand b = SMoKEMetaData.getBrands().get(defaultBrand);
			if (b != null)
				setBrand(b);
		}
		// Only active product types are offered, so a stored default that is no longer active
		// cannot be selected.
		for (ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
			cboProductType.addItem(pt);
		}

		Integer defaultProductType = SMoKEProperties.getIntegerValueZeroIfMissing(
				propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_DEFAULT_PRODUCT_TYPE");

		// Falls back to the built-in product type when the property lookup yields null.
		if (defaultProductType == null) {
			defaultProductType = Constants.PRODUCT_TYPE_ID_CIGARX;
		}
		cboProductType.setSelectedHBObjectId(defaultProductType);

		// Only logs the chosen product type; a validation failure here is ignored and leaves the
		// combo as set.
		try {
			ProductType pt = getProductType();
			String prop = propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_DEFAULT_PRODUCT_TYPE";
			LOGGER.info(prop + " -> [" + pt.getId() + "] " + pt.getName());
		} catch (ExceptionSaveProblem problem) {

		}

		// Markups start at zero when no default is stored for the current prefix.
		txtProductTypeMarkupMasterSku
				.setObject(SMoKEProperties.getDoubleValueZeroIfMissing(propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_MARKUP_ACCESSORY_BUY_BY_CASE_SELL_INDIVIDUALLY_MASTER_SKU"));
		txtProductTypeMarkupTransactionSku
				.setObject(SMoKEProperties.getDoubleValueZeroIfMissing(propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_MARKUP_ACCESSORY_BUY_BY_CASE_SELL_INDIVIDUALLY_TRANSACTION_SKU"));

		Integer itemsPerSku = SMoKEProperties.getIntegerValueNullIfMissing(
				propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_MASTER_SKU_ITEMS_PER_SKU");
		Double skuCost = SMoKEProperties.getDoubleValueNullIfMissing(
				propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_MASTER_SKU_COST");

		// Without a stored count, case mode assumes 20 items per SKU and single mode 1.
		if (itemsPerSku == null) {
			if (buyByCaseSellIndividually)
				itemsPerSku = Integer.valueOf(20);
			else
				itemsPerSku = Integer.valueOf(1);
		}
		// Without a stored cost the master SKU cost starts at 1000.
		if (skuCost == null) {
			skuCost = Double.valueOf(1000.0);
		}

		txtMasterSkuCost.setObject(skuCost);
		// In case mode the stored count is shown with a minimum of 2; in single mode the count is
		// forced to 1 and hidden whatever is stored, so getIndex maps every SKU to row 1.
		if (buyByCaseSellIndividually) {
			txtMasterSkuItemsPerSku.setObject(itemsPerSku);
			txtMasterSkuItemsPerSku.setMin(2);
		} else {
			txtMasterSkuItemsPerSku.setObject(1);
			txtMasterSkuItemsPerSku.setVisible(false);
			lblMasterSkuItemsPerSkuLabel.setText("Items Per Sku: 1");
		}

		// Registered after the combo is filled and the default selected, so those programmatic
		// selection changes neither store a default nor recompute before the fields hold their
		// values.
		cboProductType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					ProductType pt = getProductType();
					Integer ptId = pt.getId();
					String prop = propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_DEFAULT_PRODUCT_TYPE";
					LOGGER.info(prop + " -> [" + pt.getId() + "] " + pt.getName());
					// The new product type is stored as the default at once, before any item is
					// created; the recompute below runs even if validation failed.
					SMoKEProperties.setValue(prop, ptId);
				} catch (ExceptionSaveProblem problem) {

				}
				valueUpdated(0, null, true);
			}
		});
	}

	/**
	 * Key 1 holds the widgets drawn at y 67 (master row) and key 2 those at y 93 (single-unit
	 * row).
	 */
	private void buildMaps() {
		labelsPackaging.put(Integer.valueOf(1), lblPackagingMaster);
		labelsPackaging.put(Integer.valueOf(2), lblPackagingTransaction);
		labelsCost.put(Integer.valueOf(1), lblCostMasterSku);
		labelsCost.put(Integer.valueOf(2), lblCostTransactionSku);
		labelsOTP.put(Integer.valueOf(1), lblOTPMasterSku);
		labelsOTP.put(Integer.valueOf(2), lblOTPTransactionSku);
		labelsMarkupsPT.put(Integer.valueOf(1), lblProductTypeMarkupMasterSku);
		labelsMarkupsPT.put(Integer.valueOf(2), lblProductTypeMarkupTransactionSku);
		labelsMarkupsItemSku.put(Integer.valueOf(1), lblMarkupItemSkuMasterSku);
		labelsMarkupsItemSku.put(Integer.valueOf(2), lblMarkupItemSkuTransactionSku);
		labelsAddOn.put(Integer.valueOf(1), lblAddOnMasterSku);
		labelsAddOn.put(Integer.valueOf(2), lblAddOnTransactionSku);
		labelsRetail.put(Integer.valueOf(1), lblRetailMasterSku);
		labelsRetail.put(Integer.valueOf(2), lblRetailTransactionSku);
		textBoxesMarkupsItemSku.put(Integer.valueOf(1), txtProductTypeMarkupMasterSku);
		textBoxesMarkupsItemSku.put(Integer.valueOf(2), txtProductTypeMarkupTransactionSku);
		labelsProfit.put(Integer.valueOf(1), lblProfitMasterSku);
		labelsProfit.put(Integer.valueOf(2), lblProfitTransactionSku);
		labelsProfitPerOunce.put(Integer.valueOf(1), lblProfitPerOunceMasterSku);
		labelsProfitPerOunce.put(Integer.valueOf(2), lblProfitPerOunceTransactionSku);
		labelsProfitMargin.put(Integer.valueOf(1), lblProfitPercentageMasterSku);
		labelsProfitMargin.put(Integer.valueOf(2), lblProfitPercentageTransactionSku);
		labelBarcodes.put(Integer.valueOf(1), this.lblBarcodeMasterSku);
		labelBarcodes.put(Integer.valueOf(2), this.lblBarcodeTransactionSku);

		// Single-buy mode hides every row-2 widget, but the row-2 map entries stay in place.
		if (!buyByCaseSellIndividually) {
			lblPackagingTransaction.setVisible(false);
			lblCostTransactionSku.setVisible(false);
			lblOTPTransactionSku.setVisible(false);
			lblProductTypeMarkupTransactionSku.setVisible(false);
			lblMarkupItemSkuTransactionSku.setVisible(false);
			lblAddOnTransactionSku.setVisible(false);
			lblRetailTransactionSku.setVisible(false);
			txtProductTypeMarkupTransactionSku.setVisible(false);
			lblProfitTransactionSku.setVisible(false);
			lblProfitPerOunceTransactionSku.setVisible(false);
			lblProfitPercentageTransactionSku.setVisible(false);
			lblBarcodeTransactionSku.setVisible(false);
			btnBarcodeTransaction.setVisible(false);
		}
	}

	/**
	 * Reads the selection after setVisible returns; a null result keeps the current brand.
	 */
	protected void changeBrand() {
		DialogBrandSelect d = new DialogBrandSelect(user, null, null, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Brand b = d.getSelectedBrand();
		if (b != null)
			setBrand(b);
	}

	/**
	 * Shows the brand in the read-only text box and stores its id as the default immediately; if
	 * storing fails the error is shown to the user.
	 */
	private void setBrand(Brand b) {
		try {
			Integer brandId = Brand.setToTextBox(txtBrand, b);
			SMoKEProperties.setValue(
					propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_DEFAULT_BRAND",
					brandId);
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * Connection used for the master SKU's product type, the save in create and getCreatedItem;
	 * like every field initialiser it runs before the constructor body.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Markup to MSRP of the selected product type; the 100000 start value is returned only when no
	 * product type object comes back. Throws when the combo fails validation.
	 */
	private double getMarkupPT() throws ExceptionSaveProblem {
		double markupPT = 100000;
		ProductType pt = getProductType();
		if (pt != null)
			markupPT = pt.getMarkupToMSRP();
		return markupPT;
	}

	/**
	 * Ignores edits flagged invalid. With 20 items per SKU: id 0 or 3 runs update(20) for row 1
	 * and update(1) for row 2, id 1 only update(20), id 2 only update(1). Validation failures are
	 * printed to the console, not shown.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		if (inputValid) {
			try {
				if (id == 0 || id == 3) {
					update(txtMasterSkuItemsPerSku.validateInteger().intValue());
					update(1);
				} else if (id == 1)
					update(txtMasterSkuItemsPerSku.validateInteger().intValue());
				else if (id == 2)
					update(1);
			} catch (ExceptionSaveProblem e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Row for a SKU of the given size: 1 when it equals the master count, otherwise 2. With a
	 * master of 20, getIndex(20) is 1 and getIndex(1) is 2; with a master of 1 both give 1, so in
	 * single mode the second update(1) redraws row 1. Throws if the master count is invalid.
	 */
	private int getIndex(int itemsPerSku) throws ExceptionSaveProblem {
		Integer itemsPerSkuMaster = txtMasterSkuItemsPerSku.validateInteger();
		int index = 2;
		if (itemsPerSkuMaster.intValue() == itemsPerSku)
			index = 1;
		return index;
	}

	/**
	 * Reads the markup field of the row this SKU size maps to; returns null instead of throwing
	 * when the row or the field fails validation.
	 */
	private Double getMarkup(int itemsPerSku) {
		Double markupItemSku = null;
		try {
			markupItemSku = textBoxesMarkupsItemSku.get(Integer.valueOf(getIndex(itemsPerSku))).validateDouble();
		} catch (ExceptionSaveProblem problem) {

		}
		return markupItemSku;
	}

	/**
	 * Entry point for the callbacks: takes the product type id from the combo, which throws if
	 * none validates, and the row's markup from getMarkup.
	 */
	private ItemSku update(int itemsPerSku) throws ExceptionSaveProblem {
		return update(getProductType().getId(), itemsPerSku, getMarkup(itemsPerSku), null);
	}

	/**
	 * Passes a null connection so the last overload obtains one.
	 */
	private ItemSku update(Integer productTypeId, int itemsPerSku, Double markupItemSku, ItemSku itemSkuMaster) {
		return update(null, productTypeId, itemsPerSku, markupItemSku, itemSkuMaster);
	}

	/**
	 * Builds the SKU with HBItem.buildItemSku using a fresh master from getItemSkuMaster, prices
	 * it with its own cost in both cost arguments, then writes each column of the row chosen by
	 * getIndex. Returns the built SKU, or null if the build fails; any failure is shown as an
	 * error dialog and labels not yet written keep their old text.
	 */
	private ItemSku update(DatabaseAccessLocal db, Integer productTypeId, int itemsPerSku, Double markupItemSku,
			ItemSku itemSkuMaster) {
		if (db == null) {
			db = SmokeUtils.getDB();
		}
		ItemSku itemSku = null;
		try {
			itemSku = HBItem.buildItemSku(db, productTypeId, itemsPerSku, markupItemSku, null,
					getItemSkuMaster(), false);

			PricingItemSku pis = ItemSku.getItemSkuPricing(db, itemSku, Double.valueOf(itemSku.getCost()),
					Double.valueOf(itemSku.getCost()));
			int index = getIndex(itemsPerSku);
			labelsPackaging.get(Integer.valueOf(index)).setText(itemSku.getPackagingTypeWithQuantity());
			labelsCost.get(Integer.valueOf(index))
					.setText(Constants.CURRENCY.format(Double.valueOf(pis.getCostSKU())));
			labelsOTP.get(Integer.valueOf(index))
					.setText(Constants.CURRENCY.format(Double.valueOf(pis.getSpecialTaxTotal())));
			// Both markups show an amount plus a percentage; the fraction is scaled by 100 before
			// rounding, so 0.25 shows as 25%.
			labelsMarkupsPT.get(Integer.valueOf(index))
					.setText(Constants.CURRENCY.format(pis.getMarkupToMSRP().getAmount()) + " ["
							+ Utils.round(Double.valueOf(pis.getMarkupToMSRP().getPercentage().doubleValue() * 100.0d)) + "%]");
			labelsMarkupsItemSku.get(Integer.valueOf(index))
					.setText(Constants.CURRENCY.format(pis.getMarkupToRetail().getAmount()) + " ["
							+ Utils.round(Double.valueOf(pis.getMarkupToRetail().getPercentage().doubleValue() * 100.0d)) + "%]");
			labelsAddOn.get(Integer.valueOf(index))
					.setText(Constants.CURRENCY.format(Double.valueOf(pis.getRoundUpAmountValue())));
			labelsRetail.get(Integer.valueOf(index))
					.setText(Constants.CURRENCY.format(Double.valueOf(pis.getRetailSKU())));

			double profit = pis.getProfit();
			double profitMargin = pis.getProfitMargin();
			labelsProfit.get(Integer.valueOf(index)).setText(Constants.CURRENCY.format(Double.valueOf(profit)));
			labelsProfitMargin.get(Integer.valueOf(index))
					.setText(Constants.PERCENTAGE.format(Double.valueOf(profitMargin)));
			// Profit per item divides the SKU profit by its item count in double arithmetic: 40.00
			// profit on a 20-item SKU shows 2.00, and the single-unit row divides by 1.
			labelsProfitPerOunce.get(Integer.valueOf(index))
					.setText(Constants.CURRENCY.format(Double.valueOf(profit / itemsPerSku)));

			// This column header is shared by both rows, so it reflects whichever row was priced
			// last.
			lblAddOn.setText("<center>" + pis.getRoundUpLabel());

		} catch (ExceptionSaveProblem ex) {
			Utils.showMessageError(ex);
		}

		return itemSku;
	}

	/**
	 * Assembles an unsaved master ItemSku (id -1) from the cost, item count, product type markup
	 * and row-1 markup. Returns null if cost, item count or product type fails validation; an
	 * invalid row-1 markup only leaves that markup null.
	 */
	private ItemSku getItemSkuMaster() {
		ItemSku itemSkuMaster = null;
		try {
			Double cost = txtMasterSkuCost.validateDouble();
			int masterSkuItemsPerSku = txtMasterSkuItemsPerSku.validateInteger();
			Double masterSkuMarkup = null;
			try {
				masterSkuMarkup = textBoxesMarkupsItemSku.get(Integer.valueOf(1)).validateDouble();
			} catch (ExceptionSaveProblem problem) {

			}
			itemSkuMaster = new ItemSku(Integer.valueOf(-1), cost.doubleValue(), null, Double.valueOf(getMarkupPT()),
					masterSkuMarkup, null, true);
			itemSkuMaster.setProductType(db, getProductType().getId());
			itemSkuMaster.setItemsPerSku(masterSkuItemsPerSku);
			if (masterSkuItemsPerSku == 2)
				LOGGER.info("2");
		} catch (ExceptionSaveProblem problem) {

		}
		return itemSkuMaster;
	}

	/**
	 * Uses absolute positioning throughout: every widget gets fixed bounds in a null layout, so
	 * moving a column means editing its header and both row widgets together.
	 */
	private void buildGUI() {
		setTitle("Item Creator");
		setBounds(100, 100, 1578, 432);
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		// Create and Cancel are the only ways the buttons close the dialog; create hides it only
		// after a successful save.
		btnCreate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				create();
			}
		});
		btnCreate.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCreate.setBounds(1402, 309, 138, 64);
		contentPanel.add(btnCreate);

		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				cancel();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.setBounds(1254, 309, 138, 64);
		contentPanel.add(btnClose);

		// Read-only, so the brand can only change through setBrand; getBrandId validates its text.
		txtBrand = new JTextField();
		txtBrand.setEditable(false);
		txtBrand.setColumns(10);
		txtBrand.setBounds(109, 24, 240, 25);
		contentPanel.add(txtBrand);

		HBLabel lblBrand = new HBLabel("Brand");
		lblBrand.setVerticalAlignment(SwingConstants.TOP);
		lblBrand.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBrand.setBounds(22, 24, 77, 25);
		contentPanel.add(lblBrand);

		btnChangeBrand.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeBrand();
			}
		});
		btnChangeBrand.setBounds(359, 24, 85, 25);
		contentPanel.add(btnChangeBrand);

		txtName.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtName.setColumns(10);
		txtName.setBounds(109, 54, 443, 25);
		contentPanel.add(txtName);

		HBLabel lblName = new HBLabel("Item Name");
		lblName.setVerticalAlignment(SwingConstants.TOP);
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(22, 54, 77, 25);
		contentPanel.add(lblName);

		panelHowToBuy.setBounds(22, 90, 365, 69);
		contentPanel.add(panelHowToBuy);
		panelHowToBuy.setLayout(null);

		txtMasterSkuCost.setBounds(50, 23, 102, 20);
		panelHowToBuy.add(txtMasterSkuCost);
		txtMasterSkuCost.setColumns(10);

		HBLabel lblMasterSkuCost = new HBLabel("Cost");
		lblMasterSkuCost.setVerticalAlignment(SwingConstants.TOP);
		lblMasterSkuCost.setHorizontalAlignment(SwingConstants.LEFT);
		lblMasterSkuCost.setBounds(15, 26, 36, 25);
		panelHowToBuy.add(lblMasterSkuCost);

		lblMasterSkuItemsPerSkuLabel.setVerticalAlignment(SwingConstants.TOP);
		lblMasterSkuItemsPerSkuLabel.setHorizontalAlignment(SwingConstants.LEFT);
		lblMasterSkuItemsPerSkuLabel.setBounds(162, 26, 120, 25);
		panelHowToBuy.add(lblMasterSkuItemsPerSkuLabel);
		txtMasterSkuItemsPerSku.setColumns(10);
		txtMasterSkuItemsPerSku.setBounds(257, 23, 86, 20);
		panelHowToBuy.add(txtMasterSkuItemsPerSku);

		// This local reuses the field's name, so from here on panelHowToBuy is the selling panel
		// that holds both pricing rows.
		HBPanel panelHowToBuy = new HBPanel("How do you sell it?", true);
		panelHowToBuy.setLayout(null);
		panelHowToBuy.setBounds(22, 170, 1518, 128);
		contentPanel.add(panelHowToBuy);

		HBLabel lblCost = new HBLabel("Cost");
		lblCost.setVerticalAlignment(SwingConstants.BOTTOM);
		lblCost.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCost.setBounds(196, 41, 69, 23);
		panelHowToBuy.add(lblCost);

		lblCostMasterSku.setVerticalAlignment(SwingConstants.TOP);
		lblCostMasterSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCostMasterSku.setBounds(183, 67, 82, 23);
		panelHowToBuy.add(lblCostMasterSku);

		lblCostTransactionSku.setVerticalAlignment(SwingConstants.TOP);
		lblCostTransactionSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCostTransactionSku.setBounds(183, 93, 82, 23);
		panelHowToBuy.add(lblCostTransactionSku);

		HBLabel lblOTP = new HBLabel(true, "<center>Special<br>Tax");
		lblOTP.setVerticalAlignment(SwingConstants.BOTTOM);
		lblOTP.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOTP.setBounds(289, 28, 69, 36);
		panelHowToBuy.add(lblOTP);

		lblOTPMasterSku.setVerticalAlignment(SwingConstants.TOP);
		lblOTPMasterSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOTPMasterSku.setBounds(275, 67, 83, 23);
		panelHowToBuy.add(lblOTPMasterSku);

		lblOTPTransactionSku.setVerticalAlignment(SwingConstants.TOP);
		lblOTPTransactionSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOTPTransactionSku.setBounds(275, 93, 83, 23);
		panelHowToBuy.add(lblOTPTransactionSku);

		HBLabel lblProductTypeMarkup = new HBLabel(true, "<center>Product Type<br>Markup");
		lblProductTypeMarkup.setVerticalAlignment(SwingConstants.BOTTOM);
		lblProductTypeMarkup.setHorizontalAlignment(SwingConstants.CENTER);
		lblProductTypeMarkup.setBounds(384, 28, 133, 36);
		panelHowToBuy.add(lblProductTypeMarkup);

		lblProductTypeMarkupMasterSku.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypeMarkupMasterSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypeMarkupMasterSku.setBounds(368, 67, 149, 23);
		panelHowToBuy.add(lblProductTypeMarkupMasterSku);

		lblProductTypeMarkupTransactionSku.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypeMarkupTransactionSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypeMarkupTransactionSku.setBounds(368, 93, 149, 23);
		panelHowToBuy.add(lblProductTypeMarkupTransactionSku);

		HBLabel lblItemSkuMarkup = new HBLabel(true, "<center>Item Sku<br>Markup");
		lblItemSkuMarkup.setVerticalAlignment(SwingConstants.BOTTOM);
		lblItemSkuMarkup.setHorizontalAlignment(SwingConstants.CENTER);
		lblItemSkuMarkup.setBounds(609, 28, 133, 36);
		panelHowToBuy.add(lblItemSkuMarkup);

		txtProductTypeMarkupMasterSku.setFontSize(14);
		txtProductTypeMarkupMasterSku.setBounds(565, 67, 62, 23);
		panelHowToBuy.add(txtProductTypeMarkupMasterSku);

		txtProductTypeMarkupTransactionSku.setFontSize(14);
		txtProductTypeMarkupTransactionSku.setBounds(565, 93, 62, 23);
		panelHowToBuy.add(txtProductTypeMarkupTransactionSku);

		lblMarkupItemSkuMasterSku.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupItemSkuMasterSku.setHorizontalAlignment(SwingConstants.LEFT);
		lblMarkupItemSkuMasterSku.setBounds(637, 67, 125, 23);
		panelHowToBuy.add(lblMarkupItemSkuMasterSku);

		lblMarkupItemSkuTransactionSku.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupItemSkuTransactionSku.setHorizontalAlignment(SwingConstants.LEFT);
		lblMarkupItemSkuTransactionSku.setBounds(637, 93, 125, 23);
		panelHowToBuy.add(lblMarkupItemSkuTransactionSku);

		lblAddOn.setVerticalAlignment(SwingConstants.BOTTOM);
		lblAddOn.setHorizontalAlignment(SwingConstants.CENTER);
		lblAddOn.setBounds(765, 28, 133, 36);
		panelHowToBuy.add(lblAddOn);

		lblAddOnMasterSku.setVerticalAlignment(SwingConstants.TOP);
		lblAddOnMasterSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOnMasterSku.setBounds(772, 67, 126, 23);
		panelHowToBuy.add(lblAddOnMasterSku);

		lblAddOnTransactionSku.setVerticalAlignment(SwingConstants.TOP);
		lblAddOnTransactionSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOnTransactionSku.setBounds(772, 93, 126, 23);
		panelHowToBuy.add(lblAddOnTransactionSku);

		lblRetailTransactionSku.setVerticalAlignment(SwingConstants.TOP);
		lblRetailTransactionSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRetailTransactionSku.setBounds(908, 93, 96, 23);
		panelHowToBuy.add(lblRetailTransactionSku);

		HBLabel lblRetail = new HBLabel(true, "<center>Retail");
		lblRetail.setVerticalAlignment(SwingConstants.BOTTOM);
		lblRetail.setHorizontalAlignment(SwingConstants.CENTER);
		lblRetail.setBounds(945, 28, 59, 36);
		panelHowToBuy.add(lblRetail);

		lblRetailMasterSku.setVerticalAlignment(SwingConstants.TOP);
		lblRetailMasterSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRetailMasterSku.setBounds(908, 67, 96, 23);
		panelHowToBuy.add(lblRetailMasterSku);

		HBLabel lblProfit = new HBLabel(true, "<center>Profit");
		lblProfit.setVerticalAlignment(SwingConstants.BOTTOM);
		lblProfit.setHorizontalAlignment(SwingConstants.CENTER);
		lblProfit.setBounds(1041, 28, 59, 36);
		panelHowToBuy.add(lblProfit);

		lblProfitMasterSku.setVerticalAlignment(SwingConstants.TOP);
		lblProfitMasterSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitMasterSku.setBounds(1014, 67, 86, 23);
		panelHowToBuy.add(lblProfitMasterSku);

		lblProfitTransactionSku.setVerticalAlignment(SwingConstants.TOP);
		lblProfitTransactionSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitTransactionSku.setBounds(1014, 93, 86, 23);
		panelHowToBuy.add(lblProfitTransactionSku);

		HBLabel lblProfitPercentage = new HBLabel(true, "<center>Profit %");
		lblProfitPercentage.setVerticalAlignment(SwingConstants.BOTTOM);
		lblProfitPercentage.setHorizontalAlignment(SwingConstants.CENTER);
		lblProfitPercentage.setBounds(1220, 28, 59, 36);
		panelHowToBuy.add(lblProfitPercentage);

		lblProfitPercentageMasterSku.setVerticalAlignment(SwingConstants.TOP);
		lblProfitPercentageMasterSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitPercentageMasterSku.setBounds(1200, 67, 79, 23);
		panelHowToBuy.add(lblProfitPercentageMasterSku);

		lblProfitPercentageTransactionSku.setVerticalAlignment(SwingConstants.TOP);
		lblProfitPercentageTransactionSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitPercentageTransactionSku.setBounds(1200, 93, 79, 23);
		panelHowToBuy.add(lblProfitPercentageTransactionSku);

		HBLabel lblProfitPercentage_1 = new HBLabel(true, "<center>Profit<br>Per Item");
		lblProfitPercentage_1.setVerticalAlignment(SwingConstants.BOTTOM);
		lblProfitPercentage_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblProfitPercentage_1.setBounds(1131, 28, 79, 36);
		panelHowToBuy.add(lblProfitPercentage_1);

		lblProfitPerOunceMasterSku.setVerticalAlignment(SwingConstants.TOP);
		lblProfitPerOunceMasterSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitPerOunceMasterSku.setBounds(1110, 67, 80, 23);
		panelHowToBuy.add(lblProfitPerOunceMasterSku);

		lblProfitPerOunceTransactionSku.setVerticalAlignment(SwingConstants.TOP);
		lblProfitPerOunceTransactionSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitPerOunceTransactionSku.setBounds(1110, 93, 80, 23);
		panelHowToBuy.add(lblProfitPerOunceTransactionSku);

		lblPackagingMaster.setVerticalAlignment(SwingConstants.TOP);
		lblPackagingMaster.setHorizontalAlignment(SwingConstants.LEFT);
		lblPackagingMaster.setBounds(18, 67, 172, 23);
		panelHowToBuy.add(lblPackagingMaster);

		lblPackagingTransaction.setVerticalAlignment(SwingConstants.TOP);
		lblPackagingTransaction.setHorizontalAlignment(SwingConstants.LEFT);
		lblPackagingTransaction.setBounds(18, 93, 172, 23);
		panelHowToBuy.add(lblPackagingTransaction);

		// Barcode labels start empty; setBarcode and create treat empty text as no barcode.
		this.lblBarcodeMasterSku = new HBLabel();
		this.lblBarcodeMasterSku.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblBarcodeMasterSku.setBounds(1298, 67, 133, 20);
		panelHowToBuy.add(this.lblBarcodeMasterSku);

		this.lblBarcodeTransactionSku = new HBLabel();
		this.lblBarcodeTransactionSku.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblBarcodeTransactionSku.setBounds(1298, 93, 144, 20);
		panelHowToBuy.add(this.lblBarcodeTransactionSku);
		lblProfitPercentage_1_1.setVerticalAlignment(SwingConstants.BOTTOM);
		lblProfitPercentage_1_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblProfitPercentage_1_1.setBounds(1300, 28, 131, 36);
		panelHowToBuy.add(lblProfitPercentage_1_1);
		btnBarcodeMasterSku.setBounds(1441, 62, 59, 23);
		
		panelHowToBuy.add(btnBarcodeMasterSku);
		btnBarcodeTransaction.setSmallButton();
		btnBarcodeTransaction.setBounds(1441, 88, 59, 23);
		panelHowToBuy.add(btnBarcodeTransaction);
		btnBarcodeMasterSku.setSmallButton();
		cboProductType.setFont(new Font("Tahoma", Font.PLAIN, 14));

		cboProductType.setBounds(660, 22, 240, 25);
		contentPanel.add(cboProductType);

		HBLabel lblProductType = new HBLabel("Product Type");
		lblProductType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductType.setBounds(559, 21, 93, 28);
		contentPanel.add(lblProductType);
		// Both barcode buttons share setBarcode, each passing its own button and label so the
		// toggle applies to one row.
		btnBarcodeMasterSku.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setBarcode(btnBarcodeMasterSku, lblBarcodeMasterSku);
			}
		});
		btnBarcodeTransaction.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setBarcode(btnBarcodeTransaction, lblBarcodeTransactionSku);
			}
		});
	}

	/**
	 * Acts on the caption: Clear empties the label and resets the caption to Set; Set opens the
	 * barcode dialog with the barcodes already on both rows, and on a result shows it and switches
	 * to Clear. A dialog that returns no barcode leaves the row unchanged.
	 */
	protected void setBarcode(HBButton barcodeButton, HBLabel barcodeLabel) {
		String button = barcodeButton.getText();
		if (button.contains(CLEAR)) {
			barcodeLabel.setText("");
			barcodeButton.setText(SET);
		} else if (button.contains(SET)) {
			HashSet<Long> barcode = new HashSet<>();
			String master = this.lblBarcodeMasterSku.getText();
			if (master.length() > 0)
				barcode.add(Long.parseLong(master));
			String trans = this.lblBarcodeTransactionSku.getText();
			if (trans.length() > 0)
				barcode.add(Long.parseLong(trans));
			DialogItemSkuBarcodeAdd d = new DialogItemSkuBarcodeAdd(user, null, barcode);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ItemSkuBarcode isb = d.getItemSkuBarcode();
			if (isb != null) {
				barcodeLabel.setText(isb.getBarcode().toString());
				barcodeButton.setText(CLEAR);
			}
		}
	}

	/**
	 * Validators that throw ExceptionSaveProblem with a message; create relies on these exceptions
	 * reaching its catch to inform the user.
	 */
	private Integer getBrandId() throws ExceptionSaveProblem {
		return Brand.validate(txtBrand);
	}

	private ProductType getProductType() throws ExceptionSaveProblem {
		return ProductType.validate(cboProductType);
	}

	/**
	 * Validates the master SKU, collects markups and barcodes per SKU size, saves the item,
	 * records its id, stores defaults and closes. Any ExceptionSaveProblem is shown as an error
	 * and the dialog stays open.
	 */
	protected void create() {
		try {
			ItemSku isMaster = getItemSkuMaster();
			// A null master means a validation failed; repeating the checks in the same order lets
			// the failing one throw so its message is shown. If all pass here, it returns without
			// saving.
			if (isMaster == null) {
				txtMasterSkuCost.validateDouble();
				txtMasterSkuItemsPerSku.validateInteger();
				getProductType();
				return;
			}
			int itemsPerSkuMaster = isMaster.getItemsPerSku();
			Double cost = isMaster.getCost();
			isMaster = null;
			// Markups keyed by items per SKU, master first and single unit second. With a master
			// of 20 the map holds 20 and 1; with a master of 1 both puts use key 1, leaving one
			// SKU.
			LinkedHashMap<Integer, Double> skusToCreateWithMarkups = new LinkedHashMap<>();
			skusToCreateWithMarkups.put(Integer.valueOf(itemsPerSkuMaster), getMarkup(itemsPerSkuMaster));
			skusToCreateWithMarkups.put(Integer.valueOf(1), getMarkup(1));

			// Barcodes use the same item-count keys; label text that does not parse as a long is
			// skipped without a message.
			LinkedHashMap<Integer, Long> skusWithBarcodes = new LinkedHashMap<>();

			String barcodeStringMaster = lblBarcodeMasterSku.getText();
			if (barcodeStringMaster.length() > 0) {
				try {
					Long barcode = Long.parseLong(barcodeStringMaster);
					skusWithBarcodes.put(Integer.valueOf(itemsPerSkuMaster), barcode);
				} catch (NumberFormatException numberFormatException) {

				}
			}

			String barcodeStringTransaction = lblBarcodeTransactionSku.getText();
			if (barcodeStringTransaction.length() > 0) {
				try {
					Long barcode = Long.parseLong(barcodeStringTransaction);
					skusWithBarcodes.put(Integer.valueOf(1), barcode);
				} catch (NumberFormatException numberFormatException) {

				}
			}

			// Brand and name are validated here, so an empty brand or name stops the save with its
			// message. The id is recorded before saveDefaults, so if storing a default fails the
			// item already exists, getCreatedItem finds it and the dialog stays open showing the
			// error.
			HBItem hbi = HBItem.createAndSave(db, user.getId(), getProductType(), getBrandId(), txtName.validateString(),
					itemsPerSkuMaster, cost, null, skusToCreateWithMarkups, skusWithBarcodes,
					new LinkedHashMap<>(), buyByCaseSellIndividually, 0);
			itemIdCreated = hbi.getId();
			saveDefaults();
			setVisible(false);
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * Stores the form values as defaults under the current prefix; each is validated again and the
	 * first invalid one stops the remaining writes.
	 */
	private void saveDefaults() throws ExceptionSaveProblem {
		SMoKEProperties.setValue(propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_DEFAULT_BRAND",
				getBrandId());
		SMoKEProperties.setValue(
				propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_DEFAULT_PRODUCT_TYPE",
				getProductType().getId());
		SMoKEProperties.setValue(
				propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_MARKUP_ACCESSORY_BUY_BY_CASE_SELL_INDIVIDUALLY_MASTER_SKU",
				txtProductTypeMarkupMasterSku.validateDouble());
		SMoKEProperties.setValue(
				propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_MARKUP_ACCESSORY_BUY_BY_CASE_SELL_INDIVIDUALLY_TRANSACTION_SKU",
				txtProductTypeMarkupTransactionSku.validateDouble());
		SMoKEProperties.setValue(
				propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_MASTER_SKU_COST",
				txtMasterSkuCost.validateDouble());
		SMoKEProperties.setValue(
				propertyLabel + "PROPERTY_ITEM_CREATOR_GENERIC_MASTER_SKU_ITEMS_PER_SKU",
				txtMasterSkuItemsPerSku.validateInteger());
	}

	/**
	 * Reloads the saved item from the database by id on each call; returns null until create has
	 * succeeded.
	 */
	public HBItem getCreatedItem() {
		if (itemIdCreated != null)
			return db.itemGetFromId(itemIdCreated);
		return null;
	}
}
